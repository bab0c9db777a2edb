/*
 * Holds one wish entry: author id and name, the wish and its time, the kind of help, location,
 * like and comment user fields, image and associated-user counts, and a completion value. The
 * constructor parses three counts to int and keeps everything else exactly as given.
 */
package com.calrelix.deathwish.model;

public class NotificationWishListData
{
	private String user_id;
	private String name;
	private String wish;
	private String wishtime;
	private String kindofhelp;
	private String city;
	private String country;
	private int wishlike;
	private String commentuser;
	/**
	 * Stored as the raw string passed in; this class never splits or parses it.
	 */
	private String likeuserid;
	private int wishimagecount;
	private int assoc_wish_user;
	/**
	 * Stored as the raw string given; this class does not interpret it.
	 */
	private String complete;
	/**
	 * wishlike, wishimagecount and assoc_wish_user must be decimal integer strings. For example,
	 * "12" is stored as 12, while null, empty or text such as "3.0" throws NumberFormatException
	 * and no object is built. All thirteen parameters are Strings, so arguments passed in the
	 * wrong order still compile.
	 */
	public NotificationWishListData(String user_id, String name,
			String wish, String wishtime, String kindofhelp,String city,String country,String wishlike,String commentuser,String likeuserid,String wishimagecount,String assoc_wish_user,String complete)
	{
		this.user_id = user_id;
		this.name = name;
		this.wish = wish;
		this.wishtime= wishtime;
		this.kindofhelp = kindofhelp;
		this.city=city;
		this.country=country;
		this.wishlike=Integer.parseInt(wishlike);
		this.commentuser=commentuser;
		this.likeuserid=likeuserid;
		this.wishimagecount=Integer.parseInt(wishimagecount);
		this.assoc_wish_user=Integer.parseInt(assoc_wish_user);
		this.complete=complete;
	}

	public String getComplete() {
		return complete;
	}

	public void setComplete(String complete) {
		this.complete = complete;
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

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWish() {
		return wish;
	}

	public void setWish(String wish) {
		this.wish = wish;
	}

	public String getWishtime() {
		return wishtime;
	}

	public void setWishtime(String wishtime) {
		this.wishtime = wishtime;
	}

	public String getKindofhelp() {
		return kindofhelp;
	}

	public void setKindofhelp(String kindofhelp) {
		this.kindofhelp = kindofhelp;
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

	public int getWishlike() {
		return wishlike;
	}

	/**
	 * The setters take ints directly; only the constructor parses strings.
	 */
	public void setWishlike(int wishlike) {
		this.wishlike = wishlike;
	}

	public String getCommentuser() {
		return commentuser;
	}

	public void setCommentuser(String commentuser) {
		this.commentuser = commentuser;
	}

	public int getAssoc_wish_user() {
		return assoc_wish_user;
	}

	public void setAssoc_wish_user(int assoc_wish_user) {
		this.assoc_wish_user = assoc_wish_user;
	}



}
