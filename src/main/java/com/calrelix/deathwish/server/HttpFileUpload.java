package com.calrelix.deathwish.server;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads one wish image as a multipart/form-data POST with two parts: a text part "wish_id"
 * holding the wish id, and a file part "uploadedfile" whose filename is the name given to
 * Send_Now. HttpProfilePicUpload sends the same body with "profile_id" in place of "wish_id".
 * The reply is read and dropped.
 */
public class HttpFileUpload {

	private static final String LINE_END = "\r\n";
	private static final String TWO_HYPHENS = "--";
	private static final String BOUNDARY = "----DeathWishFormBoundary7MA4YWxk";

	private String urlString;
	private String idField;
	private String id;

	public HttpFileUpload(String url, String wishId) {
		this(url, "wish_id", wishId);
	}

	protected HttpFileUpload(String url, String idField, String id) {
		this.urlString = url;
		this.idField = idField;
		this.id = id;
	}

	/**
	 * Sends the whole stream as the file part, then closes it. Errors are only logged.
	 */
	public void Send_Now(FileInputStream fStream, String fileName) {
		try {
			URL connectURL = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) connectURL.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

			dos.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
			dos.writeBytes("Content-Disposition: form-data; name=\"" + idField + "\"" + LINE_END);
			dos.writeBytes(LINE_END);
			dos.write(String.valueOf(id).getBytes("UTF-8"));
			dos.writeBytes(LINE_END);

			dos.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
			dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\"; filename=\"" + fileName + "\"" + LINE_END);
			dos.writeBytes("Content-Type: image/jpeg" + LINE_END);
			dos.writeBytes(LINE_END);

			byte[] buffer = new byte[4096];
			int bytesRead;
			while ((bytesRead = fStream.read(buffer)) != -1) {
				dos.write(buffer, 0, bytesRead);
			}
			fStream.close();

			dos.writeBytes(LINE_END);
			dos.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);
			dos.flush();
			dos.close();

			Log.i("HttpFileUpload", "Response code " + conn.getResponseCode());
			InputStream is = conn.getInputStream();
			while (is.read(buffer) != -1) {
			}
			is.close();
			conn.disconnect();
		} catch (Exception e) {
			Log.e("HttpFileUpload", "Upload failed " + e.toString());
		}
	}
}
