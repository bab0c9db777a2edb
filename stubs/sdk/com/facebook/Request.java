/*
 * Stand-in for the Facebook SDK 3.x Request, which is not served by any registry. The graph service
 * is not rebuilt: a "me" request answers with the session's account as the user (the account name
 * is the e-mail, the part before '@' the name, and a stable number from the address the id).
 */
package com.facebook;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public Response executeAndWait() {
		GraphUser user = null;
		String email = session == null ? null : session.getAccountName();
		if (email != null) {
			int at = email.indexOf('@');
			String name = at >= 0 ? email.substring(0, at) : email;
			// The id is the lowercased address's hash read as unsigned (0 to 4294967295), not a
			// Facebook user id.
			String id = String.valueOf(email.toLowerCase().hashCode() & 0xffffffffL);
			user = new GraphUser(id, name, email);
		}
		Response response = new Response();
		if (callback != null) {
			callback.onCompleted(user, response);
		}
		return response;
	}
}
