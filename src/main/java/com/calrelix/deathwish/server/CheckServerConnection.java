package com.calrelix.deathwish.server;

import android.app.Activity;

import java.net.HttpURLConnection;
import java.net.URL;

public class CheckServerConnection {

	/**
	 * True only for HTTP 200; redirects, other codes, a malformed URL or any exception all return
	 * false. A server that does not connect or answer within the timeouts also gives false.
	 */
	public static boolean checkServerConnection(String serverurl){
			boolean status=false;
			try {
				URL urlCheck = new URL(serverurl);
				HttpURLConnection connection = (HttpURLConnection) urlCheck.openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				System.out.println("connection"+connection);
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					System.out.println("response code 200");
					status=true;
				} 
				connection.disconnect();
			} catch (Exception e) {
				System.out.println("Io "+e);
				}
			
		return status; 
		
	}

	/**
	 * Runs the check off the main thread, where a device allows no network use, and, when the
	 * server answers, runs then on the activity's UI thread.
	 */
	public static void whenServerAnswers(final Activity activity, final String serverurl, final Runnable then){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (checkServerConnection(serverurl)) {
					activity.runOnUiThread(then);
				}
			}
		}).start();
	}
}
