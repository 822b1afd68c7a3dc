/*
 * Serves two launcher roles from one activity. Started with ACTION_CREATE_SHORTCUT, it returns a
 * shortcut that points back at itself. Started from that shortcut, it vibrates, opens
 * LoadProfileFromOther for a result and loads the returned profile through VolumeManager. The
 * shortcut intent carries no action, so a tap on it always takes the second branch of onCreate.
 */
package com.fenlatec.rice.volume.master.lite.shortcuts;

import android.app.Activity;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Vibrator;

import com.fenlatec.rice.volume.master.lite.LoadProfileFromOther;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.VolumeManager;

public class AllProfilesShortcuts extends Activity {

	/**
	 * Request code for the LoadProfileFromOther call; onActivityResult compares the returned
	 * result code against this same value.
	 */
	static int PROFILE_OTHER = 541;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String action = intent.getAction();
        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
            setupShortcut();
        } else {    
            Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
            vib.vibrate(getResources().getInteger(R.integer.vibrate_shortcut));	
            
        	Intent i = new Intent(this, LoadProfileFromOther.class);
        	// These extras tell LoadProfileFromOther that it was opened from a shortcut; this
        	// activity stays open until onActivityResult finishes it.
        	i.putExtra("callingFromWidget", "widget");
        	i.putExtra("fromShortcut", true);    	
        	startActivityForResult(i, PROFILE_OTHER);		

        }		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	private void setupShortcut() {
		
		ShortcutIconResource icon = ShortcutIconResource.fromContext(this, R.drawable.audio_shortcut);	
		Intent launchIntent = new Intent();
		launchIntent.setClassName(AllProfilesShortcuts.this, this.getClass().getName());
		// The shortcut opens this activity without a transition animation.
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		Intent shortcutIntent = new Intent();
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.common_profiles));
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		setResult(RESULT_OK, shortcutIntent);		
		finish();		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A profile is loaded only when the returned result code equals PROFILE_OTHER, with its
		// name in the 'profile' extra; any other result, including a cancel, just finishes.
		if (resultCode == PROFILE_OTHER) {
			String profile = data.getStringExtra("profile");    	
			VolumeManager vm = new VolumeManager(getApplicationContext());
			vm.loadProfile(profile, "AllProfilesShortcuts");
		}	
		finish();
	}		
}
