package com.calrelix.deathwish;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gcm.GCMBaseIntentService;
import com.calrelix.deathwish.model.NotificationDataBean;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives GCM pushes. It routes each one by keys found in the raw payload text to a chat refresh
 * or to a chat, wish, profile or plain notification.
 */
public class GCMIntentService extends GCMBaseIntentService {

	String message;
	/**
	 * Static and shared by every instance. Each notify uses count++ as its id, so new
	 * notifications never replace earlier ones until the process restarts.
	 */
	public static int count = 0;
	public List<NotificationDataBean> notificationMessage;

	Preferences mPreferences;

	public GCMIntentService() {

	}

	@Override
	protected void onError(Context context, String errorId) {
		
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		
	}

	@Override
	protected void onUnregistered(Context context, String arg1) {
		
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		JSONObject jsnobject = null;
		// The payload is JSON text in the "TitleMessage" extra and carries its own "TitleMessage"
		// field. A payload that cannot be read this way is dropped, with no notification.
		String JsonMessage = intent.getExtras().getString("TitleMessage");
		System.out.println("JsonMessage" +JsonMessage);
		
		try {
			jsnobject = new JSONObject(JsonMessage);
			message = (String) jsnobject.get("TitleMessage");
			System.out.println("message"+message);
		}catch (JSONException e) {
			e.printStackTrace();
			return;
		}catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		// Must be set before generateNotificationForChat, which reads the profile id from this
		// field.
		mPreferences = new Preferences(context);

		// Substring tests on the raw text pick the first matching key. Chat payloads also carry
		// "user_id", so the chat test must come before the user_id test.
		if (JsonMessage.contains("chat_id")) {

			String wish_user_id = null;
			try {
				//Getting the response from intent extras
				wish_user_id = (String) jsnobject.get("user_id");
				String name = (String) jsnobject.get("name");

				System.out.println("wish_user_id---" + wish_user_id);
				System.out.println("name" + name);

				Date dateSystem = new Date();
				Timestamp time = new Timestamp(dateSystem.getTime());
				time.toString().substring(0, 19);

				// An open chat screen is refreshed instead of showing a notification
				if (checkCurrentActivity()) {
					System.out
							.println("Current Activity is Chat Activity");
					LocalBroadcastManager broadcastManager = LocalBroadcastManager
							.getInstance(getApplicationContext());
					// Only receivers registered for the action "chat" are refreshed. No
					// notification is shown in this case.
					broadcastManager.sendBroadcast(new Intent("chat"));

				} else {
					generateNotificationForChat(
							GCMIntentService.this, message, wish_user_id, name,
							mPreferences.getProfileId());

				}

			} catch (JSONException e) {
				System.out.println("wish_user_id---" + wish_user_id);
				e.printStackTrace();
			}
		} else if (JsonMessage.contains("wish_id")) {
			try {
				String wishId = (String) jsnobject.get("wish_id");
				System.out.println("wishId---" + wishId);
				Date dateSystem = new Date();

				Timestamp time = new Timestamp(dateSystem.getTime());
				time.toString().substring(0, 19);

				generateNotificationForOpeningWishPage(				 
						GCMIntentService.this, message, wishId);
			} catch (Exception e) {
				System.out.println("Exception occured in getting wish "+ e);
			}
		} else if (JsonMessage.contains("user_id")) {
				try {
					String userId = (String) jsnobject.get("user_id");
					System.out.println("userId---" + userId);
					Date dateSystem = new Date();

					Timestamp time = new Timestamp(dateSystem.getTime());
					time.toString().substring(0, 19);

					generateNotificationForProfile(
							GCMIntentService.this, message, userId);
				} catch (Exception e) {
					System.out.println("Exception occured in getting profile id "+ e);
				}
			} else {
			generateNotification(context, message);
		}
	
	}

	/**
	 * Compares the top activity of the most recent task with the fully qualified name of
	 * PrivateMessages. Renaming or moving that class makes this always false. An empty task list
	 * (no task of the app running) is false.
	 */
	public boolean checkCurrentActivity() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks.isEmpty()) {
			return false;
		}
		ActivityManager.RunningTaskInfo foregroundTaskInfo = tasks.get(0);
		ComponentName componentInfo = foregroundTaskInfo.topActivity;
		System.out.println("componentInfo.getClassName() " + componentInfo.getClassName());
		 if(componentInfo.getClassName().equals("com.calrelix.deathwish.PrivateMessages")){
		       return true;
		       
		  } else {
		       return false;
		  } 
	}

	private void generateNotificationForProfile(Context context,
			String message, String userId) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("Death Wish")
				.setContentText(message).setWhen(System.currentTimeMillis())
				.setDefaults(Notification.DEFAULT_VIBRATE).setAutoCancel(true);
		mBuilder.setSound(RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		Intent resultIntent = new Intent(context, SingleUserProfilePage.class);
		resultIntent.putExtra("user_id", userId);
		resultIntent.putExtra("Notify", "Notify");

		// The stack builder object will contain an artificial back stack for
		// the
		// started Activity.
		// This ensures that navigating backward from the Activity leads out of
		// your app to the Home screen.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(SingleUserProfilePage.class);
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// count as the request code gives each notification its own PendingIntent and user_id.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(count,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// count gives each notification its own id
		mNotificationManager.notify(count++, mBuilder.build());

	}

	private void generateNotification(Context context, String message) {
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("Death Wish")
				.setContentText(message).setWhen(System.currentTimeMillis())
				.setDefaults(Notification.DEFAULT_VIBRATE).setAutoCancel(true);
		mBuilder.setSound(RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		Intent resultIntent = new Intent(context, RegisterLoginSame.class);

		// The stack builder object will contain an artificial back stack for
		// the
		// started Activity.
		// This ensures that navigating backward from the Activity leads out of
		// your app to the Home screen.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(RegisterLoginSame.class);
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// Shares request code 0 with the other notifications that target RegisterLoginSame. This
		// intent carries no extras.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// count gives each notification its own id
		mNotificationManager.notify(count++, mBuilder.build());

	}

	/**
	 * Static, so it cannot touch mPreferences. All it needs is passed in.
	 */
	private static void generateNotificationForOpeningWishPage(
			Context context, String message, String wishId) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("Death Wish")
				.setContentText(message).setWhen(System.currentTimeMillis())
				.setDefaults(Notification.DEFAULT_VIBRATE).setAutoCancel(true);
		mBuilder.setSound(RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		System.out.println("wish notification generated");
		 PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		    // Create a wake lock that turns the screen on
		    final PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "GCM_PUSH");
		    
		    // Acquire the wake lock
		    mWakelock.acquire();
		    
		    TimerTask task = new TimerTask() {
		        public void run() {
		            // Release the wake lock after the delay
		            mWakelock.release();
		        }
		    };
		    
		    Timer timer = new Timer();
		    timer.schedule(task, 5000);

		Intent resultIntent = new Intent(context, SingleUserWishPage.class);
		resultIntent.putExtra("wish_id", wishId);
		resultIntent.putExtra("Notify", "Notify");
		// The stack builder object will contain an artificial back stack for
		// the
		// started Activity.
		// This ensures that navigating backward from the Activity leads out of
		// your app to the Home screen.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(SingleUserWishPage.class);
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// count as the request code keeps each wish notification's own wish_id.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(count,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// count gives each notification its own id
		mNotificationManager.notify(count++, mBuilder.build());

	}

	/**
	 * wishUserId carries the payload's user_id and is sent as wish_profile_id. helped_user_id comes
	 * from mPreferences, not from the userId parameter.
	 */
	private void generateNotificationForChat(Context context, String message,
			String wishUserId, String name, String userId) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("Death Wish")
				.setContentText(message).setWhen(System.currentTimeMillis())
				.setDefaults(Notification.DEFAULT_VIBRATE).setAutoCancel(true);
		mBuilder.setSound(RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

		 PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		    // Create a wake lock that turns the screen on
		    final PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "GCM_PUSH");
		    
		    // Acquire the wake lock
		    mWakelock.acquire();
		    
		    TimerTask task = new TimerTask() {
		        public void run() {
		            // Release the wake lock after the delay
		            mWakelock.release();
		        }
		    };
		    
		    Timer timer = new Timer();
		    timer.schedule(task, 5000);
		    
		Intent resultIntent = new Intent(context, PrivateMessages.class);
		// The chat screen receives chatlist as an int extra, so it must read it with getIntExtra.
		resultIntent.putExtra("chatlist", 1);
		resultIntent.putExtra("wish_profile_id", wishUserId);
		resultIntent.putExtra("name", name);
		resultIntent.putExtra("helped_user_id", mPreferences.getProfileId());
		resultIntent.putExtra("Notify", "Notify");
		// The stack builder object will contain an artificial back stack for
		// the
		// started Activity.
		// This ensures that navigating backward from the Activity leads out of
		// your app to the Home screen.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(PrivateMessages.class);
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(count,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// count gives each notification its own id
		mNotificationManager.notify(count++, mBuilder.build());
	}
}
