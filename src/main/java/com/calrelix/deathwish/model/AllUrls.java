/*
 * Holds the backend endpoint addresses and the invitation mail text as mutable static strings that
 * other classes read directly. MainActivity, for example, probes homeURL before it registers a
 * user.
 */
package com.calrelix.deathwish.model;

public class AllUrls {
	
/**
 * This is also the address that CheckServerConnection probes in MainActivity to decide whether
 * registration can go ahead.
 */
public static String homeURL="http://backend.example/app/index1.php";
	public static String defaultURL = "http://backend.example/app/u/";
	public static String wishUploadURL="http://backend.example/app/wish_data.php";
	public static String profilePicUploadURL="http://backend.example/app/profile_pic.php";
	
	/**
	 * The entries below all sit under one shared path segment of the same backend and cover user,
	 * wish and people lookups, along with the wish edit, delete and complete actions.
	 */
	public static String notificationprofileURL="http://backend.example/app/iPhone/get_user_detail.php";
	public static String notificationwishURL="http://backend.example/app/iPhone/get_wish.php";
	public static String likelistURL="http://backend.example/app/iPhone/get_user_list.php";
	public static String sendassocuserUrl="http://www.backend.example/app/iPhone/help_user.php";
	
	public static String assocuserURL="http://backend.example/app/iPhone/user_associate_people.php";
	public static String assocwishURL="http://backend.example/app/iPhone/wish_associate_user.php";
	public static String deleteURL="http://backend.example/app/iPhone/delete_wish.php";
	public static String completeURL="http://backend.example/app/iPhone/complete_wish.php";
	public static String editwishURL="http://backend.example/app/iPhone/edit_wish.php";
	public static String searchpeopleURL="http://backend.example/app/iPhone/search.php";
	public static String relatedpeopleURL="http://backend.example/app/iPhone/related.php";
	public static String mail_body = "Install DeathWish,";
	
}
