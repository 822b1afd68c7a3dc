/*
 * Answers a version query by broadcasting this package's version code, read through
 * Util.getVersionCode, as the int extra "versionCode" on a fixed reply action; the contents of the
 * incoming intent are ignored.
 */
package com.fenlatec.rice.volume.master.lite.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlatec.rice.volume.master.lite.Util;

public class GetAudioControlPackageVersion extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		Util.log("sending versionCode broadcast");
		final int versionCode = Util.getVersionCode(context);
		Intent returnIntent = new Intent("com.example.dev.audio.control.VERSION_CODE");
		returnIntent.putExtra("versionCode", versionCode);
		context.sendBroadcast(returnIntent);
	}
}
