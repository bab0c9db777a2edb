package com.calrelix.deathwish.model;

/**
 * One row of a help popup: the drawable resource shown for it.
 */
public class HelpPopupDataBean
{
	private int image;

	public HelpPopupDataBean(int image)
	{
		this.image = image;
	}

	public int getImage() {
		return image;
	}
}
