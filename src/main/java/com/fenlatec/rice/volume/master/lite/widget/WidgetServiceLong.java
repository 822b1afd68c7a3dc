/*
 * Has no behaviour of its own: onBind returns null, so no client can bind to it.
 */
package com.fenlatec.rice.volume.master.lite.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Named only by GeneralWidgetClass.CancelAllPendingIntents, which cancels its old refresh alarm.
 */
public class WidgetServiceLong extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
