/*
 * Builds named form parameters for each server action and returns what the server sends back. Most
 * instance methods add a "tag" pair naming the action, post to AllUrls.homeURL through the shared
 * ServerReqRes, and return its JSONObject. The rest send only their own keys to a dedicated
 * AllUrls address. The static methods inviteFriends, invite, sendserver and deletewish do not use
 * ServerReqRes: they post to a caller-given URL themselves and return the raw reply text. No
 * method depends on another having been called first; each builds a fresh parameter list per call.
 */
package com.calrelix.deathwish.server;

import android.util.Log;

import com.calrelix.deathwish.model.AllUrls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserFunctions {
	/**
	 * One ServerReqRes per UserFunctions, created in the constructor and used by every instance
	 * method. The static methods never touch it, so they can run without an instance.
	 */
	private ServerReqRes jsonParser;
	/**
	 * The tag strings are the action names the homeURL endpoint branches on, so each must match
	 * the server's spelling exactly. Some calls write their tag inline (for example "chat_history"
	 * and "wish_comment") rather than using one of these fields.
	 */
	private static String login_tag = "login";
	private static String register =  "register";
	
	/**
	 * registerUser sends register_fb and registerUserthoughapp sends register, so the two sign-up
	 * paths reach different server actions on the same URL.
	 */
	private static String register_fb =  "register_fb";
	private static String wish_tag =  "wish_data";
	private static String popular_wish_tag =  "popular_wish";
	private static String related_wish_tag =  "related_wish";
	private static String complete_wish =  "complete_wish";

	
	private static String wish_upload =  "wish_upload";
	private static String profile_update =  "profile_update";
	private static String user_wish =  "single_user_wishes";
	private static String suggestion_token =  "suggestion_token";


	private static String wish_update =  "wish_update";
	private static String help_user =  "help_user";

	private static String wish_like =  "wish_like";
	
	 // constructor
    public UserFunctions(){
        // Creating the parser here means any instance method can be called straight after
        // construction.
        jsonParser = new ServerReqRes();
    }
    
	/**
	 * Sends the tag plus email, gcm_Id and device_type. The key is "gcm_Id" with a capital I, as
	 * in both register calls, while setgcm sends "gcm_id"; each key must stay as the server
	 * expects.
	 */
	public JSONObject loginUser(String email,String gcm, String device_type){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", login_tag));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("gcm_Id", gcm));
		params.add(new BasicNameValuePair("device_type", device_type));
		return jsonParser.makeHttpRequest(AllUrls.homeURL, params);
	}
	
	/**
	 * The facebookPic argument is sent under the key "profile_pic", and longi under "long". The
	 * city and country text go through unchanged.
	 */
	public JSONObject registerUser(String name, String email,String gcm,String facebookPic, String city, String country,String lat, String longi, String device_type){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", register_fb));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("gcm_Id", gcm));
		params.add(new BasicNameValuePair("city", city));
		params.add(new BasicNameValuePair("profile_pic", facebookPic));
		params.add(new BasicNameValuePair("country", country));
		params.add(new BasicNameValuePair("lat", lat));
		params.add(new BasicNameValuePair("long", longi));
		params.add(new BasicNameValuePair("device_type", device_type));
		return jsonParser.makeHttpRequest(AllUrls.homeURL, params);
	}
	
/**
 * Same identity and location fields as registerUser but without a picture, and tagged register
 * instead of register_fb.
 */
public JSONObject registerUserthoughapp(String name, String email,String gcm,String lat, String longi, String city, String country, String device_type){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", register));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("gcm_Id", gcm));
		params.add(new BasicNameValuePair("lat", lat));
		params.add(new BasicNameValuePair("long", longi));
		params.add(new BasicNameValuePair("city", city));
		params.add(new BasicNameValuePair("country", country));
		params.add(new BasicNameValuePair("device_type", device_type));
		
		return jsonParser.makeHttpRequest(AllUrls.homeURL, params);
	}
/**
 * Asks homeURL for the single_user_wishes action, keyed by profile_id only.
 */
public JSONObject getUserAllWishes(String profileId){
	// Building Parameters
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	params.add(new BasicNameValuePair("tag", user_wish));
	params.add(new BasicNameValuePair("profile_id", profileId));
	return jsonParser.makeHttpRequest(AllUrls.homeURL, params);
}

/**
 * The chat_history tag is written inline; the reply is whatever JSONObject ServerReqRes builds for
 * it.
 */
public JSONObject getAllChatUsers(String profileId){
	// Building Parameters
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	params.add(new BasicNameValuePair("tag", "chat_history"));
	params.add(new BasicNameValuePair("profile_id", profileId));
	return jsonParser.makeHttpRequest(AllUrls.homeURL, params);
}

/**
 * Posts only user_id, with no tag, to notificationprofileURL, so the choice of URL alone selects
 * the action.
 */
public JSONObject  NotificationProfiledata(String user_id){
	
	System.out.println("user_id"+user_id);
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	params.add(new BasicNameValuePair("user_id", user_id));
	
	return jsonParser.makeHttpRequest(AllUrls.notificationprofileURL, params);
}

/**
 * Posts user_id and the search text to searchpeopleURL; text goes as given, and the form encoding
 * is left to ServerReqRes.
 */
public JSONObject  searchpeople(String user_id,String text){
	
	System.out.println("user_id"+user_id);
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	params.add(new BasicNameValuePair("user_id", user_id));
	params.add(new BasicNameValuePair("text", text));
	
	return jsonParser.makeHttpRequest(AllUrls.searchpeopleURL, params);
}
public JSONObject  relatedpeople(String user_id){
	
	
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	params.add(new BasicNameValuePair("user_id", user_id));
	
	return jsonParser.makeHttpRequest(AllUrls.relatedpeopleURL, params);
}

/**
 * The wish id travels under the key "wish", not "wish_id", together with the self flag, to
 * notificationwishURL.
 */
public JSONObject NotificationWishdata (String wish_id,String self){
	
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	params.add(new BasicNameValuePair("wish", wish_id));
	params.add(new BasicNameValuePair("self", self));
	return jsonParser.makeHttpRequest(AllUrls.notificationwishURL, params);
}


/**
 * Tagged store_gcm_id; unlike login and registration, this uses the lower-case key "gcm_id".
 */
public JSONObject setgcm(String profileId,String gcm,String device_type){
	// Building Parameters
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	params.add(new BasicNameValuePair("tag", "store_gcm_id"));
	params.add(new BasicNameValuePair("profile_id", profileId));
	params.add(new BasicNameValuePair("gcm_id", gcm));
	params.add(new BasicNameValuePair("device_type", device_type));
	return jsonParser.makeHttpRequest(AllUrls.homeURL, params);
}
public JSONObject getCommentData(String wish_Id){
	// Building Parameters
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	params.add(new BasicNameValuePair("tag", "wish_comment"));
	params.add(new BasicNameValuePair("wish_id", wish_Id));
	return jsonParser.makeHttpRequest(AllUrls.homeURL, params);
}


public JSONObject getUserAllSuggetions(String wishId){
	// Building Parameters
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	params.add(new BasicNameValuePair("tag", suggestion_token));
	params.add(new BasicNameValuePair("wish_id", wishId));
	return jsonParser.makeHttpRequest(AllUrls.homeURL, params);
}
/**
 * Sends a wish_like_user tag even though the target is likelistURL rather than homeURL, and passes
 * the wish id under "wish".
 */
public JSONObject getLikeList(String wishId,String userId){
	// Building Parameters
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	params.add(new BasicNameValuePair("tag", "wish_like_user"));
	params.add(new BasicNameValuePair("wish", wishId));
	params.add(new BasicNameValuePair("user_id", userId));
	return jsonParser.makeHttpRequest(AllUrls.likelistURL, params);
}
/**
 * getAssocUserList and getAssocWishList each send one id with no tag to their own AllUrls address.
 */
public JSONObject getAssocUserList(String userId){
	// Building Parameters
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	params.add(new BasicNameValuePair("user_id", userId));
	return jsonParser.makeHttpRequest(AllUrls.assocuserURL, params);
}
public JSONObject getAssocWishList(String wishId){
	// Building Parameters
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	params.add(new BasicNameValuePair("wish_id", wishId));
	return jsonParser.makeHttpRequest(AllUrls.assocwishURL, params);
}
/**
 * The arguments cross over: profile_id is sent as "user_id" and wish_user_id as "profile_id".
 * Callers must pass them in this order to match what the server reads.
 */
public JSONObject chatInitiate(String profile_id,String wish_user_id){
	// Building Parameters
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	params.add(new BasicNameValuePair("tag", "chat_init"));
	params.add(new BasicNameValuePair("user_id", profile_id));
	params.add(new BasicNameValuePair("profile_id", wish_user_id));
	return jsonParser.makeHttpRequest(AllUrls.homeURL, params);
}

/**
 * Fetches a conversation by chat_id alone, using the inline get_chat tag.
 */
public JSONObject getChatData(String chat_id){
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	params.add(new BasicNameValuePair("tag", "get_chat"));
	params.add(new BasicNameValuePair("chat_id", chat_id));
	return jsonParser.makeHttpRequest(AllUrls.homeURL, params);
}

/**
 * message_admin and message are both sent as given beside chat_id under the chat_msg tag.
 */
public JSONObject sendChatData(String chat_id,String message_admin,String message){
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	params.add(new BasicNameValuePair("tag", "chat_msg"));
	params.add(new BasicNameValuePair("chat_id", chat_id));
	params.add(new BasicNameValuePair("message_admin", message_admin));
	params.add(new BasicNameValuePair("message", message));
	return jsonParser.makeHttpRequest(AllUrls.homeURL, params);
}


/**
 * Sends user_id and wish_id under the wish_like tag; the reply is printed before being returned
 * unchanged.
 */
public JSONObject likeWish(String user_id,String wish_id){
	// Building Parameters
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	params.add(new BasicNameValuePair("tag", wish_like));
	params.add(new BasicNameValuePair("user_id", user_id));
	params.add(new BasicNameValuePair("wish_id", wish_id));
	JSONObject json = jsonParser.makeHttpRequest(AllUrls.homeURL, params);
	System.out.println("json"+json);
	return json;
}

/**
 * The body is form-encoded by hand: for data ["a","b"] and name "x" it sends data=["a","b"]&name=x
 * with each value URL-encoded. An empty list sends data=[]. Any exception ends the call quietly and
 * returns what had been read so far, often "".
 */
public static String inviteFriends(String serverurl,ArrayList<String> data,String name)
	{
		System.out.println("data--"+data+  "name--"+name);
		// The list entries become a JSON array so the whole list fits in one form field.
		JSONArray jArray=new JSONArray();
		
		for(int i=0;i<data.size();i++){
			jArray.put(data.get(i));
					  }
		
		StringBuffer serverResponseString = new StringBuffer();
		
		
		try {
		 URL url = new URL(serverurl);
		 URLConnection connection = url.openConnection();
		 // For an HTTP URL this turns the request into a POST with a body.
		 connection.setDoOutput(true);
		 OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
		 // String.valueOf turns a null name into the text "null", so URLEncoder is never handed
		 // null. A null data list, by contrast, throws in the loop above, before the try.
		 out.write("data="+URLEncoder.encode(jArray.toString(), "UTF-8")+ "&name="+URLEncoder.encode(String.valueOf(name), "UTF-8"));
		 // Closing the writer finishes the body; it must come before getInputStream, which sends
		 // the request and waits for the reply.
		 out.close();
		 // The reply is decoded with the platform's default charset, not UTF-8.
		 BufferedReader in = new BufferedReader( new InputStreamReader(connection.getInputStream()));
		 String decodedString;
		 // readLine drops line breaks, so a reply "ok\ndone" comes back as "okdone".
		 while ((decodedString = in.readLine()) != null) {
			 serverResponseString.append(decodedString);
		 }
		 // Reached only on success; after an exception the streams are left to the connection.
		 in.close();
	 } catch (Exception e) {
		 
	 }
		System.out.println("serverResponseString.toString()"+serverResponseString.toString());
	
	return serverResponseString.toString();
	}



/**
 * Wraps the single value in a one-element array: data "a" and name "x" send data=["a"]&name=x,
 * encoded as in inviteFriends. Errors are swallowed as in inviteFriends.
 */
public static String invite(String serverurl,String data,String name)
{
	
     // Even one value is wrapped in an array, so the server receives the same data shape as from
     // inviteFriends.
     JSONArray jArray=new JSONArray();
	 jArray.put(data);
	
	StringBuffer serverResponseString = new StringBuffer();
	
	
	try {
	 URL url = new URL(serverurl);
	 URLConnection connection = url.openConnection();
	 connection.setDoOutput(true);
	 OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
	 out.write("data="+URLEncoder.encode(jArray.toString(), "UTF-8")+ "&name="+URLEncoder.encode(String.valueOf(name), "UTF-8"));
	 out.close();
	 BufferedReader in = new BufferedReader( new InputStreamReader(connection.getInputStream()));
	 String decodedString;
	 while ((decodedString = in.readLine()) != null) {
		 serverResponseString.append(decodedString);
	 }
	 in.close();
 } catch (Exception e) {
	 
 }
	
	return serverResponseString.toString();
}


/**
 * Posts wish_id and user_id to the given URL with Apache DefaultHttpClient and returns the reply
 * read as ISO-8859-1. If the request fails, is stays null, reading it throws, and the catch at the
 * end logs this and returns "".
 */
public static String deletewish(String url, String wishId, String userId) {
	InputStream is = null;
	
	
	// Declared outside the inner try so that setEntity below can still see it.
	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	try {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		try {
			
			System.out.println("wishId--"+wishId);
			 System.out.println("userId--"+userId);
			                          
			
			  nameValuePairs.add(new BasicNameValuePair("wish_id", wishId));
		    nameValuePairs.add(new BasicNameValuePair("user_id", userId));
		    System.out.println("1");
		    
			
			
			 } catch (Exception e) {
				 
				 System.out.println("exception"+e);
		    	  
			}
		  try {
			System.out.println("2");
			
			// The form body is built from the two pairs; an encoding failure is only printed, and
			// the post is still sent.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			System.out.println("3");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
			          
			System.out.println("4");
			// The status code is never checked, so an error page's body is read and returned like
			// any other reply.
			HttpResponse httpResponse = httpClient.execute(httpPost);
			System.out.println("5");
			HttpEntity httpEntity = httpResponse.getEntity();
			System.out.println("6");
			is = httpEntity.getContent();

	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	} catch (ClientProtocolException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}
	StringBuilder sb = new StringBuilder();
	try {
		// The buffer is 8 characters; readLine still returns whole lines, so only the amount read
		// per fill changes.
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				is, "iso-8859-1"), 8);
		System.out.println("7");
		String line = null;
		while ((line = reader.readLine()) != null) {
			System.out.println("8");
			sb.append(line);
		}
		System.out.println("9");
		// Closing happens only after a full read; an exception mid-read skips it.
		is.close();
		System.out.println("10");
	} catch (Exception e) {
		// Any error while reading ends here, and the text read so far is still returned.
		Log.e("Buffer Error", "Error converting result " + e.toString());
	}

	System.out.println("stringggggggcomplate" + sb.toString()); 
	return sb.toString();

}


	/**
	 * Function to get almost all recent wishes
	 * and it also uses a lower and upper bound
	 * for pagination
	 * */

public JSONObject getRecentWishes(int lower,int upper){
	
	
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
	    // The recent-wishes action, paged by a lower offset.
	    params.add(new BasicNameValuePair("tag", wish_tag));
	    params.add(new BasicNameValuePair("lower",String.valueOf(lower)));
	    // The upper argument is not sent; every request carries upper=20, so getRecentWishes(40,
	    // 60) sends lower=40 and upper=20.
	    params.add(new BasicNameValuePair("upper","20"));
		
		// return json
		return jsonParser.makeHttpRequest(AllUrls.homeURL, params);
	}



	
	
	
	/**
	 * Function to get wishes near a location
	 * and it also uses a lower and upper bound
	 * for pagination
	 * */

public JSONObject getLocationWishes(String lat, String longi, int lower,int upper){
	
	
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
	    // Unlike the register calls, position goes under "latitude" and "longitude", and both
	    // bounds are passed as given: (lat, longi, 0, 10) sends lower=0 and upper=10.
	    params.add(new BasicNameValuePair("tag", "wish_location"));
	    params.add(new BasicNameValuePair("latitude", lat));
	    params.add(new BasicNameValuePair("longitude", longi));
	    params.add(new BasicNameValuePair("lower",String.valueOf(lower)));
	    params.add(new BasicNameValuePair("upper",String.valueOf(upper)));
		
		// return json
		return jsonParser.makeHttpRequest(AllUrls.homeURL, params);
	}
	



	
	/**
	 * Function to get popular wishes
	 * and it also uses a lower and upper bound
	 * for pagination
	 * */
public JSONObject getPopularWishes(int lower){
		
		
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
	    // Only lower varies; upper is fixed at "20", as in getRecentWishes.
	    params.add(new BasicNameValuePair("tag", popular_wish_tag));
	    params.add(new BasicNameValuePair("lower",String.valueOf(lower)));
	    params.add(new BasicNameValuePair("upper","20"));
		
		// return json
		return jsonParser.makeHttpRequest(AllUrls.homeURL, params);
	}
		
	/**
	 * Function to get complete wishes
	 * and it also uses a lower and upper bound
	 * for pagination
	 * */
	public JSONObject getCompleteWishes(int lower){
			
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
		    // Completed wishes use the same paging as popular ones: lower from the caller, upper
		    // fixed at 20.
		    params.add(new BasicNameValuePair("tag", complete_wish));
		    params.add(new BasicNameValuePair("lower",String.valueOf(lower)));
		    params.add(new BasicNameValuePair("upper","20"));
			
			
			return jsonParser.makeHttpRequest(AllUrls.homeURL, params);
		}
	
			/**
			 * Function to upload a wish
			 * 
			 * */
		public JSONObject uploadWish(String wish, String profileId, String experience, String kindofhelp, String lat, String longi, String city, String country){
				
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				System.out.println("upload------lat --"+lat+"longi--"+longi+"city--"+city+"country"+country);
			    // The help kind is sent as "help_type" and the owner as "profile_Id" with a
			    // capital I; updateWish uses different keys for the same ideas.
			    params.add(new BasicNameValuePair("tag", wish_upload));
			    params.add(new BasicNameValuePair("wish", wish));
			    params.add(new BasicNameValuePair("profile_Id", profileId));
			    params.add(new BasicNameValuePair("experience", experience));
			    params.add(new BasicNameValuePair("help_type", kindofhelp));
			    params.add(new BasicNameValuePair("latitude", lat));
			    params.add(new BasicNameValuePair("longitude", longi));
			    params.add(new BasicNameValuePair("city", city));
			    params.add(new BasicNameValuePair("country", country));
			    
			    
				
				return jsonParser.makeHttpRequest(AllUrls.homeURL, params);
			}
		
			/**
			 * Function to update wish
			 * */
		public JSONObject updateWish(String wish, String profileId, String wishid, String kindofhelp, String lat, String longi, String city, String country){
				
				System.out.println("update   ------lat --"+lat+"longi--"+longi+"city--"+city+"country"+country+"wish"+wish);
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
			    // No tag: the edit goes to editwishURL, with the owner under "user_id" and the
			    // help kind under "help".
			    params.add(new BasicNameValuePair("user_id", profileId));
			    params.add(new BasicNameValuePair("wish", wish));
			    params.add(new BasicNameValuePair("wish_id", wishid));
			    params.add(new BasicNameValuePair("help", kindofhelp));
			    // Experience is always sent as "NA"; this method takes no experience argument.
			    params.add(new BasicNameValuePair("experience", "NA"));
			    params.add(new BasicNameValuePair("latitude", lat));
			    params.add(new BasicNameValuePair("longitude", longi));
			    params.add(new BasicNameValuePair("city", city));
			    params.add(new BasicNameValuePair("country", country));
			    
				
				return jsonParser.makeHttpRequest(AllUrls.editwishURL, params);
			}
		
		/**
		  	* Function to send a help suggestion notification
		  	* 
		  	* */
		public JSONObject sendsuggetionnotification(String profileId,String helper_id){
				
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Tagged help_user; profileId is sent as "user_id" beside "helper_id".
				params.add(new BasicNameValuePair("tag", help_user));
			    params.add(new BasicNameValuePair("user_id", profileId));
			    params.add(new BasicNameValuePair("helper_id", helper_id));
			    
				// return json
				return jsonParser.makeHttpRequest(AllUrls.homeURL, params);
			}
			
			/**
		  	* Function to associate a user with a wish
		  	* 
		  	* */
		public JSONObject sendassocuser(String wishId,String user_id){
				
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				System.out.println("wishId"+wishId+ "user_id"+user_id);
			    // No tag; sendassocuserUrl alone decides the action for this wish and user pair.
			    params.add(new BasicNameValuePair("wish_id", wishId));
			    params.add(new BasicNameValuePair("user_id", user_id));
			    
				// return json
				return jsonParser.makeHttpRequest(AllUrls.sendassocuserUrl, params);
			}
			
		/**
	  	* Function to update user info
	  	* 
	  	* */
	public JSONObject updateProfile(String name, String email,String gcmid,String profileId, String city, String interest, String occupation, String country, String lat, String longi, String about, String tagline){
			
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Twelve fields go under profile_update. Location uses "lat" and "long" and the id
			// "profile_Id", so these keys must not be aligned with the wish calls.
			params.add(new BasicNameValuePair("tag", profile_update));
		    params.add(new BasicNameValuePair("name", name));
		    params.add(new BasicNameValuePair("email", email));
		    params.add(new BasicNameValuePair("gcm_Id", gcmid));
		    params.add(new BasicNameValuePair("profile_Id", profileId));
		    params.add(new BasicNameValuePair("city", city));
		    params.add(new BasicNameValuePair("interest", interest));
		    params.add(new BasicNameValuePair("occupation", occupation));
		    params.add(new BasicNameValuePair("country", country));
		    params.add(new BasicNameValuePair("lat", lat));
		    params.add(new BasicNameValuePair("long", longi));
		    params.add(new BasicNameValuePair("about", about));
		    params.add(new BasicNameValuePair("tagline", tagline));
		    
			// return json
			return jsonParser.makeHttpRequest(AllUrls.homeURL, params);
	}

	public JSONObject commentLike(String wish_id,String like_user_id,String comment_id,String comment_user_id){
		
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Both the liker and the comment's author are sent, along with the wish and comment ids.
		params.add(new BasicNameValuePair("tag", "comment_like"));
	    params.add(new BasicNameValuePair("like_user_id", like_user_id));
	    params.add(new BasicNameValuePair("comment_user_id", comment_user_id));
	    params.add(new BasicNameValuePair("wish_id", wish_id));
	    params.add(new BasicNameValuePair("comment_id", comment_id));
	    
		// return json
		return jsonParser.makeHttpRequest(AllUrls.homeURL, params);
}

public JSONObject storeWishComment(String user_Id,String wish_Id,String commentText){
	// Building Parameters
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	// The comment body goes under "commentText" as given; encoding is left to ServerReqRes.
	params.add(new BasicNameValuePair("tag", "insert_wish_comment"));
    params.add(new BasicNameValuePair("user_id", user_Id));
    params.add(new BasicNameValuePair("wish_id", wish_Id));
    params.add(new BasicNameValuePair("commentText", commentText));
	return jsonParser.makeHttpRequest(AllUrls.homeURL, params);
	
}
/**
 * Same as inviteFriends without the name field: ["a","b"] sends data=["a","b"], encoded. Any
 * exception yields the partial or empty reply.
 */
public static String sendserver(String serverurl,ArrayList<String> data)
	{  JSONArray jArray=new JSONArray();
		// An empty list gives "[]", so the body is data=%5B%5D rather than an empty field.
		for(int i=0;i<data.size();i++){
			jArray.put(data.get(i));
					  }
		
		
		StringBuffer serverResponseString = new StringBuffer();
		
		
		try {
		 URL url = new URL(serverurl);
		 URLConnection connection = url.openConnection();
		 connection.setDoOutput(true);
		 OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
		 // Only the data field is written; there is no name pair.
		 out.write("data="+URLEncoder.encode(jArray.toString(), "UTF-8"));
		 out.close();
		 BufferedReader in = new BufferedReader( new InputStreamReader(connection.getInputStream()));
		 String decodedString;
		 while ((decodedString = in.readLine()) != null) {
			 serverResponseString.append(decodedString);
		 }
		 in.close();
	 } catch (Exception e) {
		 
	 }
		System.out.println("serverResponseString.toString()-------"+serverResponseString.toString());
	
	// The result is the joined reply lines, or "" or a partial reply after any exception.
	return serverResponseString.toString();
	}


}
