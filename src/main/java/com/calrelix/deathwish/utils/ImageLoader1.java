package com.calrelix.deathwish.utils;

import android.content.Context;

/**
 * The loader used for wish thumbnails and some avatars; it works as UserImageLoader does.
 */
public class ImageLoader1 extends UserImageLoader {

	public ImageLoader1(Context context) {
		super(context);
	}
}
