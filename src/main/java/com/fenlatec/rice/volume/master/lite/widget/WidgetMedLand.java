package com.fenlatec.rice.volume.master.lite.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VolumeManager;

/**
 * Draws seven vertical volume bars into R.layout.widget_layout_med_land for every placed copy of
 * this provider. The fields only carry values between the helper methods of one update pass, and
 * every pass reloads them.
 */
public class WidgetMedLand extends AppWidgetProvider {

	RemoteViews views;

	/**
	 * Sizes in dp, with a narrow 10 dp width. GetVitals converts both to pixels for the bars,
	 * while setBackColor uses them unconverted.
	 */
	float HEIGHT = 50f, WIDTH = 10f;
	float heightPx = HEIGHT, widthPx = WIDTH;
	GeneralWidgetClass generalWidget;

	int useSpeakerphone = 0;
	int foreColor = Color.WHITE,
			backColor = Util.BACKCOLOR;

	String backgroundImageLocation = "/Audio Control/medium_land_background.png";

	Context context;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		this.context = context;

		// Runs once before the loop because it creates generalWidget, which setBackColor,
		// autoUpdate and HideVolumes all use.
		LoadPreferences();

		for (int i = 0; i < appWidgetIds.length; i++) {

			// GetVitals builds a fresh RemoteViews for each id, so nothing set for the previous id
			// carries over.
			int appWidgetId = appWidgetIds[i];
			
			//  **  GET VITALS  **
			GetVitals();
			GeneralWidgetClass.SetClicks(this.context, views);
			// These run before autoUpdate, which reads the Util volume and maximum fields.
			VolumeManager.SetStaticMaxVolumes(context);
			VolumeManager.SetStaticCurrentVolumes(context);

			// ** Check the preferences, and if the file doesn't exist, load a default image or colored background **
			GeneralWidgetClass gw = new GeneralWidgetClass(context);
			gw.checkBackground(views, this.context, backgroundImageLocation, R.id.medium_land_background, 
					R.drawable.layered_widget_bg);
			setBackColor();
			// Shows all seven bars first, then HideVolumes decides which stay hidden. Swapping the
			// two calls would undo the hiding.
			setAllVisible();
			autoUpdate();
			generalWidget.HideVolumes(useSpeakerphone,views);
			
			// Instruct the widget manager to update the widget
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}


	@Override
	public void onReceive(Context context, Intent intent) {

		// Only this broadcast redraws here. Other actions, including the system's update request,
		// go to super.onReceive, which calls onUpdate for the standard widget actions.
		if (intent.getAction().toString().equals(Util.BROADCAST_UPDATE_WIDGETS)) {

			this.context = context;

			LoadPreferences();

			// Get all ids
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.context);
			// Every placed copy of this class is redrawn. An empty array draws nothing.
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
					new ComponentName(this.context, getClass()));


			for (int i = 0; i < appWidgetIds.length; i++) {

				int appWidgetId = appWidgetIds[i];

				//  **  GET VITALS  **
				GetVitals();
				GeneralWidgetClass.SetClicks(this.context, views);
				VolumeManager.SetStaticMaxVolumes(context);
				VolumeManager.SetStaticCurrentVolumes(context);
				

				// ** Check the preferences, and if the file doesn't exist, load a default image or colored background **
				GeneralWidgetClass gw = new GeneralWidgetClass(context);
				gw.checkBackground(views, this.context, backgroundImageLocation, R.id.medium_land_background, 
						R.drawable.layered_widget_bg);
				setBackColor();
				setAllVisible();
				autoUpdate();
				generalWidget.HideVolumes(useSpeakerphone,views);
				
				// Tell the AppWidgetManager to perform an update on the current widget
				appWidgetManager.updateAppWidget(appWidgetId, views);

			}
		}

		super.onReceive(context, intent);
	}

	/**
	 * Unset colors keep their current field values. Speakerphone defaults to 1, not the field's 0.
	 * The same file and keys are read by the other widget providers.
	 */
	private void LoadPreferences() {
		generalWidget = new GeneralWidgetClass(context);

		SharedPreferences sp = context.getSharedPreferences("key", Context.MODE_PRIVATE);
		foreColor = sp.getInt("colorKey", foreColor);
		backColor = sp.getInt("colorKeyBack", backColor);
		useSpeakerphone = sp.getInt("speakerphoneOnOff", 1);
	}


	private void GetVitals() {
		views = new RemoteViews(context.getPackageName(), 
				R.layout.widget_layout_med_land);

		Resources r = context.getResources();
		// At a density of 2.0, 50 dp gives 100 px and 10 dp gives 20 px.
		heightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,HEIGHT,r.getDisplayMetrics());
		widthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,WIDTH,r.getDisplayMetrics());

	}

	private void setBackColor() {

		// One 50 by 10 bitmap, built from the dp values cut to int, is shared by all seven
		// background views.
		Bitmap resizedBitmap = generalWidget.setMap((int)HEIGHT, (int)WIDTH, backColor);

		views.setImageViewBitmap(R.id.bg_iv1ml, resizedBitmap);
		views.setImageViewBitmap(R.id.bg_iv2ml, resizedBitmap);
		views.setImageViewBitmap(R.id.bg_iv3ml, resizedBitmap);
		views.setImageViewBitmap(R.id.bg_iv4ml, resizedBitmap);
		views.setImageViewBitmap(R.id.bg_iv5ml, resizedBitmap);
		views.setImageViewBitmap(R.id.bg_iv6ml, resizedBitmap);
		views.setImageViewBitmap(R.id.bg_iv7ml, resizedBitmap);
	}

	private void setAllVisible() {

		views.setViewVisibility(R.id.iv1ml, View.VISIBLE);
		views.setViewVisibility(R.id.iv2ml, View.VISIBLE);
		views.setViewVisibility(R.id.iv3ml, View.VISIBLE);
		views.setViewVisibility(R.id.iv4ml, View.VISIBLE);
		views.setViewVisibility(R.id.iv5ml, View.VISIBLE);
		views.setViewVisibility(R.id.iv6ml, View.VISIBLE);
		views.setViewVisibility(R.id.iv7ml, View.VISIBLE);
	}

	private void autoUpdate() {

		int math;

		// Calculate and set the system volume in the top spot (iv1ml)
		math = generalWidget.doMath(Util.system_volume, Util.MAX_SYSTEM, heightPx);
		// math still holds the system value after this line and is passed on to the ringer spot,
		// which gets no value of its own.
		generalWidget.SetVerticalWidgetSize(math, views, heightPx, widthPx, foreColor, R.id.iv1ml);

		// Calculate and set the ringer volume/ring mode in the second spot (iv2ml)
		generalWidget.SetRingerForVertical(math, views, heightPx, widthPx, foreColor, R.id.iv2ml);

		// Calculate and set the notification volume in the third spot (iv3ml)
		math = generalWidget.doMath(Util.notification_volume, Util.MAX_NOTIFICATION, heightPx);
		generalWidget.SetVerticalWidgetSize(math, views, heightPx, widthPx, foreColor, R.id.iv3ml);

		// Calculate and set the media volume in the fourth spot (iv4ml)
		math = generalWidget.doMath(Util.media_volume, Util.MAX_MEDIA, heightPx);
		generalWidget.SetVerticalWidgetSize(math, views, heightPx, widthPx, foreColor, R.id.iv4ml);

		// Calculate and set the alarm volume in the fifth spot (iv5ml)
		math = generalWidget.doMath(Util.alarm_volume, Util.MAX_ALARM, heightPx);
		generalWidget.SetVerticalWidgetSize(math, views, heightPx, widthPx, foreColor, R.id.iv5ml);

		// Calculate and set the in_call volume in the sixth spot (iv6ml)
		math = generalWidget.doMath(Util.incall_volume, Util.MAX_INCALL, heightPx);
		generalWidget.SetVerticalWidgetSize(math, views, heightPx, widthPx, foreColor, R.id.iv6ml);
		
		// Calculate and set the speakerphone volume in the seventh spot (iv7ml)
		math = generalWidget.doMath(Util.speakerphone_volume, Util.MAX_INCALL, heightPx);
		// The speakerphone bar is scaled against MAX_INCALL, the same maximum as the in-call bar.
		generalWidget.SetVerticalWidgetSize(math, views, heightPx, widthPx, foreColor, R.id.iv7ml);
	}

}
