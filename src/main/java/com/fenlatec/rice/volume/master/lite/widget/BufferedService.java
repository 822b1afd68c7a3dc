/*
 * Started service that waits 250 ms after creation, sends two widget refresh broadcasts, then
 * stops itself.
 */
package com.fenlatec.rice.volume.master.lite.widget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.fenlatec.rice.volume.master.lite.Util;

public class BufferedService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
	
		return null;
	}
	@Override
	public void onCreate() {
		
		delayedUpdate();
		super.onCreate();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Start requests do no work because the update is scheduled once in onCreate, and the
		// service is not recreated if it is killed.
		return START_NOT_STICKY;
	}
	private void delayedUpdate(){
		// Created in onCreate, this handler uses the main looper, so the runnable fires on the
		// main thread after the delay.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				SendChangedSomethingIntent(getApplicationContext());
				SendChangedSomethingProfileIntent(getApplicationContext());
				stopSelf();
			}
		}, 250 );
	}

	private static void SendChangedSomethingIntent(Context c){
		Util.log("sending widget update broadcast");
		Intent i = new Intent();
		i.setAction("com.fenlatec.rice.MANUAL_UPDATE");
		c.sendBroadcast(i);
	}
	
	private static void SendChangedSomethingProfileIntent(Context c){
		Util.log("sending profile widget update broadcast");
		Intent i = new Intent();
		i.setAction("com.fenlatec.rice.MANUAL_PROFILE_UPDATE");
		c.sendBroadcast(i);
	}
	
}
