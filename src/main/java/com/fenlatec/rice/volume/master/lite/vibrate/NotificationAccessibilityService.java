/*
 * Plays a per-app vibration pattern when an app posts a notification. Each notification state
 * change event rereads the current profile and that profile's switch from preferences. If the
 * switch is on, it looks up the row for the event's package under that profile and vibrates once
 * with the row's pattern. The database is opened and closed within each event, and any exception
 * in this path is logged rather than thrown.
 */
package com.fenlatec.rice.volume.master.lite.vibrate;

import android.accessibilityservice.AccessibilityService;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Vibrator;
import android.view.accessibility.AccessibilityEvent;

import com.fenlatec.rice.volume.master.lite.DBAdapter;
import com.fenlatec.rice.volume.master.lite.Util;

public class NotificationAccessibilityService extends AccessibilityService{
	
	String _profile = "";
	boolean _isOnOff = true;
	
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if(event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED){
		try{
			LoadPreferences();
			if(_isOnOff){
				String pattern = "";
				boolean onOff = false;
				DBAdapter db = new DBAdapter(getApplicationContext());
				db.open();
				// Column 3 holds the comma-separated pattern and column 4 the switch as text; with
				// no row, onOff stays false and nothing vibrates.
				Cursor c = db.getVibrateWithProfileAndPackage(event.getPackageName().toString(), _profile);
				if(c != null && c.moveToFirst()){
					pattern = c.getString(3);
					onOff = Boolean.parseBoolean(c.getString(4));
				}
				if(c != null)
					c.close();
				db.close();
				if(onOff){
					long[] arr = NotificationServiceHelper.parseVibrate(pattern);
					makeVibrate(arr);
				}
			}
		}catch (Exception e){
			Util.log("onaccessibility event: " + e);
		}
		}
	}

	@Override
	public void onInterrupt() {
	}
	
	@Override
	public void onServiceConnected() {
	}
	
	private void makeVibrate(long[] arr){
		Vibrator v = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
		// A repeat index of -1 plays the pattern once instead of looping it.
		v.vibrate(arr, -1);
	}
	
	public void LoadPreferences() {
		SharedPreferences sp = getSharedPreferences("key",MODE_PRIVATE);
		 _profile = sp.getString(Util.VIBRATE_CURRENT_PROFILE, "");
		 // The switch key is the profile name followed by the global on/off key, and it defaults
		 // to true when never saved.
		 _isOnOff = sp.getBoolean(_profile + Util.VIBRATE_GLOBAL_ONOFF, true);
    }
}
