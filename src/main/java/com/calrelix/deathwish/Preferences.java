/*
 * Stores the user's profile fields, device identifiers, screen size and counters in one private
 * SharedPreferences file named "death_wish". Each value has a getter and a setter tied to a fixed
 * key string. Every setter writes through the one editor made in the constructor and commits right
 * away, so a value is on disk before the setter returns. String getters return null for a missing
 * key, and int getters return 0.
 */
package com.calrelix.deathwish;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
	/**
	 * These strings are the names stored on the device; changing one leaves values already saved
	 * under the old name unreachable.
	 */
	private String SCREEN_HEIGHT = "screen_height";
	private String SCREEN_WIDTH = "screen_width";
	private String USER_EMAIL = "user_email";
	private String USER_NAME = "user_name";
	private String PROFILE_ID = "profileId" ;
	private String INTEREST = "interest";
	private String ABOUT = "about";
	private String OCCUPATION = "occupation";
	/**
	 * City is saved under "server_uri" and country under "wish", so any code reading those names
	 * from this file reads these values.
	 */
	private String CITY = "server_uri";
	private String COUNTRY = "wish";
	private String DEVICE_GCM_ID = "device_gcm_id";
	private String LAT = "lat";
	/**
	 * Keys are case-sensitive, so "Long" and "long" would be separate entries.
	 */
	private String LONG = "Long";
	private String TAG_LINE = "tag_line";
	private String HELP_COUNT = "help_count";
	private String ASK_HELP_COUNT = "ask_help_count";
	private String COMMENT_COUNT = "comment_count";
	private SharedPreferences mSharedPreferences;
	/**
	 * One editor is shared by all setters, and each setter commits only its own put.
	 */
	SharedPreferences.Editor mEditor;
	public Preferences(Context context){
		// MODE_PRIVATE keeps the file to this app, and every Preferences instance opened on this
		// name sees the same stored values.
		mSharedPreferences = context.getSharedPreferences("death_wish", Context.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
	}
	
	public String getCity(){
		return mSharedPreferences.getString(CITY, null);
	}
	public void setCity(String mCity){
		mEditor.putString(CITY,mCity);
		// commit writes synchronously, so the calling thread waits for the disk write.
		mEditor.commit();
	}
	public String getLAT(){
		return mSharedPreferences.getString(LAT, null);
	}
	public void setLAT(String lat){
		mEditor.putString(LAT,lat);
		mEditor.commit();
	}
	public String getLONG(){
		return mSharedPreferences.getString(LONG, null);
	}
	public void setLONG(String longi){
		mEditor.putString(LONG,longi);
		mEditor.commit();
	}
	public String getTagLine(){
		return mSharedPreferences.getString(TAG_LINE, null);
	}
	public void setTagLine(String tag_line){
		mEditor.putString(TAG_LINE,tag_line);
		mEditor.commit();
	}
	public String getAbout(){
		return mSharedPreferences.getString(ABOUT, null);
	}
	public void setAbout(String about){
		mEditor.putString(ABOUT,about);
		mEditor.commit();
	}
	public String getCountry(){
		return mSharedPreferences.getString(COUNTRY, null);
	}
	public void setCountry(String mCountry){
		mEditor.putString(COUNTRY,mCountry);
		mEditor.commit();
	}
	public void setGCMId(String gcmId){
		mEditor.putString(DEVICE_GCM_ID, gcmId);
		mEditor.commit();
	}
	public String getGCMId(){
		return mSharedPreferences.getString(DEVICE_GCM_ID, null);
	}
	public void setUserEmail(String email){
		mEditor.putString(USER_EMAIL, email);
		mEditor.commit();
	}
	public String getUserEmail(){
		return mSharedPreferences.getString(USER_EMAIL, null);
	}
	public void setUserName(String name){
		mEditor.putString(USER_NAME, name);
		mEditor.commit();
	}
	public String getInterest(){
		return mSharedPreferences.getString(INTEREST, null);
	}
	public void setInterest(String interest){
		mEditor.putString(INTEREST, interest);
		mEditor.commit();
	}
	public String getOccupation(){
		return mSharedPreferences.getString(OCCUPATION ,null);
	}
	public void setOccupation(String occupation){
		mEditor.putString(OCCUPATION, occupation);
		mEditor.commit();
	}
	public String getUserName(){
		return mSharedPreferences.getString(USER_NAME, null);
	}
	
	public void setProfileId(String profileId){
		mEditor.putString(PROFILE_ID, profileId);
		mEditor.commit();
	}
	public String getProfileId(){
		return mSharedPreferences.getString(PROFILE_ID, null);
	}
	public void setScreenHeight(int height){
		mEditor.putInt(SCREEN_HEIGHT, height);
		mEditor.commit();
	}
	public void setScreenWidth(int width){
		mEditor.putInt(SCREEN_WIDTH, width);
		mEditor.commit();
	}
	public int getScreenHeight(){
		// Returns 0 when nothing was stored, so an unset size cannot be told apart from a stored
		// 0.
		return mSharedPreferences.getInt(SCREEN_HEIGHT, 0);
	}
	public int getScreenWidth(){
		return mSharedPreferences.getInt(SCREEN_WIDTH, 0);
	}
	public void setHelpCount(int help_count){
		mEditor.putInt(HELP_COUNT, help_count);
		mEditor.commit();
	}
	public int getHelpCount(){
		return mSharedPreferences.getInt(HELP_COUNT, 0);
	}
	public void setAskhelpCount(int ask_help_count){
		mEditor.putInt(ASK_HELP_COUNT, ask_help_count);
		mEditor.commit();
	}
	public int getAskhelpCount(){
		return mSharedPreferences.getInt(ASK_HELP_COUNT, 0);
	}
	public int getCommentcont(){
		return mSharedPreferences.getInt(COMMENT_COUNT, 0);
	}
	
	public void setCommentcont(int comment_count){
		mEditor.putInt(COMMENT_COUNT, comment_count);
		mEditor.commit();
	}
	public void setGCMRegistration(int gcm_register){
		// This key is written inline rather than kept as a field, so the getter and setter must
		// use the same literal.
		mEditor.putInt("gcm_registered", gcm_register);
		mEditor.commit();
	}
	public int getGCMRegistration(){
		return mSharedPreferences.getInt("gcm_registered", 0);
	}
}
