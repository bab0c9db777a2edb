/*
 * Stand-in for the Facebook SDK 3.x GraphUser, which is not served by any registry: the signed-in
 * user as Request builds it from the device account (id, name, and the "email" property).
 */
package com.facebook.model;

/**
 * A concrete class here, whereas the real GraphUser is an interface.
 */
public class GraphUser {

	private final String id;
	private final String name;
	private final String email;

	public GraphUser(String id, String name, String email) {
		this.id = id;
		this.name = name;
		this.email = email;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** Only "email" is known; any other property is absent (null). */
	public Object getProperty(String propertyName) {
		return "email".equals(propertyName) ? email : null;
	}
}
