/*
 * Gathers constants and static helpers shared across the app: preference keys, broadcast action
 * strings, API level thresholds and default colors. It also holds mutable static fields that keep
 * volume levels, maximums and flags in memory for any code that reads or writes them. The helpers
 * read this app's package info, collapse the status bar on older releases, and format and parse
 * clock times according to the device's 12/24-hour setting. They also write values to two private
 * preference files, log under one tag, and check or convert strings and sizes. Every method is
 * static, and none depends on another having been called first.
 */
package com.fenlatec.rice.volume.master.lite;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {
	/**
	 * Tag passed to Log.v by log(), so every message from these helpers appears under the same tag
	 * in logcat.
	 */
	private final static String TAG = "volumeMaster";

	/**
	 * Same string as the preference file name that SavePreference opens, so code using this
	 * constant reaches the same file.
	 */
	public final static String VOLUME_KEY = "key";
	public final static String WIDGET_KEY = "widgetPrefs";

	// preference keys
	public static String VIBRATE_CURRENT_PROFILE = "current_profile";

	public static String VIBRATE_GLOBAL_ONOFF = "_ONOFFKEY";
	public static String VIBRATE_CREATE_PROFILE = "create_profile";
	public final static String USE_CUSTOM_KERNEL_SYSTEM = "useCustomKernelSystem";
	public final static String USE_CUSTOM_KERNEL_RINGER = "useCustomKernelRinger";

	public final static String ACTION_SELECTED_PROFILE = "com.fenlatec.rice.audio.control.SELECTED_PROFILE";
	public final static String ACTION_NEXT_PROFILE = "com.fenlatec.rice.audio.control.NEXT_PROFILE";
	public final static String ACTION_OPEN_SETTINGS_ACCESSIBILITY_STRING = "android.settings.ACCESSIBILITY_SETTINGS";
	public final static String AUDIO_CONTROL_ACCESSIBILITY_SERVICE = "com.fenlatec.rice.volume.master.lite/com.fenlatec.rice.volume.master.lite.vibrate.NotificationAccessibilityService";
	public final static String AUDIO_CONTROL_ACCESSIBILITY_SERVICE_PRE_JB = "com.fenlatec.rice.volume.master.lite/com.fenlatec.rice.volume.master.lite.vibrate.NotificationAccessibilityServicePreJB";
	public static final int NOTIFICATION_ID = 98846;
	public static final int QUICK_PENDING_CODE = 98761;
	public static int BUBBLE_ID = 888;

	public static int RINGER_MODE_SELECTION = 646;

	/**
	 * Shared flags that start false and exist only in memory, so every reader in the process sees
	 * whatever value was last assigned.
	 */
	public static boolean CUSTOM_SERVICE_VOLUME_CHANGED = false;
	public static boolean PHONE_RECEIVER_ACTIVE = false;

	public final static String CAR_DOCK_PROFILE = "carDockDocked";
	public final static String CAR_DOCK_PREFIX = "carDock_";

	public final static String HEADPHONE_PLUGGED_PROFILE_KEY = "headphonePluggedProfile";
	public final static String HEADSET_PREFIX = "headset_";

	public static final String EXCEPTIONS_SAVE_RESTORE_PREFIX = "except_";
	public static boolean EXCEPTIONS_SMS_ACTIVE = false;
	public static boolean EXCEPTIONS_PHONE_VOLUMES_CHANGED = false;
	public static boolean EXCEPTIONS_SMS_VOLUMES_CHANGED = false;
	public static boolean EXCEPTIONS_PHONE_RINGER_RINGTONE_CHANGED = false;
	public static boolean EXCEPTIONS_SMS_NOTIFICATION_RINGTONE_CHANGED = false;

	public final static String SYSTEM_KERNEL_SAVE_RESTORE = "systemKernelCheck_";
	public final static String CUSTOM_RINGER_KERNEL_SAVE_RESTORE = "customRingerKernelCheck_";

	public final static String CUSTOM_RINGER_CB_CHECKED_KEY = "cbCustomRinger";
	public final static String CUSTOM_RINGER_MODE = "customRingerModeKey";
	public final static String CUSTOM_RINGER_VOLUME = "customRingerKey";
	public final static String CUSTOM_RINGER_SKIP_VIBRATE_OR_SILENT = "customRingerSkipVibSilent";
	public final static String CUSTOM_RINGER_TEMP_VOLUME = "customRingerTempVolume";
	public final static String SPEAKERPHONE_VOLUME = "speakerphoneVolume";
	public final static String KEY_SPEAKERPHONE_ONOFF = "speakerphoneOnOff";

	public final static String VIBRATE_WHEN_RINGING = "vibrate_when_ringing";

	public final static String KEY_SYSTEM = "system";
	public final static String KEY_RINGER = "ringer";
	public final static String KEY_NOTIFICATION = "notification";
	public final static String KEY_MEDIA = "media";
	public final static String KEY_ALARM = "alarm";
	public final static String KEY_INCALL = "incall";
	public final static String KEY_CUSTOM_RINGER = "custom_ringer";

	public final static String KEY_SOUND = "flags";
	public final static String KEY_NOTIFICATIONS = "notif_key";

	public final static String KEY_RINGER_MODE = "ringer_mode";
	public final static String KEY_VIBRATE_NOTIFICAITON = "vib_notification";
	public final static String KEY_VIBRATE_RING = "vib_ringer";

	public final static String KEY_VIBRATE = "vib_onoff";
	public final static String KEY_VIBRATE_AMOUNT = "vib_amount";
	
	public final static String KEY_VOICE_TEXT_CB = "voiceTextCheckBox";
	public final static String VOICE_TEXT_PACKAGE_ID = "com.fenlatec.rice.voice.text";

	public final static String WIDGET_MICRO_PREF = "widget_micro_preference";
	public final static String WIDGET_MICRO_LAND_PREF = "widget_micro_land_pref";
	public final static String WIDGET_BACKGROUND_COLOR = "widgetBackgroundColor";
	
	public final static String PROFILE_ONE = "profile_one";
	public final static String PROFILE_TWO = "profile_two";
	public final static String PROFILE_THREE = "profile_three";
	public final static String PROFILE_FOUR = "profile_four";
	public final static String PROFILE_TOGGLE = "profile_toggle";

	/**
	 * Same string as the preference file name that SaveNotificationPreference opens.
	 */
	public final static String NOTIFICATIONS_KEY = "notifications_key";
	public final static String KEY_VIBRATE_AND_RING = "vibrate_and_ring";

	public final static String BUTTON_PREF_WIDGET = "buttonPrefWidget";

	public final static String NOTIFICATION_PROILE_PREFIX = "notification_profle_";

	public final static String NOTIFICATION_PROFILE_ON_OFF = "notificationProfileOnOff";
	public final static String NOTIFICATION_WIDGET_ON_OFF = "notificationWidgetOnOff";
	public final static String NOTIFICATION_SHORTCUT_ON_OFF = "notificationShortcutOnOff";
	public final static String SHOW_HIDE_SYSTEM_VOLUME_IN_SETTINGS = "showHideSystemVolumeInSettings";
	public final static String SHOW_HIDE_SYSTEM_VOLUME = "showHideSystemVolume";

	public final static String KEY_CAR_MODE_ONOFF = "carDockKey";
	public final static String KEY_SPEAKERHONE = "speakerphone";

	public static String ENTER_CAR_MODE = "android.app.action.ENTER_CAR_MODE";
	public static String EXIT_CAR_MODE = "android.app.action.EXIT_CAR_MODE";

	public final static String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	public static final String BROADCAST_KEY = "onoff_broadcast";

	public static final String BROADCAST_REQUEST_PROFILE_LIST = "com.fenlatec.rice.volume.master.REQUEST_AUDIO_CONTROL_PROFILE_LIST";
	public static final String BROADCAST_RETURN_PROFILE_LIST = "com.fenlatec.rice.volume.master.RETURN_AUDIO_CONTROL_PROFILE_LIST";
	public static final String BROADCAST_APPLY_PROFILE = "com.fenlatec.rice.volume.master.APPLY_AUDIO_PROFILE";
	public static final String BROADCAST_RENAMED_PROFILE = "com.fenlatec.rice.volume.master.RENAMED_AUDIO_PROFILE";
	public static final String BROADCAST_PROFILE_DELETED = "com.fenlatec.rice.volume.master.PROFILE_DELETED";
	public static final String BROADCAST_PROFILE_CREATED = "com.fenlatec.rice.volume.master.PROFILE_CREATED";
	public static final String BROADCAST_PROFILE_PICKER = "com.fenlatec.rice.volume.master.REQUEST_PROFILE_PICKER";
	public static final String BROADCAST_TIME_PICKER = "com.fenlatec.rice.volume.master.REQUEST_TIME_PICKER";
	public static final String BROADCAST_UPDATE_WIDGETS = "com.fenlatec.rice.MANUAL_UPDATE";
	public static final String BROADCAST_UPDATE_PROFILE_WIDGETS = "com.fenlatec.rice.MANUAL_PROFILE_UPDATE";
	public static final String BROADCAST_UPDATE_RINGER = "com.fenlatec.rice.Audio.Control.RINGER_UPDATE";
	public static final String BROADCAST_UPDATE_QUICK_VIEW = "com.fenlatec.rice.quick.UPDATE_VIEW";
	public static final String BROADCAST_TOTAL_SILENCE = "com.fenlatec.rice.audio.control.TOTAL_SILENCE";

	public static final String BROADCAST_VOICE_TEXT_ON = "com.fenlatec.rice.voice.text_BROADCAST";

	public final static String BROADCAST_CHARGING_PLUGIN_START_ACTIVITY = "com.fenlatec.rice.charging.plugin.START_ACTIVITY_CHARGING_PLUGIN";
	public final static String BROADCAST_WIFI_PLUGIN_START_ACTIVITY = "com.fenlatec.rice.wifi.plugin.START_ACTIVITY_WIFI_PLUGIN";
	public final static String BROADCAST_NFC_PLUGIN_START_ACTIVITY = "com.fenlatec.rice.nfc.plugin.START_ACTIVITY_NFC_PLUGIN";
	public final static String BROADCAST_LOCATION_PLUGIN_START_ACTIVITY = "com.fenlatec.rice.location.plugin.START_ACTIVITY_LOCATION_PLUGIN";
	public static final String BUBBLE_REMOVE_CHARGING_BUTTON = "removeChargingButton";
	public static final String BUBBLE_REMOVE_WIFI_BUTTON = "removeWifiButton";
	public static final String BUBBLE_REMOVE_NFC_BUTTON = "removeNFCButton";
	public static final String BUBBLE_REMOVE_LOCATION_BUTTON = "removeLocationButton";

	/**
	 * API levels compared against getSDKVersion(): CloseNotificationBar acts only below JB1 (17),
	 * and VibrateSettings closes itself at ICS (14) or above.
	 */
	public static int JB1 = 17;
	public static int JB = 16;
	public static int ICS = 14;
	public static int ICS_MR1 = 15;
	public static int GB = 9;
	public static int GB_MR1 = 10;

	public final static int FORECOLOR = Color.WHITE;
	public final static String COLOR_KEY_PROFILE = "colorKeyProfile";
	public final static String COLOR_KEY_FORE = "colorKey";
	public final static String COLOR_KEY_BACK = "colorKeyBack";
	public final static String COLOR_KEY_DIVIDER = "colorKeyDivider";
	public final static int BACKCOLOR = Color.parseColor("#4f4f4f");

	/**
	 * These start at 0 and live only in static memory for the life of the process; nothing in this
	 * class saves them to preferences, so they are empty again after the process restarts.
	 */
	public static int MAX_SYSTEM = 0;
	public static int MAX_RINGER = 0;
	public static int MAX_NOTIFICATION = 0;
	public static int MAX_MEDIA = 0;
	public static int MAX_ALARM = 0;
	public static int MAX_INCALL = 0;

	public static int system_volume = 0;
	public static int ringer_volume = 0;
	public static int notification_volume = 0;
	public static int media_volume = 0;
	public static int alarm_volume = 0;
	public static int incall_volume = 0;
	public static int speakerphone_volume = 0;

	public static int ringerSetting = 0;
	public static int vibrateRinger = 0;
	public static int vibrateNotification = 0;

	public static int custom_ringer_volume = 0;

	public static String NOTIFICATION_RINGTONE = "";
	public static String RINGER_RINGTONE = "";

	public static final String SYSTEM_V = "_system_TEMP";
	public static final String RINGER_V = "_ringer_TEMP";
	public static final String RINGER_VIBRATE_S = "_vib_ringer_TEMP";
	public static final String RINGER_S = "_ringer_mode_TEMP";
	public static final String NOTIFICATION_V = "_notifications_TEMP";
	public static final String NOTIFICATION_VIBRATE_S = "_vib_notifications_TEMP";
	public static final String MEDIA_V = "_media_TEMP";
	public static final String ALARM_V = "_alarm_TEMP";
	public static final String INCALL_V = "_incall_TEMP";
	public static final String SPEAKERPHONE_V = "_speakerphone_TEMP";
	public static final String CUSTOM_RINGER_V = "_customRinger_TEMP";

	/**
	 * Returns the running device's API level; the comparisons against JB1 and ICS go through this
	 * method.
	 */
	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Looks up this app's own package; if the lookup throws NameNotFoundException, the stack trace
	 * is printed and "UNAVAILABLE" is returned instead.
	 */
	public static String getAppVersion(Context context) {
		String versionName = null;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = "UNAVAILABLE";
		}
		return versionName;

	}

	/**
	 * Returns the app's versionCode, or the initial 0 when the package lookup throws
	 * NameNotFoundException.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Collapses the notification shade only when the API level is below 17; on level 17 and up the
	 * method does nothing. Any failure in the class lookup or the reflective call is caught and
	 * logged, so callers never see an exception from it.
	 */
	public static void CloseNotificationBar(Context c) {
		if (Util.getSDKVersion() < JB1) {
			try {
				// StatusBarManager is hidden, so collapse it through reflection
				Object statusBarService = c.getSystemService("statusbar");
				Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
				Method callMethod = statusbarManager.getMethod("collapse");

				callMethod.invoke(statusBarService);
			} catch (Exception ex) {
				log("exception closing statusbar");
			}
		}
	}

	/**
	 * Follows the device clock setting. A Date at 15:05 gives "15:05" with 24-hour time, and
	 * "03:05" plus an AM/PM marker from the default locale with 12-hour time.
	 */
	public static String formatDate(Date today, Context context) {
		boolean time_format = Is24HourFormat(context);

		String result = "";
		SimpleDateFormat sdf;
		if (time_format) {
			sdf = new SimpleDateFormat("HH:mm");
			result = sdf.format(today);
		} else {
			sdf = new SimpleDateFormat("hh:mm a");
			result = sdf.format(today);
		}
		return result;
	}

	/**
	 * Parses a 12-hour string such as "03:05 PM" into a Date holding 15:05; the date fields absent
	 * from the pattern take SimpleDateFormat's defaults. It logs and returns null when the text
	 * does not match, so callers must check for null.
	 */
	public static Date formatTo24Hour(String calendarDate, Context context) {
		SimpleDateFormat parseFormat = new SimpleDateFormat("hh:mm a");
		Date date = null;
		try {
			date = parseFormat.parse(calendarDate);
		} catch (ParseException e) {
			log("error formating 12 to 24 hour time " + e);
		}
		return date;
	}

	/**
	 * Parses a 24-hour string such as "15:05" with the HH:mm pattern and, like formatTo24Hour,
	 * returns null after logging a ParseException.
	 */
	public static Date formatTo12Hour(String calendarDate, Context context) {
		SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm");
		Date date = null;
		try {
			date = displayFormat.parse(calendarDate);
		} catch (ParseException e) {
			log("error formating 24 to 12 hour time " + e);
		}
		return date;
	}

	/**
	 * Returns only the hour, with no AM/PM marker: 15:05 becomes "15" in 24-hour mode and "03" in
	 * 12-hour mode.
	 */
	public static String formatHour(Date today, Context context) {
		boolean time_format = Is24HourFormat(context);
		String result = "";
		SimpleDateFormat sdf;
		if (time_format) {
			sdf = new SimpleDateFormat("HH");
			result = sdf.format(today);
		} else {
			sdf = new SimpleDateFormat("hh");
			result = sdf.format(today);
		}
		return result;
	}

	/**
	 * Both branches use "mm", so the result is always the two-digit minute, for example "05",
	 * whatever the clock setting.
	 */
	public static String formatMinutes(Date today, Context context) {
		boolean time_format = Is24HourFormat(context);
		String result = "";
		SimpleDateFormat sdf;
		if (time_format) {
			sdf = new SimpleDateFormat("mm");
			result = sdf.format(today);
		} else {
			sdf = new SimpleDateFormat("mm");
			result = sdf.format(today);
		}

		return result;
	}

	/**
	 * Reads the system TIME_12_24 setting. Only the exact value "24", or no value at all (null),
	 * yields true, so "12" yields false.
	 */
	public static boolean Is24HourFormat(Context context) {
		boolean time_format = true;
		String value = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);

		if (value != null) {
			time_format = value.equals("24");
		}

		return time_format;
	}

	/**
	 * Writes to the private preference file named "key" and calls commit, which writes
	 * synchronously, so the value is stored before the method returns. The int, boolean and String
	 * overloads differ only in the put call.
	 */
	public static void SavePreference(Context context, String key, int value) {
		SharedPreferences.Editor editor;
		SharedPreferences mPrefs = context.getSharedPreferences("key", Context.MODE_PRIVATE);

		editor = mPrefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void SavePreference(Context context, String key, boolean value) {
		SharedPreferences.Editor editor;
		SharedPreferences mPrefs = context.getSharedPreferences("key", Context.MODE_PRIVATE);

		editor = mPrefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void SavePreference(Context context, String key, String value) {
		SharedPreferences.Editor editor;
		SharedPreferences mPrefs = context.getSharedPreferences("key", Context.MODE_PRIVATE);

		editor = mPrefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Same pattern as SavePreference, but it targets the separate "notifications_key" file, so
	 * keys here never collide with those in the "key" file.
	 */
	public static void SaveNotificationPreference(Context context, String key, String value) {
		SharedPreferences.Editor editor;
		SharedPreferences mPrefs = context.getSharedPreferences("notifications_key", Context.MODE_PRIVATE);

		editor = mPrefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void SaveNotificationPreference(Context context, String key, boolean value) {
		SharedPreferences.Editor editor;
		SharedPreferences mPrefs = context.getSharedPreferences("notifications_key", Context.MODE_PRIVATE);

		editor = mPrefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Logs at verbose level under TAG.
	 */
	public static void log(String s) {
		Log.v(TAG, s);
	}

	// valid string method
	public static boolean validString(String str) {
		// False for null and for the empty string; any other string counts as valid, including one
		// made only of spaces.
		boolean result = false;
		if (str != null) {
			if (str.length() > 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Removes every non-digit character, so "a1-b2" gives "12". Null or empty input returns ""
	 * without running the regex, and any exception also yields "".
	 */
	public static String replaceNonNums(String str) {
		String result = "";
		try {
			if (validString(str)) {
				result = str.replaceAll("[^\\d]", "");
			}
		} catch (Exception e) {
			result = "";
			log("exception replacNonNums in Util " + e);
		}
		return result;
	}

	/**
	 * Multiplies input by the display density and adds 0.5 before the int cast, which rounds to
	 * the nearest whole pixel: with density 1.5 and input 7, 10.5 + 0.5 = 11.
	 */
	public static int ConvertToDp(Context context, int input) {
		final float scale = context.getResources().getDisplayMetrics().density;
		int pixels = (int) ((input * scale) + 0.5f);
		return pixels;
	}

	/**
	 * A successful getPackageInfo call counts as installed, and NameNotFoundException counts as
	 * not installed; no other exception is caught here.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		boolean installed = false;
		try {
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
}
