/*
 * Stand-in for the Facebook SDK 3.x LoginButton, which is not served by any registry. A plain Button
 * that keeps the read permissions it is given; signing in itself is done by Session.openActiveSession.
 */
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.List;

public class LoginButton extends Button {

	private List<String> readPermissions;

	public LoginButton(Context context) {
		super(context);
	}

	/** For inflation from a layout. */
	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The list is only stored; unlike the real button, tapping this one never signs in.
	 */
	public void setReadPermissions(List<String> permissions) {
		readPermissions = permissions;
	}
}
