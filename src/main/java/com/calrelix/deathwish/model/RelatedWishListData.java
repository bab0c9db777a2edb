/*
 * Holds one wish row with author, city and country, wish text and id, a like value, comment and
 * image counts, time and a like user id. Unlike WishListData, the like value stays a string, and
 * only the comment and image counts are parsed to int.
 */
package com.calrelix.deathwish.model;

public class RelatedWishListData
{
	private String userId;
	private String name;
	private String city;
	private String country;
	private String deathWish;
	private String deathWishId;
	/**
	 * Kept as a string, so getDeathWishLike returns the text exactly as it was supplied.
	 */
	private String deathWishLike;
	private int deathWishComments;
	private String wishTime;
	private String likeuserid;
	private int wishimagecount;

	/**
	 * deathWishComments and wishimagecount must be decimal integer strings, or the constructor
	 * throws NumberFormatException; "0" becomes 0. All eleven parameters are Strings, so their
	 * order must match exactly.
	 */
	public RelatedWishListData(String user_id, String name,
			String city,String country, String deathWish,String deathWishId,String deathWishLike, String deathWishComments,String wish_time,String likeuserid,String wishimagecount) 
	{
		this.userId = user_id;
		this.name = name;
		this.city=city;
		this.country=country;
	    this.deathWish= deathWish;
		this.deathWishId = deathWishId;
		this.deathWishLike = deathWishLike;
		this.deathWishComments = Integer.parseInt(deathWishComments);
		this.wishTime=wish_time;
		this.likeuserid=likeuserid;
		this.wishimagecount=Integer.parseInt(wishimagecount);
		
	}

	


	public int getWishimagecount() {
		return wishimagecount;
	}




	public void setWishimagecount(int wishimagecount) {
		this.wishimagecount = wishimagecount;
	}




	public String getLikeuserid() {
		return likeuserid;
	}




	public void setLikeuserid(String likeuserid) {
		this.likeuserid = likeuserid;
	}




	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * getLocation and getCity read the same field, and setLocation overwrites the city; country is
	 * never part of the location.
	 */
	public String getLocation() {
		return city;
	}

	public void setLocation(String location) {
		this.city = location;
	}





	public String getDeathWish() {
		return deathWish;
	}

	public void setDeathWish(String deathWish) {
		this.deathWish = deathWish;
	}

	/**
	 * Returns the wish_time constructor argument; setDeathWishTime replaces that same field.
	 */
	public String getDeathWishTime() {
		return wishTime;
	}

	public void setDeathWishTime(String wishTime) {
		this.wishTime = wishTime;
	}




	public String getDeathWishId() {
		return deathWishId;
	}




	public void setDeathWishId(String deathWishId) {
		this.deathWishId = deathWishId;
	}




	public String getDeathWishLike() {
		return deathWishLike;
	}




	public void setDeathWishLike(String deathWishLike) {
		this.deathWishLike = deathWishLike;
	}




	public int getDeathWishComments() {
		return deathWishComments;
	}




	public void setDeathWishComments(int deathWishComments) {
		this.deathWishComments = deathWishComments;
	}




	public String getUserId() {
		return userId;
	}




	public void setUserId(String userId) {
		this.userId = userId;
	}




	public String getCity() {
		return city;
	}




	public void setCity(String city) {
		this.city = city;
	}




	public String getCountry() {
		return country;
	}




	public void setCountry(String country) {
		this.country = country;
	}

}
