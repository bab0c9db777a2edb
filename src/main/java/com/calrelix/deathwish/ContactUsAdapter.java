/*
 * Supplies the three fixed rows of the contact list from three parallel arrays indexed by row
 * position. getCount reports the array length instead of the ArrayAdapter's own empty item list.
 * getView inflates a new row on every call, ignoring convertView, and sets the icon, text and
 * heading for that position.
 */
package com.calrelix.deathwish;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ContactUsAdapter extends ArrayAdapter<String> {
	private Context mContext;
	private String[] item_heading;
	private String[] item;
	private int[] item_image;

	/**
	 * The resource id passed to super is not used for rows, since getView inflates its own layout.
	 * The three arrays must keep the same length and order.
	 */
	public ContactUsAdapter(Context context, int resource) {

		super(context, resource);

		this.mContext = context;
		this.item_heading = new String[] { "Write us on",
				"follow on us Twitter", "Like us on Facebook" };
		this.item = new String[] { "support@mail.example",
				"@exampleapp", "Example App" };
		this.item_image = new int[] { R.drawable.email, R.drawable.twitter,
				R.drawable.facebook };
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// create a new view of my layout and inflate it in the row
		View rowView = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.contactus_adapter_item, parent, false);

		// *** IMAGE ***
		ImageView mImageView = (ImageView) rowView.findViewById(R.id.image);
		TextView mTextView = (TextView) rowView.findViewById(R.id.itemname);
		mImageView.setBackgroundResource(item_image[position]);
		mTextView.setText(item[position]);

		TextView mTextViewheading = (TextView) rowView.findViewById(R.id.itemheading);
		mTextViewheading.setText(item_heading[position]);

		// return the completed view to render on screen
		return rowView;
	}

	@Override
	public int getCount() {
		// Gives three rows. If item grew longer than the other arrays, getView would index past
		// the end of the shorter ones.
		return item.length;
	}

}
