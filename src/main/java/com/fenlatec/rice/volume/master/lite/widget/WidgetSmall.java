/*
 * Draws the small horizontal volume-bar widget for every placed instance, both when the system
 * sends an update and when the app broadcasts Util.BROADCAST_UPDATE_WIDGETS. Each pass loads
 * colours and the speakerphone setting from the "key" preferences, then builds fresh RemoteViews
 * and converts the bar sizes from dp to pixels. It then refreshes the static max and current
 * volumes through VolumeManager, paints the bar backgrounds, makes all seven bars visible, sizes
 * them, and lets HideVolumes hide some. The fields c, v and g are shared between the methods, so
 * LoadPreferences must run before GetVitals, and GetVitals before any drawing method.
 */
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

public class WidgetSmall extends AppWidgetProvider {

	Context c;
	RemoteViews v;
	GeneralWidgetClass g;

	/**
	 * HEIGHT and WIDTH are dp values; H and W receive their pixel conversions in GetVitals.
	 */
	float HEIGHT = 4f;
	float WIDTH = 46f;
	float H = HEIGHT;
	float W = WIDTH;

	/**
	 * Overwritten by LoadPreferences, which uses 1 when the preference has never been saved; it
	 * decides what HideVolumes hides.
	 */
	int useSpeakerphone = 0;

	int foreColor = Color.WHITE;
	int backColor = Util.BACKCOLOR;

	String backgroundImageLocation = "/Audio Control/small_port_background.png";
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		c = context;
		LoadPreferences();

		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			// The id is only used for the final update, so every instance receives the same views
			// built from the same preferences and volumes.
			int appWidgetId = appWidgetIds[i];

			GetVitals();
			GeneralWidgetClass.SetClicks(c, v);

			VolumeManager.SetStaticMaxVolumes(context);
			VolumeManager.SetStaticCurrentVolumes(context);
			
			GeneralWidgetClass gw = new GeneralWidgetClass(context);
			gw.checkBackground(v, c, backgroundImageLocation, R.id.widget_small_background, R.drawable.layered_widget_bg);

			setBackColor();
			setAllVisible();
			autoUpdate();
			g.HideVolumes(useSpeakerphone, v);

			appWidgetManager.updateAppWidget(appWidgetId, v);

		}

		super.onUpdate(context, appWidgetManager, appWidgetIds);

	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String actionForLastIntent = intent.getAction().toString();

		// Only the app's own broadcast is handled here; other actions go on to super.onReceive,
		// which routes standard widget updates to onUpdate.
		if (actionForLastIntent.equals(Util.BROADCAST_UPDATE_WIDGETS)) {

			c = context;
			LoadPreferences();

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(c);
			// The broadcast carries no widget ids, so all instances of this provider class are
			// looked up from the manager.
			ComponentName thisWidget = new ComponentName(c,
					getClass());
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

			final int N = appWidgetIds.length;
			for (int i = 0; i < N; i++) {
				int appWidgetId = appWidgetIds[i];

				// Each widget gets a new RemoteViews from the layout instead of adding more
				// actions to the previous one.
				GetVitals();
				GeneralWidgetClass.SetClicks(c, v);
				
				VolumeManager.SetStaticMaxVolumes(context);
				VolumeManager.SetStaticCurrentVolumes(context);
				
				GeneralWidgetClass gw = new GeneralWidgetClass(context);
				gw.checkBackground(v, c, backgroundImageLocation, R.id.widget_small_background, R.drawable.layered_widget_bg);

				setBackColor();
				setAllVisible();
				autoUpdate();
				g.HideVolumes(useSpeakerphone, v);
				
				appWidgetManager.updateAppWidget(appWidgetId, v);
			}

		}

		super.onReceive(context, intent);
	}

	private void LoadPreferences() {

		// g is rebuilt on every load so the drawing helpers use the current context.
		g = new GeneralWidgetClass(c);

		SharedPreferences sp = c.getSharedPreferences(
				"key", Context.MODE_PRIVATE);

		foreColor = sp.getInt("colorKey", foreColor);
		backColor = sp.getInt("colorKeyBack", backColor);
		useSpeakerphone = sp.getInt("speakerphoneOnOff", 1);
	}

	private void GetVitals() {

		v = new RemoteViews(c.getPackageName(),
				R.layout.widget_layout_small);
		
		Resources r = c.getResources();
		
		// For example, on a screen with density 2.0, HEIGHT 4 dp gives H = 8 px and WIDTH 46 dp
		// gives W = 92 px.
		H = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				HEIGHT, r.getDisplayMetrics());
		W = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				WIDTH, r.getDisplayMetrics());

	}

	private void setBackColor() {
		
		// The bitmap is made from the raw dp numbers cast to int (4 by 46), not from H and W, and
		// one bitmap is shared by all seven background views.
		Bitmap resizedBitmap = g.setMap((int) HEIGHT, (int) WIDTH, backColor);

		v.setImageViewBitmap(R.id.bg_iv1sml, resizedBitmap);
		v.setImageViewBitmap(R.id.bg_iv2sml, resizedBitmap);
		v.setImageViewBitmap(R.id.bg_iv3sml, resizedBitmap);
		v.setImageViewBitmap(R.id.bg_iv4sml, resizedBitmap);
		v.setImageViewBitmap(R.id.bg_iv5sml, resizedBitmap);
		v.setImageViewBitmap(R.id.bg_iv6sml, resizedBitmap);
		v.setImageViewBitmap(R.id.bg_iv7sml, resizedBitmap);

	}

	private void setAllVisible() {
		// volume for system
		v.setViewVisibility(R.id.iv1sml, View.VISIBLE);
		// volume for ringer
		v.setViewVisibility(R.id.iv2sml, View.VISIBLE);
		// volume for notification
		v.setViewVisibility(R.id.iv3sml, View.VISIBLE);
		// volume for media
		v.setViewVisibility(R.id.iv4sml, View.VISIBLE);
		// volume for alarm
		v.setViewVisibility(R.id.iv5sml, View.VISIBLE);
		// volume for incall
		v.setViewVisibility(R.id.iv6sml, View.VISIBLE);
		// volume for speakerphone
		v.setViewVisibility(R.id.iv7sml, View.VISIBLE);
	}

	private void autoUpdate() {

		//SYSTEM
		int math = g.doMath(Util.system_volume, Util.MAX_SYSTEM, W);
		// math comes from doMath using the system volume, its maximum and W, and it is reused
		// unchanged for the ringer bar below.
		g.SetHorizontalWidgetSizes(math, v, H, W, foreColor, R.id.iv1sml);
		
		//RINGER, drawn from the system volume
		g.SetRingerForHorizontal(math, v, H, W, foreColor, R.id.iv2sml);
		
		//NOTIFICATION
		math = g.doMath(Util.notification_volume, Util.MAX_NOTIFICATION, W);
		g.SetHorizontalWidgetSizes(math, v, H, W, foreColor, R.id.iv3sml);
		
		//MEDIA
		math = g.doMath(Util.media_volume, Util.MAX_MEDIA, W);
		g.SetHorizontalWidgetSizes(math, v, H, W, foreColor, R.id.iv4sml);
		
		//ALARM
		math = g.doMath(Util.alarm_volume, Util.MAX_ALARM, W);
		g.SetHorizontalWidgetSizes(math, v, H, W, foreColor, R.id.iv5sml);
		
		//INCALL
		math = g.doMath(Util.incall_volume, Util.MAX_INCALL, W);
		g.SetHorizontalWidgetSizes(math, v, H, W, foreColor, R.id.iv6sml);
		
		//SPEAKERPHONE
		math = g.doMath(Util.speakerphone_volume, Util.MAX_INCALL, W);
		g.SetHorizontalWidgetSizes(math, v, H, W, foreColor, R.id.iv7sml);
		
	}
}
