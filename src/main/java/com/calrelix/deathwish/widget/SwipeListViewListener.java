package com.calrelix.deathwish.widget;

/**
 * Every method here is abstract, so an implementation must define all of them, even with empty
 * bodies.
 */
public interface SwipeListViewListener {

    /**
     * Called when open animation finishes
     *
     * @param position           Position of the item that has been opened
     * @param swapRight          If all item is swiping to right
     */
    void onOpened(int position, boolean swapRight);


    /**
     * Called when close animation finishes
     *
     * @param position           Position of the item that has been closed
     * @param swapRight          If all item is swiping to right
     */
    void onClosed(int position, boolean swapRight);


    /**
     * Called when open animation changes
     *
     * @param position           Position of the item that has been opened
     * @param action             Current action
     * @param swapRight          If all item is swiping to right
     */
    void onStartOpen(int position, int action, boolean swapRight);


    /**
     * Called when close animation changes
     *
     * @param position           Position of the item that has been closed
     * @param toRight            If the item is swiping to right
     */
    void onStartClose(int position, boolean toRight);


    /**
     * Called when the front view is clicked
     *
     * @param position           position of clicked view
     */
    void onClickFrontView(int position);


	/**
	 * Called when the back view is clicked
	 *
	 * @param position           position of clicked view
	 */
	void onClickBackView(int position);


	/**
	 * Called when a view is dismissed
	 *
	 * @param reverseSortedPositions           All dismissed positions
	 */
	void onDismiss(int[] reverseSortedPositions);


    /**
     * Called when a view is changed
     *
     */
    void onListChanged();

    /**
     * Called when user is moving the item
     *
     * @param position       Position of the item that is moving
     * @param x              Current move x value
     */
    void onMove(int position, float x);


    /**
     * Called when the selection of an item changes
     *
     * @param position       Position of the item
     * @param selected       Whether the item is selected
     */
    void onChoiceChanged(int position, boolean selected);


    /**
     * Called when user choice has just started
     */
    void onChoiceStarted();


    /**
     * Called when user has finished select items
     */
    void onChoiceEnded();


    void onFirstListItem();


    void onLastListItem();


    /**
     * Called when user swaps the swipe mode
     *
     * @param swipeMode      Current swipe mode
     */
    int onChangeSwipeMode(int swipeMode);


}
