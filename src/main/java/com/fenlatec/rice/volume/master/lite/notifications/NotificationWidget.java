/*
 * Shows a minimum-priority notification whose expanded layout draws seven vertical volume bars,
 * not1 to not7, plus two touch areas that open the main screen and the profile loader. A
 * constructor chooses show or hide from the flag passed in or from the saved
 * "notificationWidgetOnOff" preference. showNotification builds the PendingIntents and a blank
 * Builder notification, then updatingNotification fills the RemoteViews. It loads colors and the
 * speakerphone setting, converts dip sizes to pixels, refreshes volume statics, paints the
 * backgrounds, makes every bar visible, sizes each bar, then hides bars according to the settings.
 * The fields hold the state these steps share during one call.
 */
package com.fenlatec.rice.volume.master.lite.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.fenlatec.rice.volume.master.lite.LoadProfileFromOther;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VolumeManager;
import com.fenlatec.rice.volume.master.lite.VolumeMasterActivity;
import com.fenlatec.rice.volume.master.lite.widget.GeneralWidgetClass;

public class NotificationWidget
{
	private static final int NOTIFICATION_ID = 4413;
	
	// save vitals
	float HEIGHT = 49;
	/**
	 * HEIGHT and WIDTH are bar sizes in dip; GetVitals converts them to pixels, while setBackColor
	 * uses them unconverted.
	 */
	float WIDTH = 30;
	
	// hold scaled values
	GeneralWidgetClass generalWidget;
	float scaledHeight = HEIGHT;
	/**
	 * These start at the dip values and are replaced with pixel values by GetVitals before any bar
	 * is sized.
	 */
	float scaledWidth = WIDTH;
		
	// hold statics
	int useSpeakerphone ;
	int foreColor = -1;
	/**
	 * Defaults used when the "key" preference file has no saved color, since LoadPreferences falls
	 * back to the current field values.
	 */
	int backColor = Util.BACKCOLOR;
	
	public NotificationWidget(Context c)
	{
		// load saved preferences
		SharedPreferences sp = c.getSharedPreferences("notifications_key",Context.MODE_PRIVATE);
		// Defaults to false, so with nothing saved the notification is hidden.
		boolean isOn = sp.getBoolean("notificationWidgetOnOff", false);
		
		// load actual values from preferences
		if(isOn)
			showNotification(c);
		else
			hideNotification(c);
	}
	
	// pass the intended state
	public NotificationWidget(Context c, boolean selected)
	{
		// Unlike NotificationShortcuts, neither constructor checks the SDK level before showing.
		if(selected)
			showNotification(c);
		else
			hideNotification(c);
	}
	
	private void hideNotification(Context c)
	{
		Util.log("hideNotification shortcuts");
		
		NotificationManager manager = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(NOTIFICATION_ID);
	}
	
	@SuppressWarnings("deprecation")
	private void showNotification(Context c)
	{
		Util.log("showNotification shortcuts");
		
		// variables
		Intent intent, prof;
		PendingIntent pi1, pi2;
		Notification.Builder builder;
		Notification nb;
		RemoteViews remoteView;
		
		// stop current notification
		NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes any earlier copy before a new one is posted under the same id.
		nm.cancel(NOTIFICATION_ID);
		
		// flag
		final int flag = PendingIntent.FLAG_UPDATE_CURRENT;
		
		// intent to launch our application
		intent = new Intent(c, VolumeMasterActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request codes 100 and 200 keep the two PendingIntents distinct; FLAG_UPDATE_CURRENT
		// refreshes an existing one rather than adding another.
		pi1 = PendingIntent.getActivity(c, 100, intent, flag);
		
		prof = new Intent(c, LoadProfileFromOther.class);
		prof.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		prof.putExtra("callingFromWidget", "widget");
		pi2 = PendingIntent.getActivity(c, 200, prof, flag);
		
		// set builder detail, lowest priority and blank icon to hide icon and dropdown
		builder = new Notification.Builder(c)
			.setContentTitle("")
			.setContentText("")
			.setPriority(Notification.PRIORITY_MIN)
			.setSmallIcon(R.drawable.progress_null);
		
		// build
		nb = builder.build();
		
		// load remoteview
		remoteView = new RemoteViews(c.getPackageName(), R.layout.notification_widget_layout);
		// The layout's two touch areas get the main-screen and profile-loader intents.
		remoteView.setOnClickPendingIntent(R.id.widget_touch_main, pi1);
		remoteView.setOnClickPendingIntent(R.id.widget_touch_profile, pi2);
		
		// update notification
		updatingNotification(c,remoteView);
		
		// add remoteview for jellybean
		nb.bigContentView = remoteView;

		// show notification
		NotificationManager mNotificationManager = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
		// bigContentView is assigned after build(), so the custom layout is the expanded view,
		// while the collapsed view keeps the blank title, text and icon.
		mNotificationManager.notify(NOTIFICATION_ID, nb);
	}
	
	/**
	 * Order matters here. LoadPreferences creates generalWidget, which every later step uses, so
	 * it must run first. GetVitals runs before autoUpdate so the bars are sized in pixels.
	 * HideVolumes runs last so that setAllVisible cannot undo it.
	 */
	private void updatingNotification(Context c, RemoteViews v)
	{
		// let's load up some preferences
		LoadPreferences(c);
		
		// load vital information
		GetVitals(c,v);
		
		// update statics
		VolumeManager.SetStaticMaxVolumes(c);
		// These run before autoUpdate, which reads the current and maximum volume fields on Util.
		VolumeManager.SetStaticCurrentVolumes(c);
		
		// colors
		setBackColor(v);
		
		// visibility
		setAllVisible(v);
		
		// resize volume buttons
		autoUpdate(v);
		
		// hide according to settings
		generalWidget.HideVolumes(useSpeakerphone, v);
	}
	
	private void autoUpdate(RemoteViews v)
	{
		// For each stream, doMath takes the current volume, that stream's maximum and the pixel
		// height, and its result is passed to the sizing call for that bar's view.
		int math = 0;
		
		// SYSTEM
		math = generalWidget.doMath(Util.system_volume, Util.MAX_SYSTEM, scaledHeight);
		generalWidget.SetVerticalWidgetSize(math, v, scaledHeight, scaledWidth, foreColor, R.id.not1);
		// The system value also drives not2, through SetRingerForVertical.
		generalWidget.SetRingerForVertical(math, v, scaledHeight, scaledWidth, foreColor, R.id.not2);
			
		// NOTIFICATION
		math = generalWidget.doMath(Util.notification_volume, Util.MAX_NOTIFICATION, scaledHeight);
		generalWidget.SetVerticalWidgetSize(math, v, scaledHeight, scaledWidth, foreColor, R.id.not3);
		
		// MEDIA
		math = generalWidget.doMath(Util.media_volume, Util.MAX_MEDIA, scaledHeight);
		generalWidget.SetVerticalWidgetSize(math, v, scaledHeight, scaledWidth, foreColor, R.id.not4);
		
		// ALARM
		math = generalWidget.doMath(Util.alarm_volume, Util.MAX_ALARM, scaledHeight);
		generalWidget.SetVerticalWidgetSize(math, v, scaledHeight, scaledWidth, foreColor, R.id.not5);
		
		// INCALL
		math = generalWidget.doMath(Util.incall_volume, Util.MAX_INCALL, scaledHeight);
		generalWidget.SetVerticalWidgetSize(math, v, scaledHeight, scaledWidth, foreColor, R.id.not6);
		
		// SPEAKER
		math = generalWidget.doMath(Util.speakerphone_volume, Util.MAX_INCALL, scaledHeight);
		// The speakerphone bar is scaled against Util.MAX_INCALL, the same maximum the in-call bar
		// uses.
		generalWidget.SetVerticalWidgetSize(math, v, scaledHeight, scaledWidth, foreColor, R.id.not7);
	}
	
	@SuppressWarnings("deprecation")
	private void GetVitals(Context c, RemoteViews v)
	{
		// scaling
		Resources r = c.getResources();
		// applyDimension multiplies dip by the screen density: at density 2.0, 49 by 30 dip
		// becomes 98 by 60 pixels.
		scaledHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEIGHT, r.getDisplayMetrics());
		scaledWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, WIDTH, r.getDisplayMetrics());
	}
	
	private void setBackColor(RemoteViews v)
	{
		// This uses the unscaled 49 by 30 sizes, and one bitmap filled with backColor is shared by
		// all seven background views.
		Bitmap resizedBitmap = generalWidget.setMap((int)HEIGHT, (int)WIDTH, backColor);
		
		//set color
		v.setImageViewBitmap(R.id.bg_not1,resizedBitmap);
		v.setImageViewBitmap(R.id.bg_not2,resizedBitmap);
		v.setImageViewBitmap(R.id.bg_not3,resizedBitmap);
		v.setImageViewBitmap(R.id.bg_not4,resizedBitmap);
		v.setImageViewBitmap(R.id.bg_not5,resizedBitmap);
		v.setImageViewBitmap(R.id.bg_not6,resizedBitmap);
		v.setImageViewBitmap(R.id.bg_not7,resizedBitmap);
	}
	
	private void setAllVisible(RemoteViews v)
	{
		v.setViewVisibility(R.id.not1, View.VISIBLE);
		v.setViewVisibility(R.id.not2, View.VISIBLE);
		v.setViewVisibility(R.id.not3, View.VISIBLE);
		v.setViewVisibility(R.id.not4, View.VISIBLE);
		v.setViewVisibility(R.id.not5, View.VISIBLE);
		v.setViewVisibility(R.id.not6, View.VISIBLE);
		v.setViewVisibility(R.id.not7, View.VISIBLE);
	}
		
	private void LoadPreferences(Context c)
	{
		// general widget object
		generalWidget = new GeneralWidgetClass(c);
		
		// load saved preferences
		SharedPreferences sp = c.getSharedPreferences("key",Context.MODE_PRIVATE);
			
		// colors
		foreColor = sp.getInt("colorKey", foreColor); 
		// Values come from the "key" file, not from "notifications_key"; missing colors keep the
		// current field values, and a missing speakerphone setting reads as 1.
		backColor = sp.getInt("colorKeyBack", backColor);
		
		// hide speakerphone
		useSpeakerphone = sp.getInt("speakerphoneOnOff", 1);
	}
}
