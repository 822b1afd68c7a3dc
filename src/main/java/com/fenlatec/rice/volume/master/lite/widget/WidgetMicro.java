/*
 * Subclasses choose their drawing service by overriding serviceClass. Everything else, including
 * which instances a refresh covers, follows getClass.
 */
package com.fenlatec.rice.volume.master.lite.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenlatec.rice.volume.master.lite.Util;

/**
 * Provider of the micro widget. WidgetServiceMicro draws each instance, on a normal update and on
 * the widget refresh broadcast.
 */
public class WidgetMicro extends AppWidgetProvider {

	protected Class<?> serviceClass() {
		return WidgetServiceMicro.class;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Starts one service per instance, each carrying its id; an empty id array starts nothing.
		for (int appWidgetId : appWidgetIds) {
			Intent i = new Intent(context, serviceClass());
			i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			context.startService(i);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Util.BROADCAST_UPDATE_WIDGETS.equals(intent.getAction())) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// getClass gives the runtime provider, so the land subclass refreshes only its own
			// instances, with its own service.
			onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass())));
		} else {
			// Other actions, including the system's update, go to the base provider, which calls
			// onUpdate.
			super.onReceive(context, intent);
		}
	}
}
