/*
 * Starts TotalSilenceIntentService and finishes at once, so a shortcut tap runs the silencing work
 * without showing a screen.
 */
package com.fenlatec.rice.volume.master.lite.shortcuts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class TotalSilenceStartupActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		startService(new Intent(this, TotalSilenceIntentService.class));
		finish();
	}

}
