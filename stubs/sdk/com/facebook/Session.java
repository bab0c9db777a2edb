/*
 * Stand-in for the Facebook SDK 3.x Session, which is not served by any registry. The sign-in service
 * is not rebuilt: openActiveSession opens at once as the device's first account (its name is the
 * e-mail address), or, with no account on the device, ends CLOSED_LOGIN_FAILED and hands the
 * callback the exception.
 */
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;

	private final SessionState state;
	private final String accountName;

	private Session(SessionState state, String accountName) {
		this.state = state;
		this.accountName = accountName;
	}

	/**
	 * allowLoginUI and permissions are ignored and the callback runs at once, whereas the real SDK
	 * may show a login screen, asks for these permissions and reports its state changes later.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			List<String> permissions, StatusCallback callback) {
		Account[] accounts = AccountManager.get(activity).getAccounts();
		Exception exception = null;
		if (accounts.length > 0) {
			activeSession = new Session(SessionState.OPENED, accounts[0].name);
		} else {
			activeSession = new Session(SessionState.CLOSED_LOGIN_FAILED, null);
			exception = new Exception("No account on this device to sign in with");
		}
		if (callback != null) {
			callback.call(activeSession, activeSession.state, exception);
		}
		return activeSession;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public SessionState getState() {
		return state;
	}

	/** This stand-in starts no activity for a result, so there is nothing to handle. */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	String getAccountName() {
		return accountName;
	}
}
