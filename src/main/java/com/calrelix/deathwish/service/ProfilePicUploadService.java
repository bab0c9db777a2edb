/*
 * Uploads the file DeathWish/image.jpg from external storage to the profile-picture upload URL, on
 * a new thread for each start request. onStartCommand reads the profileId and imageName extras
 * from the intent and passes an open stream of the file to HttpProfilePicUpload.Send_Now. It then
 * stops that start request.
 */
package com.calrelix.deathwish.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Environment;

import com.calrelix.deathwish.model.AllUrls;
import com.calrelix.deathwish.server.HttpProfilePicUpload;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ProfilePicUploadService extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		
		return null;
	}
	
	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		
		 new Thread(new Runnable()
		 {
			    public void run()
			    {
			        try {
			        
			        	FileInputStream fstrm = new FileInputStream(Environment.getExternalStorageDirectory() + "/DeathWish/image.jpg");
			            HttpProfilePicUpload mUpload = new HttpProfilePicUpload(AllUrls.profilePicUploadURL, intent.getStringExtra("profileId"));
			            System.out.println("image from fb");
			            
			            String fileName = intent.getStringExtra("imageName");
			            
			            mUpload.Send_Now(fstrm,fileName);
			           
			        } catch (FileNotFoundException e) {
			            e.printStackTrace();
			        }
			        // This is also reached when the file is missing. Passing startId stops the
			        // service only if no later start request is pending.
			        stopSelf(startId);
			    }
		 }).start();
		 
		// Not restarted after the process is killed: a restart would bring no intent to upload from.
		return START_NOT_STICKY;
		
	}
}
