/*
 * Static helpers for the vibrate feature. One checks in secure settings whether either vibrate
 * accessibility service is enabled. The other turns a stored pattern string into the long array
 * the vibrator takes.
 */
package com.fenlatec.rice.volume.master.lite.vibrate;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.fenlatec.rice.volume.master.lite.Util;

public class NotificationServiceHelper {

    public static boolean isServiceActive(Context context) {
    	int accessibilityEnabled = 0;
    	try {
            // If the setting is missing, the exception is logged and the value stays 0, so the
            // method returns false.
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
        	Util.log("settings not found: " + e);
        }
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
                ':');
		if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                splitter.setString(settingValue);
                while (splitter.hasNext()) {
                    String accessabilityService = splitter.next();
        			// The enabled list holds colon-separated component names; a match on either
        			// service's name, ignoring case, counts as active.
        			if (accessabilityService.equalsIgnoreCase("com.fenlatec.rice.volume.master.lite/com.fenlatec.rice.volume.master.lite.vibrate.NotificationAccessibilityService") || accessabilityService.equalsIgnoreCase("com.fenlatec.rice.volume.master.lite/com.fenlatec.rice.volume.master.lite.vibrate.NotificationAccessibilityServicePreJB")) {
                		return true;
                    }
                }
            }
        }
        return false;
    }
    
	public static long[] parseVibrate(String pattern) {
		long[] list = null;
		// Null or empty input returns null; for example "0,200,100,300" gives {0, 200, 100, 300},
		// and any part that isn't a plain long makes Long.parseLong throw NumberFormatException.
		if(pattern != null && pattern.length() >= 1){
			String delims = "[,]";
			String[] results = pattern.split(delims);
			list = new long[results.length];

			int count = 0;
			for(String num : results){
				list[count] = Long.parseLong(num);
				count++;
			}
		}
		return list;
	}
}
