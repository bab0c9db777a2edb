package com.calrelix.deathwish.model;

/**
 * One user_detail entry of a profile reply.
 */
public class NotificationProfileListData
{
	private String name;
	private String city;
	private String country;
	private String about;
	private String interest;
	private String occupation;
	private String tagline;
	private String helpGive;
	private String helpTake;
	private String assoc_user;

	public NotificationProfileListData(String name, String city, String country, String about,
			String interest, String occupation, String tagline, String helpGive, String helpTake,
			String assoc_user)
	{
		this.name = name;
		this.city = city;
		this.country = country;
		this.about = about;
		this.interest = interest;
		this.occupation = occupation;
		this.tagline = tagline;
		this.helpGive = helpGive;
		this.helpTake = helpTake;
		this.assoc_user = assoc_user;
	}

	public String getName() {
		return name;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getAbout() {
		return about;
	}

	public String getInterest() {
		return interest;
	}

	public String getOccupation() {
		return occupation;
	}

	public String getTagline() {
		return tagline;
	}

	public String getAssoc_user() {
		return assoc_user;
	}
}
