/*
 * Starts BootIntentService for any broadcast it receives without checking the action, so all
 * restoration work happens in that service.
 */
package com.fenlatec.rice.volume.master.lite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, BootIntentService.class);
        context.startService(serviceIntent);
    }
}
