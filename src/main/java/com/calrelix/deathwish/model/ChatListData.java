/*
 * Holds one chat message row with sender name, profile id, text and time, plus plain getters and
 * setters.
 */
package com.calrelix.deathwish.model;

public class ChatListData
{
	private String user_name;
	private String profile_id;
	private String message;
	private String message_time;

	
	/**
	 * The name must be non-null and at least one character long, because substring(0, 1) throws
	 * otherwise; "alice" is stored as "Alice". setUser_name stores its argument without this
	 * change.
	 */
	public ChatListData(String user_name, String profile_id, String message, String message_time)
	{
		// Capitalise the first letter of the user name
		this.user_name = user_name.substring(0, 1).toUpperCase() + user_name.substring(1);
		this.profile_id = profile_id;
		this.message = message;
		this.message_time = message_time;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}


	
	public String getMessage_time() {
		// Every call also prints the time to standard output.
		System.out.println("message_timedsd"+message_time);
		return message_time;
	}

	public void setMessage_time(String message_time) {
		this.message_time = message_time;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	
	public String getProfile_id() {
		return profile_id;
	}

	public void setProfile_id(String profile_id) {
		this.profile_id= profile_id;
	}

}
