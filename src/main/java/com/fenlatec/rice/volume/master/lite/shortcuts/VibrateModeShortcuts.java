/*
 * Serves as a create-shortcut target and as the vibrate shortcut's entry point. On ICS and later
 * it first requires the notification service reported by NotificationServiceHelper to be active.
 * If the service is not active, it opens accessibility settings, shows a toast and stops, even for
 * a shortcut request. Otherwise a create-shortcut request gets a shortcut back to this class, and
 * a normal launch buzzes once. It then opens VibrateCustom on ICS and later, or VibrateSettings
 * below that.
 */
package com.fenlatec.rice.volume.master.lite.shortcuts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;

import com.fenlatec.rice.volume.master.lite.CustomToast;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VibrateSettings;
import com.fenlatec.rice.volume.master.lite.vibrate.NotificationServiceHelper;
import com.fenlatec.rice.volume.master.lite.vibrate.VibrateCustom;

public class VibrateModeShortcuts extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String action = intent.getAction();
		
		if (Util.getSDKVersion() >= Util.ICS && !NotificationServiceHelper.isServiceActive(getApplicationContext())) {
			//not active, open accessibility settings to make it so
			Intent i = new Intent();
	    	i.setAction( "android.settings.ACCESSIBILITY_SETTINGS" );
	    	startActivity( i );
	    	// finish only marks the activity to close, so this context and its layout inflater
	    	// still work for the toast shown just after.
	    	finish();
	    	
	    	new CustomToast(getString(R.string.vibrate_service_required), this, getLayoutInflater(), Color.GRAY, true);
	    	return;
		}
		
		if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
			setupShortcut();
		}
		else {
			Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
	  		vib.vibrate(getResources().getInteger(R.integer.vibrate_shortcut));
			
	  		if (Util.getSDKVersion() >= Util.ICS) {
				Intent i = new Intent(this, VibrateCustom.class);
				startActivity(i);
				finish();
			}
			else {
				Intent i = new Intent(this, VibrateSettings.class);
				startActivity(i);
				finish();
			}
		}
		
		
	}
	
	private void setupShortcut() {
		Intent.ShortcutIconResource icon = 
				Intent.ShortcutIconResource.fromContext(
						this, R.drawable.audio_shortcut);

		Intent launchIntent = new Intent();
	    // No action is set, so launches from the shortcut skip the create-shortcut branch and
	    // reach the vibrate screen.
	    launchIntent.setClassName(this, getClass().getName());

		Intent shortcutIntent = new Intent();
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.common_vibrate));
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		setResult(RESULT_OK, shortcutIntent);
		finish();
	}
}
