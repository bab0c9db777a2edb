package com.calrelix.deathwish.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks whether the wifi or the mobile network is connected.
 */
public class CheckNetworkConnection {

	private Context mContext;

	public CheckNetworkConnection(Context context) {
		this.mContext = context;
	}

	public boolean haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getType() == ConnectivityManager.TYPE_WIFI && ni.isConnected()) {
				haveConnectedWifi = true;
			}
			if (ni.getType() == ConnectivityManager.TYPE_MOBILE && ni.isConnected()) {
				haveConnectedMobile = true;
			}
		}
		return haveConnectedWifi || haveConnectedMobile;
	}
}
