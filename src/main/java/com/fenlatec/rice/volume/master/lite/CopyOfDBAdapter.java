/*
 * Stores audio profiles, their schedules, contact exceptions, quick profile switches and per-app
 * vibrate setups in five tables of one SQLite database, and offers insert, update, delete and
 * query methods over them. A caller constructs the adapter, calls open() to get the writable
 * database kept in db, uses the other methods, then calls close(); until open() runs, db is null.
 * Rows are picked either by exact profile name or by the _id key, with a few bulk updates that
 * touch whole tables. The text profile name links rows across tables, so RenameProfile and
 * deleteProfile visit all five tables and the notification preference slots, broadcasting the
 * change before touching any table. The nested DatabaseHelper creates the tables on first use and
 * adds columns when it finds an older schema version.
 */
package com.fenlatec.rice.volume.master.lite;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenlatec.rice.volume.master.lite.notifications.NotificationProfiles;

import java.util.Calendar;

public class CopyOfDBAdapter {

	/**
	 * Row key column used by all five tables; insert returns -1 on failure and a positive row id
	 * otherwise, which is why the insert methods treat any result above 0 as success.
	 */
	private static final String KEY_ROWID = "_id";
	private static final String KEY_PROFILE = "profileName";
	private static final String KEY_SYSTEM = "systemVolume";
	private static final String KEY_RINGERVOLUME = "ringerVolume";
	private static final String KEY_NOTIFVOLUME = "notifVolume";
	private static final String KEY_MEDIA = "media";
	private static final String KEY_ALARM = "alarm";
	private static final String KEY_INCALL = "inCall";
	private static final String KEY_SPEAKERPHONE = "speakerphone";
	private static final String KEY_RINGERMODE = "ringerMode";
	private static final String KEY_RINGERVIBRATE = "ringerVibrate";
	private static final String KEY_NOTIFVIBRATE = "notifVibrate";
	private static final String KEY_SUNDAY = "daySunday";
	private static final String KEY_MONDAY = "dayMonday";
	private static final String KEY_TUESDAY = "dayTuesday";
	private static final String KEY_WEDNESDAY = "dayWednesday";
	private static final String KEY_THRUSDAY = "dayThursday";
	private static final String KEY_FRIDAY = "dayFriday";
	private static final String KEY_SATURDAY = "daySaturday";
	private static final String KEY_HOUR = "timeHour";
	private static final String KEY_MINUTE = "timeMinute";
	/**
	 * In schedules this column works as the active flag: setAllActiveSchedulesOff turns 'true'
	 * into 'false'. insertProfile fills it with an empty string in profiles.
	 */
	private static final String KEY_CXBX = "cxbx";
	private static final String KEY_CUSTOM_RINGER_VOLUME = "customRingerVolume";
	private static final String KEY_NOTIFICATION_RINGTONE = "notificationRingtone";
	private static final String KEY_RINGER_RINGTONE = "ringerRingtone";
	private static final String KEY_PROFILE_ICON = "profileIcon";
	/**
	 * Per-profile value that only updateVoiceText, getVoiceTextPreference and getProfile read or
	 * write; insertProfile leaves it null.
	 */
	private static final String KEY_VOICE_TEXT = "voiceText";
	private static final String DATABASE_TABLE = "profiles";
	private static final String SCHEDULES_TABLE = "schedules";
	/**
	 * The day, hour, minute and cxbx columns repeat those of schedules, and several are declared
	 * not null, so every insert has to supply them. Columns that onUpgrade adds for versions 2 to
	 * 5 already appear here, so a fresh database matches an upgraded one.
	 */
	private static final String DATABASE_CREATE = "create table profiles (_id integer primary key autoincrement, " +
		"profileName text not null, systemVolume text not null, ringerVolume text null, " +
		"notifVolume text not null, media text not null, alarm text null, inCall text not null, " +
		"speakerphone text not null, ringerMode text null, ringerVibrate text null, " +
		"notifVibrate text null, daySunday text not null, dayMonday text null, dayTuesday text not null, " +
		"dayWednesday text not null, dayThursday text null, dayFriday text not null, daySaturday text not null, " +
		"timeHour text not null, timeMinute text not null, cxbx text null, customRingerVolume text not null, " +
		"notificationRingtone text null, ringerRingtone text null, profileIcon text null, voiceText text null);";
	
	/**
	 * One row per scheduled profile switch; its _id is the key taken by getScheduleByKey,
	 * updateSchedule, updateActiveSchedule and deleteScheduleByKey.
	 */
	private static final String SCHEDULES_TABLE_CREATE = "create table schedules (_id integer primary key autoincrement, " +
		"profileName text not null, daySunday text not null, dayMonday text null, dayTuesday text not null, " +
		"dayWednesday text not null, dayThursday text null, dayFriday text not null, daySaturday text not null, " +
		"timeHour text not null, timeMinute text not null, cxbx text null);";
	
	
	//Exceptions
	private static final String KEY_ONOFF = "_onoff";
	/**
	 * Column names of newExceptionsTable. Flags, hours and minutes are all stored as text;
	 * setAllActiveNewExceptionsOff compares _onoff with the literal 'true'.
	 */
	private static final String KEY_PHONE_ONOFF = "phoneOnOff";
	private static final String KEY_SMS_ONOFF = "smsOnOff";
	private static final String KEY_PROFILE_NAME = "profile";
	private static final String KEY_RINGTONE_NOTIFICATION = "ringtoneNotification";
	private static final String KEY_RINGTONE_RINGER = "ringtoneRinger";
	private static final String KEY_CONTACT_NAME = "contactName";
	private static final String KEY_PHONE_NUMBER = "phoneNumber";
	private static final String KEY_START_HOUR = "startHour";
	private static final String KEY_START_MINUTE = "startMinute";
	private static final String KEY_END_HOUR = "endHour";
	private static final String KEY_END_MINUTE = "endMinute";
	private static final String KEY_DAY_MON = "dayMon";
	private static final String KEY_DAY_TUE = "dayTue";
	private static final String KEY_DAY_WED = "dayWed";
	private static final String KEY_DAY_THU = "dayThu";
	private static final String KEY_DAY_FRI = "dayFri";
	private static final String KEY_DAY_SAT = "daySat";
	private static final String KEY_DAY_SUN = "daySun";
	private static final String KEY_GLOBAL_ONOFF = "globalOnOff";
	private static final String KEY_CONTACT_PHOTO = "contactPhoto";
	private static final String KEY_GROUP_ID = "groupID";
	private static final String KEY_GROUP_NAME = "groupName";
	private static final String KEY_USE_DEFAULT_VOLUME = "_useDefaultVolume";
	private static final String NEW_EXCEPTIONS_TABLE = "newExceptionsTable";
	/**
	 * Holds the same column name as KEY_PROFILE_NAME; the methods below filter the exceptions
	 * table through KEY_PROFILE_NAME.
	 */
	private static final String KEY_NEW_EXCEPTIONS_PROFILE = "profile";
	/**
	 * Six columns are not null (_onoff, phoneOnOff, smsOnOff, profile, globalOnOff,
	 * _useDefaultVolume), so an insert that gives any of them null fails; contact, time, day and
	 * group fields may be null.
	 */
	private static final String NEW_EXCEPTIONS_TABLE_CREATE = "create table newExceptionsTable (_id integer primary key autoincrement, " +
		"_onoff text not null, phoneOnOff text not null, smsOnOff text not null, profile text not null, " +
		"ringtoneNotification text null, ringtoneRinger text null, contactName text null, phoneNumber text null, " +
		"startHour text null, startMinute text null, endHour text null, endMinute text null, " +
		"dayMon text null, dayTue text null, dayWed text null, dayThu text null, dayFri text null, " +
		"daySat text null, daySun text null, globalOnOff text not null, contactPhoto text null, " +
		"groupID text null, groupName text null, _useDefaultVolume text not null);";
	
	//Quick Volumes
	private static final String QUICK_START_PROFILE = "qStartProfile";
	/**
	 * Each newQuickTable row names a start profile and an end profile, so renaming or deleting a
	 * profile has to handle both columns.
	 */
	private static final String QUICK_END_PROFILE = "qendProfile";
	private static final String QUICK_ONOFF = "qOnOff";
	private static final String QUICK_HOUR = "qHour";
	private static final String QUICK_MINUTE = "qMinute";
	private static final String QUICK_END_TIME = "qEndTime";
	private static final String NEW_QUICK_TABLE = "newQuickTable";
	/**
	 * Unlike the other tables, qHour, qMinute and qEndTime are integer columns; SQLite integer
	 * affinity stores numeric text passed in as integers, and resetNewQuickEndTime writes epoch
	 * milliseconds into qEndTime.
	 */
	private static final String NEW_QUICK_TABLE_CREATE = "create table newQuickTable (_id integer primary key autoincrement, " +
		"qStartProfile text not null, qendProfile text not null, qOnOff text not null, " +
		"qHour integer," +
		"qMinute integer, qEndTime integer);";
	
	//Vibrate Table
	private static final String VIBRATE_TABLE = "vibrateTable";
	/**
	 * Vibrate rows are looked up by the pair of profile name and package name, as in
	 * getVibrateWithProfileAndPackage and vibrateSetupExists.
	 */
	private static final String VIB_PROFILE = "profile";
	private static final String VIB_PACKAGE_NAME = "packageName";
	private static final String VIB_PATTERN = "pattern";
	private static final String VIB_ONOFF = "onoff";
	private static final String VIB_APP_NAME = "appName";
	/**
	 * Every column except appName is not null, so insertVibrate and updateVibrate need non-null
	 * profile, package, pattern and onoff values.
	 */
	private static final String VIBRATE_TABLE_CREATE = "create table vibrateTable (_id integer primary key autoincrement, " +
			"profile text not null, packageName text not null, pattern text not null, onoff text not null, " +
			"appName text null);";

	
	/**
	 * Name of the database file; the adapter that GetProfileIDHelper creates opens this same file
	 * through its own helper.
	 */
	public static final String DATABASE_NAME = "profileDB";
	
	
	/**
	 * Version handed to SQLiteOpenHelper; when the stored version is lower, onUpgrade runs with it
	 * as oldVersion, so a new version needs a matching oldVersion < n step there.
	 */
	private static final int DATABASE_VERSION = 5;

    /**
     * One helper per adapter instance; it opens the database lazily when open() asks for it.
     */
    private DatabaseHelper DBHelper;
    /**
     * Assigned by open() and used by nearly every method. Calls made before open() throw
     * NullPointerException; methods with a catch turn that into a null or false result, the others
     * pass it to the caller.
     */
    private SQLiteDatabase db;

    /**
     * Used to send broadcasts, to reach the shared preferences and to build the second adapter in
     * GetProfileIDHelper.
     */
    private final Context context; 
    
    /**
     * Only builds the helper; SQLiteOpenHelper creates or upgrades the database file on the first
     * getWritableDatabase call, not here.
     */
    public CopyOfDBAdapter(Context ctx) 
	{
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}
    
    /**
     * Renames a profile wherever its name is stored: it sends a broadcast carrying the id and the
     * new name, then rewrites matching name columns in all five tables and in the notification
     * preference slots. Rows match by exact equality with oldProfile. Each table has its own try
     * block, so a failing update is logged and the remaining tables are still updated. The id
     * argument is used only in the broadcast.
     */
    public void RenameProfile(String oldProfile, String newProfile, String id) {
    	Util.log("rename oldProfile: " + oldProfile);
    	//broadcast the rename
		Util.log("sending rename broadcast");
		// The broadcast is sent before any table changes and carries the new name and the id but
		// not the old name, so receivers can match only by id.
		Intent intent = new Intent();
		intent.setAction("com.fenlatec.rice.volume.master.RENAMED_AUDIO_PROFILE");
		intent.putExtra("id", id);
		intent.putExtra("profile", newProfile);
		context.sendBroadcast(intent);
		
		try {
    		ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_PROFILE, newProfile);
            // If no profiles row has oldProfile, update returns 0 and nothing is raised; the later
            // tables are updated regardless.
            db.update(DATABASE_TABLE, initialValues, KEY_PROFILE +" = ?", new String[]{oldProfile});
		} catch(Exception e) {
			Util.log("Update Profile, profiles error: " + e);
		}
    	
    	//update Exceptions table with new profile
		try {
    		ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_PROFILE_NAME, newProfile);
            db.update(NEW_EXCEPTIONS_TABLE, initialValues, KEY_PROFILE_NAME +" = ?", new String[]{oldProfile});
		} catch(Exception e) {
			Util.log("Update Profile, newExceptionsTable error: " + e);
		}
		
		// Start and end names are separate columns, so two statements are needed; a quick row that
		// uses oldProfile at both ends gets newProfile at both ends.
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(QUICK_START_PROFILE, newProfile);
			db.update(NEW_QUICK_TABLE, initialValues, QUICK_START_PROFILE + " = ?", new String[]{oldProfile});
		} catch(Exception e) {
			Util.log("Update Profile, newQuickTable error: " + e);
		}
		
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(QUICK_END_PROFILE, newProfile);
			db.update(NEW_QUICK_TABLE, initialValues, QUICK_END_PROFILE + " = ?", new String[]{oldProfile});
		} catch(Exception e) {
			Util.log("Update Profile, newQuickTable error: " + e);
		}
		
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_PROFILE, newProfile);
			db.update(SCHEDULES_TABLE, initialValues, KEY_PROFILE +" = ?", new String[]{oldProfile});
		} catch(Exception e) {
			Util.log("Update Profile, schedules error: " + e);
		}
		
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(VIB_PROFILE, newProfile);
			db.update(VIBRATE_TABLE, initialValues, VIB_PROFILE + " = ?", new String[]{oldProfile});
		} catch(Exception e) {
			Util.log("Update Profile, vibrateTable error: " + e);
		}
		
		//handle notification preference
		try {
			// Notification slots live in the 'notifications_key' preference file under keys
			// notification_profle_1 to notification_profle_5 (the loop runs for i = 1 to 5). Each
			// slot holding oldProfile is rewritten, and a NotificationProfiles is constructed
			// right after each such write.
			SharedPreferences sp = context.getSharedPreferences("notifications_key", Context.MODE_PRIVATE);
			//check prefs 1 through 5
			String p;
			for(int i = 1; i < 6; i++) {
				p = sp.getString("notification_profle_" + String.valueOf(i), "");
				if(Util.validString(p)) {
					if(p.equals(oldProfile)) {
						Util.SaveNotificationPreference(context, "notification_profle_" + String.valueOf(i), newProfile);
						new NotificationProfiles(context);
					}
				}
			}
		} catch(Exception e) {
			Util.log("delete error: " + e);
		}
    }
    
    /**
     * Counts rows in profiles with a raw COUNT(*) query, reads the single column as text and
     * parses it; three stored profiles give '3' and return 3. Only the parse sits inside the try,
     * so a failed query reaches the caller while a parse failure returns 0.
     */
    public int profileRowCount() {
    	int result = 0;
        String sql = "SELECT Count(*) FROM " + DATABASE_TABLE;

        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        try {
        	result = Integer.parseInt(c.getString(0));
        } catch(Exception e) {}
        return result;
    }
    
    /**
     * Opens or creates the database. On first use DatabaseHelper.onCreate builds the tables, and
     * after a version change onUpgrade runs. Returns this so construction and opening can be
     * chained.
     */
    public CopyOfDBAdapter open() throws SQLException 
    {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the helper and the database it opened; db still refers to the closed database, so
     * call open() again before reusing the adapter.
     */
    public void close() 
    {
        DBHelper.close();
    }
    
    /**
     * Returns every profile with _id at index 0, profileName at 1, then the volume, mode, vibrate
     * and ringtone columns in this order up to ringerRingtone at 14; callers reading by index
     * depend on this order. Day, time, icon and voiceText columns are left out. Returns null if
     * the query throws.
     */
    public Cursor getAllProfiles() 
	{
    	Cursor cursorToReturn = null;
    	try {
    		cursorToReturn = db.query(DATABASE_TABLE, new String[] { KEY_ROWID, 
    				KEY_PROFILE, KEY_SYSTEM, KEY_RINGERVOLUME, KEY_NOTIFVOLUME,
    				KEY_MEDIA, KEY_ALARM, KEY_INCALL, KEY_SPEAKERPHONE,
    				KEY_RINGERMODE, KEY_RINGERVIBRATE, KEY_NOTIFVIBRATE,
    				KEY_CUSTOM_RINGER_VOLUME, KEY_NOTIFICATION_RINGTONE, KEY_RINGER_RINGTONE},
    			null, null, null, null, null);
    	} catch(Exception e) {}
    	
        return cursorToReturn;
	}
    
    /**
     * Returns only _id (index 0) and profileName (index 1) for every row, or null on error.
     */
    public Cursor getAllProfileNames()
	{
    	Cursor cursorToReturn = null;
    	try {
    		cursorToReturn = db.query(DATABASE_TABLE, new String[] { 
    				KEY_ROWID, KEY_PROFILE},
    				null, null, null, null, null);
    	} catch(Exception e) {}
    	
        return cursorToReturn;
	}
    
    /**
     * Fetches the profileName of the row with this _id. The id is bound as text, and SQLite
     * converts it for comparison with the integer key, so '3' matches row 3. Returns null if the
     * query throws.
     */
    public Cursor GetProfileByID(String id) {
    	Cursor cursor = null;
    	try {
	        cursor = db.query(DATABASE_TABLE, new String[] {
	        		KEY_PROFILE},
	                KEY_ROWID + " = ?", new String[]{id},null, null, null);
    	} catch(Exception e) {Util.log("exception GetProfileByID " + e);}
        return cursor;
    }
    
    /**
     * Returns _id and profileName of rows whose name equals profile exactly; an empty cursor means
     * no such profile. The caller owns and must close the returned cursor.
     */
    public Cursor GetProfileID(String profile) {
    	Cursor cursor = null;
    	try {
    		Util.log("GetProfileID: " + profile);
	        cursor = db.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_PROFILE},
	               KEY_PROFILE + " = ?", new String[]{profile},null, null, null);
    	} catch(Exception e) {Util.log("exception GetProfileByID " + e);}
        return cursor;
    }
    
    /**
     * Returns one profile's settings by exact name, in the same column order as getAllProfiles
     * with voiceText added at index 15.
     */
    public Cursor getProfile(String profile) 
	{
    	Cursor cursorToReturn = null;
    	try {
    		cursorToReturn = db.query(DATABASE_TABLE, new String[] { KEY_ROWID, 
    				KEY_PROFILE, KEY_SYSTEM, KEY_RINGERVOLUME,
    				KEY_NOTIFVOLUME, KEY_MEDIA, KEY_ALARM, KEY_INCALL,
    				KEY_SPEAKERPHONE, KEY_RINGERMODE, KEY_RINGERVIBRATE,
    				KEY_NOTIFVIBRATE,
    				KEY_CUSTOM_RINGER_VOLUME, KEY_NOTIFICATION_RINGTONE, KEY_RINGER_RINGTONE,
    				KEY_VOICE_TEXT},
    				KEY_PROFILE + " = ?", new String[]{profile},null, null, null);
    	} catch(Exception e) {}
    	
        return cursorToReturn;
	}
    
    /**
     * Returns the name from the first row of a query that has no ORDER BY, so which row that is
     * depends on SQLite. Returns an empty string when the table is empty and null when the query
     * throws, so callers must handle both.
     */
    public String getFirstProfiles() 
    {
    	String firstProfile = "";
    	try {
    		Cursor cursor = db.query(DATABASE_TABLE, new String[] { KEY_PROFILE},
    				null, null, null, null, null);
    		if (cursor.moveToFirst()) {
	        	firstProfile = cursor.getString(0);
	        }
    	} catch(Exception e) {
    		firstProfile = null;
    	}
    	
        return firstProfile;
	}
    
    /**
     * Returns ringerVolume at index 0 and notifVolume at index 1 for rows with this exact name, or
     * null on error.
     */
    public Cursor getNotificationVolumesByProfile(String profile)
	{
    	Cursor cursorToReturn = null;
    	try {
	    	cursorToReturn = db.query(DATABASE_TABLE, new String[] { 
				KEY_RINGERVOLUME, KEY_NOTIFVOLUME},
				KEY_PROFILE + " = ?", new String[]{profile},null, null, null);
    	} catch(Exception e) {}
    	
        return cursorToReturn;
	}
    
    /**
     * Returns true only if the name passes Util.validString and at least one row has exactly that
     * name; any exception also gives false. Unlike the methods that return a cursor, this one
     * closes its own cursor.
     */
    public boolean doesProfileExist(String profile) {
    	if(Util.validString(profile)) {
	    	boolean result = false;
	    	try {
	    		Cursor c = db.query(DATABASE_TABLE, new String[] { 
					KEY_PROFILE},
					KEY_PROFILE + " = ?", new String[]{profile},null, null, null);
		    	if(c != null) {
		    		int count = c.getCount();
		    		if(count > 0) {
		    			result = true;
		    		}
		    		c.close();
		    	}
	    	} catch(Exception e) {result = false;}
	        return result;
    	} else {
    		return false;
    	}
    }
    
    //--insert a profile into the database---
    public boolean insertProfile(String profileName, String systemVolume,
    		String ringerVolume, String notifVolume, String media, String alarm,
    		String inCall, String speakerphone, String ringerMode, String ringerVibrate,
    		String notifVibrate, String customRinger, String notificationRingtone, String ringerRingtone) 
    {
        // Empty strings go into the seven day columns, hour, minute and cxbx, because several of
        // these are declared not null; profileIcon and voiceText stay null until their own update
        // methods run. insert returns -1 on failure, so the result is false then and true for any
        // new row id.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_PROFILE, profileName);
        initialValues.put(KEY_SYSTEM, systemVolume);
        initialValues.put(KEY_RINGERVOLUME, ringerVolume);
        initialValues.put(KEY_NOTIFVOLUME, notifVolume);
        initialValues.put(KEY_MEDIA, media);
        initialValues.put(KEY_ALARM, alarm);
        initialValues.put(KEY_INCALL, inCall);
        initialValues.put(KEY_SPEAKERPHONE, speakerphone);
        initialValues.put(KEY_RINGERMODE, ringerMode);
        initialValues.put(KEY_RINGERVIBRATE, ringerVibrate);
        initialValues.put(KEY_NOTIFVIBRATE, notifVibrate);
        initialValues.put(KEY_SUNDAY, "");
        initialValues.put(KEY_MONDAY, "");
        initialValues.put(KEY_TUESDAY, "");
        initialValues.put(KEY_WEDNESDAY, "");
        initialValues.put(KEY_THRUSDAY, "");
        initialValues.put(KEY_FRIDAY, "");
        initialValues.put(KEY_SATURDAY, "");
        initialValues.put(KEY_HOUR, "");
        initialValues.put(KEY_MINUTE, "");
        initialValues.put(KEY_CXBX, "");
        initialValues.put(KEY_CUSTOM_RINGER_VOLUME, customRinger);
        initialValues.put(KEY_NOTIFICATION_RINGTONE, notificationRingtone);
        initialValues.put(KEY_RINGER_RINGTONE, ringerRingtone);
        return db.insert(DATABASE_TABLE, null, initialValues) > 0;
    }
    
    //--update a profile in the database---
    public boolean updateProfile(String newProfile, String oldProfile, String systemVolume,
    		String ringerVolume, String notifVolume, String media, String alarm,
    		String inCall, String speakerphone, String ringerMode, String ringerVibrate,
    		String notifVibrate, String customRinger, String notificationRingtone, String ringerRingtone) 
    {
        // Matches the row by oldProfile and can rename it through newProfile, but only in
        // profiles; RenameProfile is the method that carries a new name into the other tables.
        // Day, time, icon and voiceText columns keep their stored values. Returns true when at
        // least one row changed.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_PROFILE, newProfile);
        initialValues.put(KEY_SYSTEM, systemVolume);
        initialValues.put(KEY_RINGERVOLUME, ringerVolume);
        initialValues.put(KEY_NOTIFVOLUME, notifVolume);
        initialValues.put(KEY_MEDIA, media);
        initialValues.put(KEY_ALARM, alarm);
        initialValues.put(KEY_INCALL, inCall);
        initialValues.put(KEY_SPEAKERPHONE, speakerphone);
        initialValues.put(KEY_RINGERMODE, ringerMode);
        initialValues.put(KEY_RINGERVIBRATE, ringerVibrate);
        initialValues.put(KEY_NOTIFVIBRATE, notifVibrate);
        initialValues.put(KEY_CUSTOM_RINGER_VOLUME, customRinger);
        initialValues.put(KEY_NOTIFICATION_RINGTONE, notificationRingtone);
        initialValues.put(KEY_RINGER_RINGTONE, ringerRingtone);
        return db.update(DATABASE_TABLE, initialValues, KEY_PROFILE +" = ?", new String[]{oldProfile}) > 0;
    }
    
    /**
     * Changes only the ringerMode column of rows with this exact name; false means no row matched.
     */
    public boolean updateRingerMode(String profileName, String ringerMode) {
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(KEY_RINGERMODE, ringerMode);
    	return db.update(DATABASE_TABLE, initialValues, KEY_PROFILE +" = ?", new String[]{profileName}) > 0;
    }
    
    /**
     * Writes the given text into voiceText for rows with this exact name; false means no row
     * matched.
     */
    public boolean updateVoiceText(String profileName, String onoff) {
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(KEY_VOICE_TEXT, onoff);
    	return db.update(DATABASE_TABLE, initialValues, KEY_PROFILE +" = ?", new String[]{profileName}) > 0;
    }
    
    /**
     * Returns voiceText at index 0; the value is null for a profile that updateVoiceText never
     * touched, since insertProfile does not set it.
     */
    public Cursor getVoiceTextPreference(String profileName) {
    	Cursor cursor = null;
    	try {
    		cursor = db.query(DATABASE_TABLE, new String[] { KEY_VOICE_TEXT},
    				KEY_PROFILE + " = ?", new String[]{profileName},null, null, null);
    	} catch(Exception e) {
    		Util.log("getVoiceTextPreference error: " + e);
    	}
    	
        return cursor;
    }
    
    /**
     * Static lookup that opens its own adapter on the same database, so callers need no open
     * instance. If several rows share the name, the loop ends on the last one and that _id is
     * returned. The result is null when nothing matches or any step throws, and the adapter is
     * closed on both paths.
     */
    public static String GetProfileIDHelper(Context context, String profile) {
    	CopyOfDBAdapter db = new CopyOfDBAdapter(context);
    	String id = null;
    	try {
    		db.open();
         	Cursor cursor = db.GetProfileID(profile);
         	if (cursor.moveToFirst()) {
         		do {
         			id = cursor.getString(0);
         		} while (cursor.moveToNext());
         	}
         	db.close();
    	} catch (Exception e){
    		Util.log("no profile with this id exists");
    		db.close();
		}
    	return id;
    }
    
    //---delete a particular profile---
    public void deleteProfile(String profile) 
    {
    	// Deletes a profile together with everything that refers to it by name. The id is looked
    	// up first because no row carries the name afterwards; it is null when the profile did not
    	// exist and is broadcast anyway.
    	String id = GetProfileIDHelper(context, profile);
    	
		//broadcast the deletion
		Intent intent = new Intent();
		// Like the rename broadcast, it goes out before any row is removed.
		intent.setAction("com.fenlatec.rice.volume.master.PROFILE_DELETED");
		intent.putExtra("id", id);
		intent.putExtra("profile", profile);
		context.sendBroadcast(intent);
		
    	try {
    		// Each table is cleared in its own try block, so one failing delete is logged and the
    		// others still run.
    		db.delete(DATABASE_TABLE, KEY_PROFILE +" = ?", new String[]{profile});
    	} catch(Exception e) {
    		Util.log("delete from db error: " + e);
    	}
        
    	try {
    		db.delete(SCHEDULES_TABLE, KEY_PROFILE +" = ?", new String[]{profile});
    	} catch(Exception e) {
    		Util.log("delete from db error: " + e);
    	}
        
    	try {
    		db.delete(NEW_EXCEPTIONS_TABLE, KEY_PROFILE_NAME +" = ?", new String[]{profile});
    	} catch(Exception e) {
    		Util.log("delete from db error: " + e);
    	}
        
		try {
			db.delete(VIBRATE_TABLE, VIB_PROFILE +" = ?", new String[]{profile});
			// LoadProfilePref returns the stored current vibrate profile; when it names the
			// profile being deleted, that preference is reset to an empty string.
			if(profile.equals(LoadProfilePref())) {
				//this is the current vibrate profile, remove it
				Util.SavePreference(context, Util.VIBRATE_CURRENT_PROFILE, "");
			}
		} catch(Exception e) {
			Util.log("delete from db error: " + e);
		}
		
    	try {
    		// A quick row is removed when the profile is either its start or its end profile,
    		// which takes two statements.
    		db.delete(NEW_QUICK_TABLE, QUICK_START_PROFILE +" = ?", new String[]{profile});
    	} catch(Exception e) {
    		Util.log("delete from db error: " + e);
    	}
    	try {
    		db.delete(NEW_QUICK_TABLE, QUICK_END_PROFILE +" = ?", new String[]{profile});
    	} catch(Exception e) {
    		Util.log("delete from db error: " + e);
    	}
    	
    	//handle notification preference
		try {
			// Same five notification slots as in RenameProfile, but a slot naming the deleted
			// profile is cleared to an empty string instead of renamed.
			SharedPreferences sp = context.getSharedPreferences("notifications_key", Context.MODE_PRIVATE);
			//check prefs 1 through 5
			String p;
			for(int i = 1; i < 6; i++) {
				p = sp.getString("notification_profle_" + String.valueOf(i), "");
				if(Util.validString(p)) {
					if(p.equals(profile)) {
						Util.SaveNotificationPreference(context, "notification_profle_" + String.valueOf(i), "");
						new NotificationProfiles(context);
					}
				}
			}
		} catch(Exception e) {
			Util.log("delete error: " + e);
		}
    }
    
    /**
     * Writes the icon text for rows with this exact name; false means no row matched.
     */
    public boolean updateProfileIcon(String profile, String icon) {
    	ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_PROFILE_ICON, icon);
    	return db.update(DATABASE_TABLE, initialValues, KEY_PROFILE +" = ?", new String[]{profile}) > 0;
    }
    
    /**
     * Returns profileIcon at index 0; it is null for a profile whose icon was never set, and the
     * whole cursor is null on error.
     */
    public Cursor getProfileIcon(String profile) {
    	Cursor cursor = null;
    	try {
    		cursor = db.query(DATABASE_TABLE, new String[] { KEY_PROFILE_ICON}, KEY_PROFILE + " = ?", new String[]{profile},null, null, null);
    	} catch(Exception e) {
    		Util.log("getProfileIcon error: " + e);
    	}
    	
        return cursor;
    }
    
    /**
     * Reads the current vibrate profile from the 'key' preference file and returns an empty string
     * when it is unset.
     */
    public String LoadProfilePref() {
		// Restore preferences
        SharedPreferences sp = context.getSharedPreferences("key", Context.MODE_PRIVATE);
        String currentProfile = sp.getString(Util.VIBRATE_CURRENT_PROFILE, "");
		return currentProfile;
    }

    
    //drop all tables, used to reset database
    public void deleteAllProfiles() {
    	// Drops all five tables and recreates none of them, so createNewTable or the
    	// create-if-missing methods must run before any other method uses the database again.
    	db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
    	db.execSQL("DROP TABLE IF EXISTS " + SCHEDULES_TABLE);
    	db.execSQL("DROP TABLE IF EXISTS " + NEW_QUICK_TABLE);
    	db.execSQL("DROP TABLE IF EXISTS " + NEW_EXCEPTIONS_TABLE);
    	db.execSQL("DROP TABLE IF EXISTS " + VIBRATE_TABLE);
    }
    
    public void createNewTable() {
    	// Plain create statements throw if a table already exists, and the first such failure
    	// stops the remaining statements, so this only succeeds fully on a database without these
    	// tables, for example right after deleteAllProfiles.
    	db.execSQL(DATABASE_CREATE);
    	db.execSQL(SCHEDULES_TABLE_CREATE);
    	db.execSQL(NEW_QUICK_TABLE_CREATE);
    	db.execSQL(NEW_EXCEPTIONS_TABLE_CREATE);
    	db.execSQL(VIBRATE_TABLE_CREATE);
    }

    /**
     * Checks for the schedules table with a query, which SQLite rejects with an exception when the
     * table is missing; only then is the table created. Returns true when it was created here and
     * false when it already existed.
     */
    public boolean createIfNotExists() {
    	boolean tableCreated = false;
    	try {
    		db.query(SCHEDULES_TABLE, null, null, null, null, null, null);
    	} catch(Exception e) {
    		db.execSQL(SCHEDULES_TABLE_CREATE);
    		tableCreated = true;
    	}
    	
    	return tableCreated;
    }
    
    /**
     * Column order: _id 0, profileName 1, daySunday 2 to daySaturday 8, timeHour 9, timeMinute 10,
     * cxbx 11. Returns null on error.
     */
    public Cursor getAllSchedules() 
	{
    	Cursor cursorToReturn = null;
    	try {
    		cursorToReturn = db.query(SCHEDULES_TABLE, new String[] {
    				KEY_ROWID, KEY_PROFILE, KEY_SUNDAY, KEY_MONDAY,
					KEY_TUESDAY, KEY_WEDNESDAY, KEY_THRUSDAY, KEY_FRIDAY,
					KEY_SATURDAY, KEY_HOUR, KEY_MINUTE, KEY_CXBX},
					null, null, null, null, null);
    	} catch(Exception e) {}
    	
        return cursorToReturn;
	}
    
    /**
     * Same columns as getAllSchedules, limited to the row whose _id equals key.
     */
    public Cursor getScheduleByKey(String key) 
	{
    	Cursor cursorToReturn = null;
    	try {
    		cursorToReturn = db.query(SCHEDULES_TABLE, new String[] {
					KEY_ROWID, KEY_PROFILE, KEY_SUNDAY, KEY_MONDAY,
					KEY_TUESDAY, KEY_WEDNESDAY, KEY_THRUSDAY, KEY_FRIDAY,
					KEY_SATURDAY, KEY_HOUR, KEY_MINUTE, KEY_CXBX},
					KEY_ROWID + " = ?", new String[]{key},null, null, null);
    	} catch(Exception e) {}
    	
        return cursorToReturn;
	}
    
    /**
     * Duplicate check: true when a row equals the given name, all seven day values, hour and
     * minute. cxbx is not compared, so an active and an inactive copy of the same schedule count
     * as a match. Any exception returns false.
     */
    public boolean doesScheduleExist(String profileName, String sun, String mon,
    		String tue, String wed, String thu, String fri, String sat, String hr,
    		String min) {
    	boolean result = false;
    	try {
	    	Cursor c = db.query(SCHEDULES_TABLE, new String[] { KEY_PROFILE,
    				KEY_SUNDAY, KEY_MONDAY, KEY_TUESDAY,
    				KEY_WEDNESDAY, KEY_THRUSDAY, KEY_FRIDAY,
    				KEY_SATURDAY, KEY_HOUR, KEY_MINUTE},
    				KEY_PROFILE + " = ? AND " +
					KEY_SUNDAY + " = ? AND " +
					KEY_MONDAY + " = ? AND " +
					KEY_TUESDAY + " = ? AND " +
					KEY_WEDNESDAY + " = ? AND " +
					KEY_THRUSDAY + " = ? AND " +
					KEY_FRIDAY + " = ? AND " +
					KEY_SATURDAY + " = ? AND " +
					KEY_HOUR + " = ? AND " +
					KEY_MINUTE + " = ?",
    				new String[]{profileName, sun, mon,
						tue, wed, thu,
						fri, sat, hr, min},null, null, null);
	    	if(c.getCount()>0)
	    		result = true;
    	} catch(Exception e) {}
    	
        return result;
    }
    
    //--insert a schedule into the database---
    public boolean insertSchedule(String profileName, String sun, String mon,
    		String tue, String wed, String thu, String fri, String sat, String hr,
    		String min, String cxbx) 
    {
        // Stores each value exactly as given; callers choose the text form of day flags and times,
        // and the result is true when a new row id comes back.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_PROFILE, profileName);
        initialValues.put(KEY_SUNDAY, sun);
        initialValues.put(KEY_MONDAY, mon);
        initialValues.put(KEY_TUESDAY, tue);
        initialValues.put(KEY_WEDNESDAY, wed);
        initialValues.put(KEY_THRUSDAY, thu);
        initialValues.put(KEY_FRIDAY, fri);
        initialValues.put(KEY_SATURDAY, sat);
        initialValues.put(KEY_HOUR, hr);
        initialValues.put(KEY_MINUTE, min);
        initialValues.put(KEY_CXBX, cxbx);
        return db.insert(SCHEDULES_TABLE, null, initialValues) > 0;
    }
    
    //--update a schedule in the database---
    public boolean updateSchedule(String profileKey, String profileName, String sun, String mon,
    		String tue, String wed, String thu, String fri, String sat, String hr,
    		String min, String cxbx) 
    {
        // Replaces every field of the row whose _id equals profileKey, including its profile name;
        // false means no row had that key.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_PROFILE, profileName);
        initialValues.put(KEY_SUNDAY, sun);
        initialValues.put(KEY_MONDAY, mon);
        initialValues.put(KEY_TUESDAY, tue);
        initialValues.put(KEY_WEDNESDAY, wed);
        initialValues.put(KEY_THRUSDAY, thu);
        initialValues.put(KEY_FRIDAY, fri);
        initialValues.put(KEY_SATURDAY, sat);
        initialValues.put(KEY_HOUR, hr);
        initialValues.put(KEY_MINUTE, min);
        initialValues.put(KEY_CXBX, cxbx);
        return db.update(SCHEDULES_TABLE, initialValues, KEY_ROWID +" = ?", new String[]{profileKey}) > 0;
    }
    
    /**
     * Changes only cxbx, the active flag, of the schedule with this _id.
     */
    public boolean updateActiveSchedule(String key, String cxbx) {
    	ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_CXBX, cxbx);
        return db.update(SCHEDULES_TABLE, initialValues, KEY_ROWID +" = ?", new String[]{key}) > 0;
    }

    /**
     * Sets cxbx to 'false' on every schedule where it is exactly 'true'; rows holding other text,
     * such as the empty string, are not touched. Returns false when no schedule was on.
     */
    public boolean setAllActiveSchedulesOff() {
    	ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_CXBX, "false");
        return db.update(SCHEDULES_TABLE, initialValues, KEY_CXBX + " = 'true'", null) > 0;
    }
    
    /**
     * Deletes every row equal in all ten given fields, the same match doesScheduleExist uses, so
     * identical rows are removed together; deleteScheduleByKey removes a single row by _id.
     */
    public void deleteSchedule(String profileName, String sun,
    		String mon, String tue, String wed, String thu, String fri,
    		String sat, String hr, String min) 
    {
    	db.delete(SCHEDULES_TABLE, KEY_PROFILE + " = ? AND " +
				KEY_SUNDAY + " = ? AND " +
				KEY_MONDAY + " = ? AND " +
				KEY_TUESDAY + " = ? AND " +
				KEY_WEDNESDAY + " = ? AND " +
				KEY_THRUSDAY + " = ? AND " +
				KEY_FRIDAY + " = ? AND " +
				KEY_SATURDAY + " = ? AND " +
				KEY_HOUR + " = ? AND " +
				KEY_MINUTE + " = ?",
				new String[]{profileName,sun,mon,tue,wed,
				thu,fri,sat,hr,min}
		);
    }
    
    public void deleteScheduleByKey(String key) 
    {
    	db.delete(SCHEDULES_TABLE, KEY_ROWID +" = ?", new String[]{key});
    }
    
    //vibrate table
    public Cursor getAllVibrate(){
    	// Column order for all vibrate queries: _id 0, profile 1, packageName 2, pattern 3, onoff
    	// 4, appName 5. Returns null on error.
    	Cursor cursorToReturn = null;
    	try {
    		cursorToReturn = db.query(VIBRATE_TABLE, new String[] {KEY_ROWID, VIB_PROFILE, VIB_PACKAGE_NAME,
    				VIB_PATTERN, VIB_ONOFF, VIB_APP_NAME},
    				null, null, null, null, null);
    	} catch(Exception e) {}
    	
        return cursorToReturn;
    }
    
    /**
     * String.valueOf turns a null profile into the text 'null', so a null argument matches only
     * rows storing that literal text, not SQL NULL.
     */
    public Cursor getAllVibrateWithProfile(String profile){
    	Cursor cursorToReturn = null;
    	try {
    		cursorToReturn = db.query(VIBRATE_TABLE, new String[] {KEY_ROWID, VIB_PROFILE, VIB_PACKAGE_NAME,
    				VIB_PATTERN, VIB_ONOFF, VIB_APP_NAME},
    				VIB_PROFILE + " = ?", new String[]{String.valueOf(profile)}, null, null, null);
    	} catch(Exception e) {}
    	
        return cursorToReturn;
    }
    
    /**
     * Parameters come package first and profile second, but the bind array puts profile first so
     * it matches the order of the where clause.
     */
    public Cursor getVibrateWithProfileAndPackage(String packageName, String profile){
    	Cursor cursorToReturn = null;
    	try {
    		cursorToReturn = db.query(VIBRATE_TABLE, new String[] {KEY_ROWID, VIB_PROFILE, VIB_PACKAGE_NAME,
    				VIB_PATTERN, VIB_ONOFF, VIB_APP_NAME},
    				VIB_PROFILE + " = ? AND " +
    				VIB_PACKAGE_NAME + " = ?",
    				new String[]{String.valueOf(profile), String.valueOf(packageName)}, null, null, null);
    	} catch(Exception e) {
    		Util.log("error with getVibrateWithProfileAndPackage: " + e);
    	}
    	
        return cursorToReturn;
    }
    
    /**
     * Creates vibrateTable only if a probe query on it throws; returns true when it created the
     * table.
     */
    public boolean createVibrateTableIfNotExists() {
    	boolean tableCreated = false;
    	try {
    		db.query(VIBRATE_TABLE, null, null, null, null, null, null);
    	} catch(Exception e) {
    		db.execSQL(VIBRATE_TABLE_CREATE);
    		tableCreated = true;
    	}
    	return tableCreated;
    }
    
    /**
     * SELECT * returns _id in column 0 because it is declared first, so the result is the id of
     * the first matching row, or null when nothing matches or an error occurs. Unlike
     * getVibrateWithProfileAndPackage, this method takes profile first and package second.
     */
    public String vibrateSetupExists(String profile, String packageName) {
    	String result = null;
    	try {
	    	String selectQuery = "SELECT * FROM " + VIBRATE_TABLE + " WHERE " +
			    	VIB_PROFILE + " = ? AND " +
					VIB_PACKAGE_NAME + " = ?";
			Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(profile), String.valueOf(packageName)});
			if (c != null && c.getCount() > 0 && c.moveToFirst()) {
				result = c.getString(0);
			}
    	} catch(Exception e) {
    		Util.log("error with vibrateSetupExists DB: " + e);
    		result = null;
    	}
    	
    	return result;
    }
    
    /**
     * Removes the single vibrate row with this _id; errors are not caught here.
     */
    public void deleteVibrateByID(String ID) {
    	db.delete(VIBRATE_TABLE, KEY_ROWID+" = ?", new String[]{ID});
    }
    
    /**
     * Removes all vibrate rows for the profile; deleteProfile runs the same delete inside its own
     * cleanup.
     */
    public void deleteVibrateByProfile(String profile) {
    	db.delete(VIBRATE_TABLE, VIB_PROFILE + " = ?", new String[]{profile});
    }
    
    //--insert a vibrate setup into the database---
    public boolean insertVibrate(String profile, String packageName,
    		String pattern, String onoff, String appName) 
    {
        // Stores one vibrate setup; returns true when a new row id comes back, false when insert
        // returns -1, for example because a not-null value was null.
        ContentValues initialValues = new ContentValues();
        initialValues.put(VIB_PROFILE, profile);
        initialValues.put(VIB_PACKAGE_NAME, packageName);
        initialValues.put(VIB_PATTERN, pattern);
        initialValues.put(VIB_ONOFF, onoff);
        initialValues.put(VIB_APP_NAME, appName);
        return db.insert(VIBRATE_TABLE, null, initialValues) > 0;
    }
    
    //--update a vibrate setup in the database---
    public boolean updateVibrate(String ID, String profile, String packageName,
    		String pattern, String onoff, String appName) 
    {
        // Replaces all five fields of the row whose _id equals ID.
        ContentValues initialValues = new ContentValues();
        initialValues.put(VIB_PROFILE, profile);
        initialValues.put(VIB_PACKAGE_NAME, packageName);
        initialValues.put(VIB_PATTERN, pattern);
        initialValues.put(VIB_ONOFF, onoff);
        initialValues.put(VIB_APP_NAME, appName);
        return db.update(VIBRATE_TABLE, initialValues, KEY_ROWID +" = ?", new String[]{ID}) > 0;
    }
    
    /**
     * Writes the given value into the onoff column of the vibrate row with this _id.
     */
    public boolean updateActiveVibrate(String key, String cxbx) {
    	ContentValues initialValues = new ContentValues();
        initialValues.put(VIB_ONOFF, cxbx);
        return db.update(VIBRATE_TABLE, initialValues, KEY_ROWID+" = ?", new String[]{key}) > 0;
    }
    
    //new exceptions
    public Cursor getAllNewExceptions() 
	{
    	// Returns all exception rows with all 25 columns in declaration order; for example profile
    	// is at index 4, startHour at 9, dayMon at 13, daySun at 19 and _useDefaultVolume at 24.
    	// Returns null on error.
    	Cursor cursorToReturn = null;
    	try {
    		cursorToReturn = db.query(NEW_EXCEPTIONS_TABLE, new String[] { KEY_ROWID, 
    				KEY_ONOFF, KEY_PHONE_ONOFF, KEY_SMS_ONOFF, KEY_PROFILE_NAME,
					KEY_RINGTONE_NOTIFICATION, KEY_RINGTONE_RINGER, KEY_CONTACT_NAME, KEY_PHONE_NUMBER,
					KEY_START_HOUR, KEY_START_MINUTE, KEY_END_HOUR, KEY_END_MINUTE,
					KEY_DAY_MON, KEY_DAY_TUE, KEY_DAY_WED,
					KEY_DAY_THU, KEY_DAY_FRI, KEY_DAY_SAT,
					KEY_DAY_SUN, KEY_GLOBAL_ONOFF, KEY_CONTACT_PHOTO, KEY_GROUP_ID,
					KEY_GROUP_NAME, KEY_USE_DEFAULT_VOLUME},
					null, null, null, null, null);
    	} catch(Exception e) {
    		Util.log("DB Error: getAllScreeners" + e);
    	}
    	
        return cursorToReturn;
	}
    
    /**
     * Same columns as getAllNewExceptions for one row; the int id is concatenated directly into
     * the where clause instead of being bound.
     */
    public Cursor getNewException(int rowID) 
	{
    	Cursor cursorToReturn = null;
    	try {
    		cursorToReturn = db.query(NEW_EXCEPTIONS_TABLE, new String[] { KEY_ROWID, 
    				KEY_ONOFF, KEY_PHONE_ONOFF, KEY_SMS_ONOFF, KEY_PROFILE_NAME,
					KEY_RINGTONE_NOTIFICATION, KEY_RINGTONE_RINGER, KEY_CONTACT_NAME, KEY_PHONE_NUMBER,
					KEY_START_HOUR, KEY_START_MINUTE, KEY_END_HOUR, KEY_END_MINUTE,
					KEY_DAY_MON, KEY_DAY_TUE, KEY_DAY_WED,
					KEY_DAY_THU, KEY_DAY_FRI, KEY_DAY_SAT,
					KEY_DAY_SUN, KEY_GLOBAL_ONOFF, KEY_CONTACT_PHOTO, KEY_GROUP_ID,
					KEY_GROUP_NAME, KEY_USE_DEFAULT_VOLUME},
					KEY_ROWID + " = " + rowID, null, null, null, null);
    	} catch(Exception e) {
    		Util.log("DB Error: getScreener"+ e);
    	}
    	
        return cursorToReturn;
	}
    
    /**
     * True when a row with this _id exists; query errors are logged and give false.
     */
    public boolean doesNewExceptionExist(int rowID) {
    	boolean result = false;
    	try {
    		Cursor c = db.query(NEW_EXCEPTIONS_TABLE, new String[] { KEY_ROWID},
    				KEY_ROWID + " = " + rowID, null, null, null, null);
    		if(c.getCount()>0)
    			result = true;
    	} catch(Exception e) {
    		Util.log("DB Error: doesScreenerExist" + e);
    		result = false;
    	}
    	
        return result;
    }
    
    /**
     * Inserts one exception row from 24 text values given in column order. If any of the six
     * not-null columns receives null, insert returns -1, which is logged and reported as false.
     */
    public boolean insertNewException(String onOff, String phoneOnOff, String SMSOnOff,
			String profile, String ringtoneNotification, String ringtoneRinger,
			String contactName, String phoneNumber, String startHour, String startMinute,
			String endHour, String endMinute, String dayMon, String dayTue, String dayWed,
			String dayThu, String dayFri, String daySat, String daySun,
			String globalOnOff, String contactPhoto, String groupID, String groupName, String useDefault) 
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ONOFF, onOff);
        initialValues.put(KEY_PHONE_ONOFF, phoneOnOff);
        initialValues.put(KEY_SMS_ONOFF, SMSOnOff);
        initialValues.put(KEY_PROFILE_NAME, profile);
        initialValues.put(KEY_RINGTONE_NOTIFICATION, ringtoneNotification);
        initialValues.put(KEY_RINGTONE_RINGER, ringtoneRinger);
        initialValues.put(KEY_CONTACT_NAME, contactName);
        initialValues.put(KEY_PHONE_NUMBER, phoneNumber);
        initialValues.put(KEY_START_HOUR, startHour);
        initialValues.put(KEY_START_MINUTE, startMinute);
        initialValues.put(KEY_END_HOUR, endHour);
        initialValues.put(KEY_END_MINUTE, endMinute);
        initialValues.put(KEY_DAY_MON, dayMon);
        initialValues.put(KEY_DAY_TUE, dayTue);
        initialValues.put(KEY_DAY_WED, dayWed);
        initialValues.put(KEY_DAY_THU, dayThu);
        initialValues.put(KEY_DAY_FRI, dayFri);
        initialValues.put(KEY_DAY_SAT, daySat);
        initialValues.put(KEY_DAY_SUN, daySun);
        initialValues.put(KEY_GLOBAL_ONOFF, globalOnOff);
        initialValues.put(KEY_CONTACT_PHOTO, contactPhoto);
        initialValues.put(KEY_GROUP_ID, groupID);
        initialValues.put(KEY_GROUP_NAME, groupName);
        initialValues.put(KEY_USE_DEFAULT_VOLUME, useDefault);
        
        boolean result = false;
        if(db.insert(NEW_EXCEPTIONS_TABLE, null, initialValues)>0) {
        	result = true;
        }
        
        if(!result)
        	Util.log("DB Error: insertScreener");
        
        return result;
    }
    
    //--update an exception in the database---
    public boolean updateNewException(String rowID, String onOff, String phoneOnOff, String SMSOnOff,
			String profile, String ringtoneNotification, String ringtoneRinger,
			String contactName, String phoneNumber, String startHour, String startMinute,
			String endHour, String endMinute, String dayMon, String dayTue, String dayWed,
			String dayThu, String dayFri, String daySat, String daySun,
			String globalOnOff, String contactPhoto, String groupID, String groupName, String useDefault) 
    {
        // Replaces every column of the exception row chosen by rowID with the given values.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ONOFF, onOff);
        initialValues.put(KEY_PHONE_ONOFF, phoneOnOff);
        initialValues.put(KEY_SMS_ONOFF, SMSOnOff);
        initialValues.put(KEY_PROFILE_NAME, profile);
        initialValues.put(KEY_RINGTONE_NOTIFICATION, ringtoneNotification);
        initialValues.put(KEY_RINGTONE_RINGER, ringtoneRinger);
        initialValues.put(KEY_CONTACT_NAME, contactName);
        initialValues.put(KEY_PHONE_NUMBER, phoneNumber);
        initialValues.put(KEY_START_HOUR, startHour);
        initialValues.put(KEY_START_MINUTE, startMinute);
        initialValues.put(KEY_END_HOUR, endHour);
        initialValues.put(KEY_END_MINUTE, endMinute);
        initialValues.put(KEY_DAY_MON, dayMon);
        initialValues.put(KEY_DAY_TUE, dayTue);
        initialValues.put(KEY_DAY_WED, dayWed);
        initialValues.put(KEY_DAY_THU, dayThu);
        initialValues.put(KEY_DAY_FRI, dayFri);
        initialValues.put(KEY_DAY_SAT, daySat);
        initialValues.put(KEY_DAY_SUN, daySun);
        initialValues.put(KEY_GLOBAL_ONOFF, globalOnOff);
        initialValues.put(KEY_CONTACT_PHOTO, contactPhoto);
        initialValues.put(KEY_GROUP_ID, groupID);
        initialValues.put(KEY_GROUP_NAME, groupName);
        initialValues.put(KEY_USE_DEFAULT_VOLUME, useDefault);
        
        // rowID arrives as text and is parsed before it goes into the where clause; a non-numeric
        // value throws NumberFormatException to the caller before any update runs.
        int id = Integer.parseInt(rowID);
        
        boolean result = false;
        if(db.update(NEW_EXCEPTIONS_TABLE, initialValues, KEY_ROWID + " = " + id, null)>0) {
        	result = true;
        }
        
        if(!result)
        	Util.log("DB Error: updateScreener");
        
        return result;
    }
    
    /**
     * Errors are logged and nothing is returned, so callers cannot tell whether a row was removed.
     */
    public void deleteNewExceptions(int rowID) 
    {
    	try {
    		db.delete(NEW_EXCEPTIONS_TABLE, KEY_ROWID +" = " + rowID, null);
    	} catch (Exception e) {
    		Util.log("DB Error: deleteScreener: " + e);
    	}
    }
    
    /**
     * Changes only _onoff for the exception with this _id; phoneOnOff, smsOnOff and globalOnOff
     * keep their values.
     */
    public boolean updateExceptionOnOff(String key, String onOff) {
    	ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ONOFF, onOff);
        return db.update(NEW_EXCEPTIONS_TABLE, initialValues, KEY_ROWID+" = ?", new String[]{key}) > 0;
    }

    /**
     * Creates newExceptionsTable only if a probe query on it throws; returns true when it created
     * the table.
     */
    public boolean createNewExceptionsTableIfNotExists() {
    	boolean tableCreated = false;
    	try {
    		db.query(NEW_EXCEPTIONS_TABLE, null, null, null, null, null, null);
    	} catch(Exception e) {
    		db.execSQL(NEW_EXCEPTIONS_TABLE_CREATE);
    		tableCreated = true;
    	}
    	
    	return tableCreated;
    }
    
    /**
     * Sets _onoff to 'false' wherever it is exactly 'true'; globalOnOff and the phone and SMS
     * flags are left alone. Returns false when no exception was on.
     */
    public boolean setAllActiveNewExceptionsOff() {
	    ContentValues initialValues = new ContentValues();
	    initialValues.put(KEY_ONOFF, "false");
	    return db.update(NEW_EXCEPTIONS_TABLE, initialValues, KEY_ONOFF + " = 'true'", null) > 0;
	}
    
    /**
     * Adds one quick row linking startProfile to endProfile; returns true when a new row id comes
     * back.
     */
    public boolean insertNewQuick(String startProfile, String endProfile, String onOff,
    		String hour, String minute, String endTime) {
    	ContentValues initialValues = new ContentValues();
        initialValues.put(QUICK_START_PROFILE, startProfile);
        initialValues.put(QUICK_END_PROFILE, endProfile);
        initialValues.put(QUICK_ONOFF, onOff);
        initialValues.put(QUICK_HOUR, hour);
        initialValues.put(QUICK_MINUTE, minute);
        initialValues.put(QUICK_END_TIME, minute);
        return db.insert(NEW_QUICK_TABLE, null, initialValues) > 0;
    }
    
    /**
     * Rewrites the fields of the quick row whose _id equals ID; false means no row had that key.
     */
    public boolean updateNewQuick(String ID, String startProfile, String endProfile, String onOff,
    		String hour, String minute, String endTime) {
    	ContentValues initialValues = new ContentValues();
        initialValues.put(QUICK_START_PROFILE, startProfile);
        initialValues.put(QUICK_END_PROFILE, endProfile);
        initialValues.put(QUICK_ONOFF, onOff);
        initialValues.put(QUICK_HOUR, hour);
        initialValues.put(QUICK_MINUTE, minute);
        initialValues.put(QUICK_END_TIME, minute);
        return db.update(NEW_QUICK_TABLE, initialValues, KEY_ROWID +" = ?", new String[]{ID}) > 0;
    }
    
    /**
     * Removes one quick row by _id; errors are not caught here.
     */
    public void deleteNewQuickByID(String ID) {
    	db.delete(NEW_QUICK_TABLE, KEY_ROWID+" = ?", new String[]{ID});
    }
    
    /**
     * Creates newQuickTable only if a probe query on it throws; returns true when it created the
     * table.
     */
    public boolean createNewQuickTableIfNotExists() {
    	boolean tableCreated= false;
    	try {
    		db.query(NEW_QUICK_TABLE, null, null, null, null, null, null);
    	} catch(Exception e) {
    		db.execSQL(NEW_QUICK_TABLE_CREATE);
    		tableCreated = true;
    	}
    	return tableCreated;
    }
    
    /**
     * Column order: _id 0, qStartProfile 1, qendProfile 2, qOnOff 3, qHour 4, qMinute 5, qEndTime
     * 6. Returns null on error.
     */
    public Cursor getAllNewQuick(){
    	Cursor cursorToReturn = null;
    	try {
    		cursorToReturn = db.query(NEW_QUICK_TABLE, new String[] {KEY_ROWID, QUICK_START_PROFILE, QUICK_END_PROFILE,
    				QUICK_ONOFF, QUICK_HOUR, QUICK_MINUTE, QUICK_END_TIME},
    				null, null, null, null, null);
    	} catch(Exception e) {}
        return cursorToReturn;
    }
    
    /**
     * Same columns as getAllNewQuick for the single row whose _id equals ID.
     */
    public Cursor getNewQuickByID(String ID){
    	Cursor cursorToReturn = null;
    	try {
    		cursorToReturn = db.query(NEW_QUICK_TABLE, new String[] {KEY_ROWID, QUICK_START_PROFILE, QUICK_END_PROFILE,
    				QUICK_ONOFF, QUICK_HOUR, QUICK_MINUTE, QUICK_END_TIME},
    				KEY_ROWID+" = ?", new String[]{ID}, null, null, null);
    	} catch(Exception e) {}
        return cursorToReturn;
    }

    /**
     * Sets qOnOff to 'false' wherever it is exactly 'true'; returns false when none was on.
     */
    public boolean setAllNewQuickOff() {
    	ContentValues initialValues = new ContentValues();
        initialValues.put(QUICK_ONOFF, "false");
        return db.update(NEW_QUICK_TABLE, initialValues, QUICK_ONOFF + " = 'true'", null) > 0;
    }
    
    /**
     * Changes only qOnOff for the quick row with this _id.
     */
    public boolean updateNewQuickOnOff(String key, String onOff) {
    	ContentValues initialValues = new ContentValues();
        initialValues.put(QUICK_ONOFF, onOff);
        return db.update(NEW_QUICK_TABLE, initialValues, KEY_ROWID+" = ?", new String[]{key}) > 0;
    }
    
    /**
     * Stores the given end time text for one row; integer affinity keeps a numeric value such as
     * epoch milliseconds as an integer.
     */
    public boolean updateNewQuickEndTime(String key, String endTime) {
    	ContentValues initialValues = new ContentValues();
        initialValues.put(QUICK_END_TIME, endTime);
        return db.update(NEW_QUICK_TABLE, initialValues, KEY_ROWID+" = ?", new String[]{key}) > 0;
    }
    
	/**
	 * Sets qEndTime on every quick row, since there is no where clause, to the current epoch
	 * milliseconds minus one second; if now is 1700000000500 ms, each row gets 1699999999500,
	 * which is already in the past when read. The update count is discarded.
	 */
	public void resetNewQuickEndTime() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, -1);
		String now = Long.toString(cal.getTimeInMillis());
    	ContentValues initialValues = new ContentValues();
        initialValues.put(QUICK_END_TIME, now);
        db.update(NEW_QUICK_TABLE, initialValues, null, null);
    }
    
    /**
     * Creates and upgrades the database file: SQLiteOpenHelper calls onCreate when no database
     * exists and onUpgrade when the stored version is below DATABASE_VERSION.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper 
    {
        DatabaseHelper(Context context) 
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Creates the five tables in order; any SQLException is swallowed, so a failed statement
         * leaves no trace beyond the missing table.
         */
        @Override
        public void onCreate(SQLiteDatabase db) 
        {
        	try {
        		db.execSQL(DATABASE_CREATE);
    			db.execSQL(SCHEDULES_TABLE_CREATE);
    			db.execSQL(NEW_QUICK_TABLE_CREATE);
    			db.execSQL(NEW_EXCEPTIONS_TABLE_CREATE);
    			db.execSQL(VIBRATE_TABLE_CREATE);
        	} catch(SQLException e) {}
        }

        /**
         * Each block adds the columns of one later version and runs when oldVersion is below that
         * number, in ascending order. A database at version 3 gets profileIcon and then voiceText;
         * one at version 1 gets all five ALTER statements.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {
        	if(oldVersion < 2) {
        		// A not-null column added to existing rows needs a default, so rows created before
        		// this column get 0.
        		db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN customRingerVolume text not null default 0;");
        	}
        	if(oldVersion < 3) {
        		db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN notificationRingtone text null;");
        		db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN ringerRingtone text null;");
        	}
        	if(oldVersion < 4) {
        		db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN profileIcon text null;");
        	}
        	if(oldVersion < 5) {
        		db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN voiceText text null;");
        	}
        	// Runs the create statements of onCreate against the upgraded file; a statement for a
        	// table that already exists throws, and onCreate's catch absorbs it.
        	onCreate(db);
        }
    }
}
