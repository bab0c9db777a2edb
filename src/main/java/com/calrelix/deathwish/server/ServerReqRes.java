package com.calrelix.deathwish.server;

import android.util.Log;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Posts form parameters to a URL and reads the reply as one JSON object.
 */
public class ServerReqRes {

	/**
	 * POSTs params as application/x-www-form-urlencoded (UTF-8) and parses the reply body. Returns
	 * null when the request fails or the reply is not a JSON object.
	 */
	public JSONObject makeHttpRequest(String url, List<NameValuePair> params) {
		JSONObject jObj = null;
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String json = EntityUtils.toString(httpEntity, "UTF-8");
			jObj = new JSONObject(json);
		} catch (Exception e) {
			Log.e("ServerReqRes", "Request or parse failed " + e.toString());
		}
		return jObj;
	}
}
