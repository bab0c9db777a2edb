package com.calrelix.deathwish.utils;

/**
 * Holds the account a mail would be sent from. The app only creates it; nothing is sent.
 */
public class GMailSender {

	private String user;
	private String password;

	public GMailSender(String user, String password) {
		this.user = user;
		this.password = password;
	}
}
