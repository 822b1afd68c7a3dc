/*
 * Turns every settings change into a forced widget refresh; onChange runs on the thread of the
 * Handler given to the constructor.
 */
package com.fenlatec.rice.volume.master.lite;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.fenlatec.rice.volume.master.lite.widget.UpdateWidgets;

/**
 * Registered on the system settings. A change there (a volume changed outside the app, for one)
 * refreshes the widgets, whose refresh broadcast also updates an open main screen.
 */
public class SettingsContentObserver extends ContentObserver {
	Context context;

	public SettingsContentObserver(Handler handler, Context context) {
		super(handler);
		this.context = context;
	}

	/**
	 * Returning false asks not to be told of changes this observer itself reports.
	 */
	@Override
	public boolean deliverSelfNotifications() {
		return false;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		UpdateWidgets.getInstance(context).forceUpdate();
	}
}
