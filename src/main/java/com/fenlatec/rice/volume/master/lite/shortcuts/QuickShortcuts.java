/*
 * Supplies a launcher shortcut to QuickSchedule. On ACTION_CREATE_SHORTCUT it returns the
 * shortcut's name, icon and launch intent; on any other start it vibrates, opens QuickSchedule and
 * finishes.
 */
package com.fenlatec.rice.volume.master.lite.shortcuts;

import android.app.Activity;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.os.Bundle;
import android.os.Vibrator;

import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.quick.QuickSchedule;

public class QuickShortcuts extends Activity {	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String action = intent.getAction();
        // Only the launcher's create request carries this action; the saved shortcut relaunches
        // this class without one.
        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
            setupShortcut();
        } else {    
            Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
            // The vibration length, in milliseconds, comes from the vibrate_shortcut resource.
            vib.vibrate(getResources().getInteger(R.integer.vibrate_shortcut));	
            
        	Intent i = new Intent(this, QuickSchedule.class);
    		startActivity(i);
    	    finish();
        }
	}
	
	private void setupShortcut() {
		
		ShortcutIconResource icon = ShortcutIconResource.fromContext(this, R.drawable.audio_shortcut);	
		Intent launchIntent = new Intent();
		launchIntent.setClassName(QuickShortcuts.this, this.getClass().getName());
		Intent shortcutIntent = new Intent();
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.common_quick));
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		// The launcher adds the shortcut from a RESULT_OK result that carries these extras.
		setResult(RESULT_OK, shortcutIntent);		
		finish();		
		
	}
}
