/*
 * Accepts broadcasts and does nothing; onReceive has an empty body.
 */
package com.fenlatec.rice.volume.master.lite.exceptions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NewPhoneReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
	}
}
