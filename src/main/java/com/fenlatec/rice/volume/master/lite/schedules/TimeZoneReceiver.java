/*
 * On any broadcast, logs the event and starts the RestorePendingIntents service with the
 * receiver's context, without checking the intent's action.
 */
package com.fenlatec.rice.volume.master.lite.schedules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlatec.rice.volume.master.lite.Util;

// Restores the scheduled alarms when a broadcast arrives
public class TimeZoneReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Util.log("TimeZoneReceiver onReceive");
    context.startService(new Intent(context, RestorePendingIntents.class));
  }
  
}
