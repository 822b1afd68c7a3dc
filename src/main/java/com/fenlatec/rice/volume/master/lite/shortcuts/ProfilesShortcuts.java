/*
 * Creates per-profile launcher shortcuts and runs them. On ACTION_CREATE_SHORTCUT it opens
 * LoadProfileFromOther for a result, and onActivityResult passes the chosen name to setupShortcut,
 * which returns a shortcut whose launch intent carries that name as 'profileName'. Tapping the
 * shortcut starts this class without an action, so onCreate loads the profile, vibrates and shows
 * a toast if the profile exists, then finishes.
 */
package com.fenlatec.rice.volume.master.lite.shortcuts;

import android.app.Activity;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;

import com.fenlatec.rice.volume.master.lite.CustomToast;
import com.fenlatec.rice.volume.master.lite.LoadProfileFromOther;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.VolumeManager;

public class ProfilesShortcuts extends Activity {

	/**
	 * Request code for the profile picker that is started while a shortcut is being created.
	 */
	static int PROFILE_OTHER = 541;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String action = intent.getAction();
        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
        	Intent i = new Intent(getApplicationContext(), LoadProfileFromOther.class);
        	startActivityForResult(i, PROFILE_OTHER);            
        } else {    
            Bundle extras = intent.getExtras();
    		if (extras != null) {            
    			String profile = extras.get("profileName").toString(); 
    			VolumeManager vm = new VolumeManager(getApplicationContext());
    			vm.loadProfile(profile, "ProfilesShortcuts");
    			
    			// Feedback is given only for a profile that VolumeManager reports as existing;
    			// loadProfile has already been called either way.
    			if (vm.DoesProfileExist(profile)) {
    			
    				Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
    				vib.vibrate(getResources().getInteger(R.integer.vibrate_shortcut));	
    				
    			    new CustomToast(profile + " " + getString(R.string.common_load_successful), this, getLayoutInflater(), Color.GRAY, false);
        			
            	}
    		}
    		// Finishes here; the create branch finishes instead in setupShortcut or
    		// onActivityResult.
    		finish();
        }		
	}
	
	private void setupShortcut(String profile) {
		
		ShortcutIconResource icon = ShortcutIconResource.fromContext(this, R.drawable.audio_shortcut);	
		Intent launchIntent = new Intent();
		launchIntent.setClassName(ProfilesShortcuts.this, this.getClass().getName());
		// This name is read back in onCreate when the shortcut is tapped, and it also becomes the
		// shortcut label.
		launchIntent.putExtra("profileName", profile);
		Intent shortcutIntent = new Intent();
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, profile);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		setResult(RESULT_OK, shortcutIntent);		
		finish();		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK builds a shortcut, and setupShortcut then finishes; a cancel finishes
		// with no shortcut.
		if (resultCode == RESULT_OK) {
			String profile = data.getStringExtra("profile");    	
			setupShortcut(profile);
		}
		else
			finish();
	}		
}
