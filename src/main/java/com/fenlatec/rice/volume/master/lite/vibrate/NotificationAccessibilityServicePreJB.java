/*
 * Gives the same notification-driven vibration as the other accessibility service, as a second
 * component that isServiceActive also accepts. On each notification state change it rereads the
 * current profile and that profile's switch. If the switch is on, it finds the posting package's
 * row for the profile and vibrates once with its pattern. Preferences are read before the try
 * block here, so only the database lookup and the vibration have their exceptions caught and
 * logged.
 */
package com.fenlatec.rice.volume.master.lite.vibrate;

import android.accessibilityservice.AccessibilityService;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Vibrator;
import android.view.accessibility.AccessibilityEvent;

import com.fenlatec.rice.volume.master.lite.DBAdapter;
import com.fenlatec.rice.volume.master.lite.Util;

public class NotificationAccessibilityServicePreJB extends AccessibilityService{
	
	String _profile = "";
	boolean _isOnOff = true;
	
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if(event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED){
			LoadPreferences();
			
			try{
				if(_isOnOff){
					String pattern = "";
					boolean onOff = false;
					DBAdapter db = new DBAdapter(getApplicationContext());
					db.open();
					// A missing row, or a stored switch other than "true", leaves onOff false, so
					// nothing vibrates.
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
				Util.log("error with accessibility event: " + e);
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
		v.vibrate(arr, -1);
	}
	
	public void LoadPreferences() {
		SharedPreferences sp = getSharedPreferences("key",MODE_PRIVATE);
		 _profile = sp.getString(Util.VIBRATE_CURRENT_PROFILE, "");
		 // The key joins the profile name and the global on/off key, so each profile has its own
		 // switch; an unsaved one counts as on.
		 _isOnOff = sp.getBoolean(_profile + Util.VIBRATE_GLOBAL_ONOFF, true);
    }
}
