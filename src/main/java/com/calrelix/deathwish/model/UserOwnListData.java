/*
 * Holds one wish without author or location fields: the text, its id, like and comment counts,
 * time, like user id and completion value. The two counts are parsed to int at construction.
 */
package com.calrelix.deathwish.model;

public class UserOwnListData
{
	private String deathwish;
	private String wishId;
	
	private int deathWishLike;
	private int deathWishComments;
	private String wishTime;
	private String likeuserid;
	/**
	 * Stored as the raw string given; this class does no boolean conversion.
	 */
	private String is_complete;
	/**
	 * deathWishLike and deathWishComments must be decimal integer strings, so "5" becomes 5 and
	 * anything else throws NumberFormatException. The first argument is the wish text and the
	 * second is its id, and swapping them still compiles.
	 */
	public UserOwnListData(String deathwish, String wishId, String deathWishLike, String deathWishComments,String wish_time,String likeuserid,String is_complete) {
		
		this.deathwish = deathwish;
		this.wishId= wishId;
		this.deathWishLike = Integer.parseInt(deathWishLike);
		this.deathWishComments = Integer.parseInt(deathWishComments);
		this.wishTime=wish_time;
		this.likeuserid=likeuserid;
		this.is_complete=is_complete;
		
	}

	
	
	public String getIs_complete() {
		return is_complete;
	}



	public void setIs_complete(String is_complete) {
		this.is_complete = is_complete;
	}



	public String getLikeuserid() {
		return likeuserid;
	}



	public void setLikeuserid(String likeuserid) {
		this.likeuserid = likeuserid;
	}



	public int getDeathWishLike() {
		return deathWishLike;
	}




	public void setDeathWishLike(int deathWishLike) {
		this.deathWishLike = deathWishLike;
	}




	public int getDeathWishComments() {
		return deathWishComments;
	}




	public void setDeathWishComments(int deathWishComments) {
		this.deathWishComments = deathWishComments;
	}




	public String getWishTime() {
		return wishTime;
	}




	public void setWishTime(String wishTime) {
		this.wishTime = wishTime;
	}




	public String getWishId()
	{
		return wishId;
		
	}
	public void setWishId(String wishId)
	{
		this.wishId=wishId;
	}

	
	public String getDeathwish() {
		return deathwish;
	}

	public void setDeathwish(String deathwish) {
		this.deathwish = deathwish;
	}



}
