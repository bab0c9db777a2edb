package com.calrelix.deathwish.model;

/**
 * A user row (id, name, city, country); the same fields as AssocUserData.
 */
public class SuggetionListData extends AssocUserData
{
	public SuggetionListData(String user_id, String name, String city, String country)
	{
		super(user_id, name, city, country);
	}
}
