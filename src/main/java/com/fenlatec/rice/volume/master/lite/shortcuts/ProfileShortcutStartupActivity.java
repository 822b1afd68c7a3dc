/*
 * Loads a named profile when launched with a 'profileName' extra, then confirms with a vibration
 * and a toast if that profile exists. It finishes without showing a screen.
 */
package com.fenlatec.rice.volume.master.lite.shortcuts;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;

import com.fenlatec.rice.volume.master.lite.CustomToast;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.VolumeManager;

public class ProfileShortcutStartupActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {            
			// When any extras are present, 'profileName' must be among them, because its value is
			// turned into a string with toString().
			String profile = extras.get("profileName").toString(); 
			VolumeManager vm = new VolumeManager(getApplicationContext());
			vm.loadProfile(profile, "ProfilesShortcuts");
			
			if (vm.DoesProfileExist(profile)) {
			
				Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
				vib.vibrate(getResources().getInteger(R.integer.vibrate_shortcut));	
				
			    new CustomToast(profile + " " + getString(R.string.common_load_successful), this, getLayoutInflater(), Color.GRAY, false);
	    	}
		}
		finish();
	}
}
