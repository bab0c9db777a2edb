package com.calrelix.deathwish.server;

/**
 * Uploads the profile picture: the same multipart body as HttpFileUpload, with a text part
 * "profile_id" holding the profile id and the file part "uploadedfile".
 */
public class HttpProfilePicUpload extends HttpFileUpload {

	public HttpProfilePicUpload(String url, String profileId) {
		super(url, "profile_id", profileId);
	}
}
