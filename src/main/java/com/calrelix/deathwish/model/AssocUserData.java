package com.calrelix.deathwish.model;

public class AssocUserData
{
	private String userId;
	private String name;
	private String city;
	private String country;

	public AssocUserData(String user_id, String name, String city, String country)
	{
		this.userId = user_id;
		this.name = name;
		this.city = city;
		this.country = country;
	}

	public String getUserId() {
		return userId;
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
}
