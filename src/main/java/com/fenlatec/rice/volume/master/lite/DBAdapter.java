/*
 * Stores volume profiles and their related records in one SQLite database, with a separate table
 * each for profiles, timed schedules, quick timers, per-contact exceptions and per-app vibration
 * settings, each row keyed by an autoincrement _id. A caller builds a DBAdapter with a Context,
 * calls open() to obtain the writable database, runs the query, insert, update and delete methods,
 * then calls close(); every method that touches a table goes through the db field that open()
 * sets. The helper's onCreate makes only the profiles table, so the other four tables are created
 * on demand by the create...IfNotExists methods, or all at once by createNewTable. The other
 * tables refer to a profile by its name text rather than its id, so deleteProfile and
 * RenameProfile visit every table plus the notification preference slots to keep those names in
 * step.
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

public class DBAdapter {

	/**
	 * Primary key column name used by all five tables; the query methods list it first in their
	 * projections, so it is cursor column 0 wherever it is included.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_PROFILE = "profileName";
	public static final String KEY_SYSTEM = "systemVolume";
	public static final String KEY_RINGERVOLUME = "ringerVolume";
	public static final String KEY_NOTIFVOLUME = "notifVolume";
	public static final String KEY_MEDIA = "media";
	public static final String KEY_ALARM = "alarm";
	public static final String KEY_INCALL = "inCall";
	public static final String KEY_SPEAKERPHONE = "speakerphone";
	public static final String KEY_RINGERMODE = "ringerMode";
	public static final String KEY_RINGERVIBRATE = "ringerVibrate";
	public static final String KEY_NOTIFVIBRATE = "notifVibrate";
	public static final String KEY_SUNDAY = "daySunday";
	public static final String KEY_MONDAY = "dayMonday";
	public static final String KEY_TUESDAY = "dayTuesday";
	public static final String KEY_WEDNESDAY = "dayWednesday";
	public static final String KEY_THRUSDAY = "dayThursday";
	public static final String KEY_FRIDAY = "dayFriday";
	public static final String KEY_SATURDAY = "daySaturday";
	public static final String KEY_HOUR = "timeHour";
	public static final String KEY_MINUTE = "timeMinute";
	/**
	 * Schedule flag column; setAllActiveSchedulesOff treats the text 'true' as set and writes
	 * 'false' to clear it.
	 */
	public static final String KEY_CXBX = "cxbx";
	/**
	 * Exceptions-table columns reuse some of these texts (KEY_NOTIFICATION_RINGTONE,
	 * KEY_RINGER_RINGTONE), so the same column name appears in two tables while being addressed
	 * through different constants.
	 */
	private static final String KEY_RINGTONE_NOTIFICATION = "ringtoneNotification";
	private static final String KEY_RINGTONE_RINGER = "ringtoneRinger";
	private static final String KEY_PROFILE_ICON = "profileIcon";
	private static final String KEY_CUSTOM_RINGER_VOLUME = "customRingerVolume";
	private static final String KEY_VOICE_TEXT = "voiceText";


	/**
	 * Column names for exceptionsTable; KEY_EXCEPTIONS_PROFILE holds the profile name, which
	 * deleteProfile and RenameProfile match on.
	 */
	private static final String KEY_ONOFF = "_onoff";
	private static final String KEY_PHONE_ONOFF = "phoneOnOff";
	private static final String KEY_SMS_ONOFF = "smsOnOff";
	private static final String KEY_EXCEPTIONS_PROFILE = "profile";
	private static final String KEY_NOTIFICATION_RINGTONE = "ringtoneNotification";
	private static final String KEY_RINGER_RINGTONE = "ringtoneRinger";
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


	/**
	 * Column names for quickTable; each row links a start profile and an end profile by name, plus
	 * an hour, a minute and an end time.
	 */
	private static final String QUICK_ONOFF = "qOnOff";
	private static final String QUICK_START_PROFILE = "qStartProfile";
	private static final String QUICK_END_PROFILE = "qendProfile";
	private static final String QUICK_HOUR = "qHour";
	private static final String QUICK_MINUTE = "qMinute";
	private static final String QUICK_END_TIME = "qEndTime";


	/**
	 * Column names for vibrateTable; VIB_PROFILE has the same text as KEY_EXCEPTIONS_PROFILE,
	 * which is why some queries write the literal "profile = ?".
	 */
	private static final String VIB_PROFILE = "profile";
	private static final String VIB_PACKAGE_NAME = "packageName";
	private static final String VIB_PATTERN = "pattern";
	private static final String VIB_ONOFF = "onoff";
	private static final String VIB_APP_NAME = "appName";


	/**
	 * File name the SQLiteOpenHelper opens under the app's database directory.
	 */
	public static final String DATABASE_NAME = "profileDB";
	private static final String PROFILES_TABLE = "profiles";
	private static final String SCHEDULES_TABLE = "schedules";
	private static final String EXCEPTIONS_TABLE = "exceptionsTable";
	private static final String QUICK_TABLE = "quickTable";

	private static final String VIBRATE_TABLE = "vibrateTable";


	/**
	 * Schema version passed to the helper; raising it runs onUpgrade, whose steps are each gated
	 * by the version they add, so a new step belongs in a new oldVersion check.
	 */
	private static final int DATABASE_VERSION = 4; 

	

	/**
	 * DDL for the profiles table; every column is text, and the NOT NULL day, hour and minute
	 * columns are why insertProfile fills them with empty strings.
	 */
	private static final String DATABASE_CREATE =
        "create table profiles (_id integer primary key autoincrement, "

        	+ KEY_PROFILE + " text not null, "
            	+ KEY_SYSTEM + " text not null, "
            	+ KEY_RINGERVOLUME + " text null, "
            	+ KEY_NOTIFVOLUME + " text not null, "
            	+ KEY_MEDIA + " text not null, "
            	+ KEY_ALARM + " text null, "
            	+ KEY_INCALL + " text not null, "
            	+ KEY_SPEAKERPHONE + " text not null, "
            	+ KEY_RINGERMODE + " text null, "
            	+ KEY_RINGERVIBRATE + " text null, "
            	+ KEY_NOTIFVIBRATE + " text null, "
            	+ KEY_SUNDAY + " text not null, "   
            	+ KEY_MONDAY + " text null, "
            	+ KEY_TUESDAY + " text not null, "
            	+ KEY_WEDNESDAY + " text not null, "                    
            	+ KEY_THRUSDAY + " text null, "
            	+ KEY_FRIDAY + " text not null, "
            	+ KEY_SATURDAY + " text not null, "
            	+ KEY_HOUR + " text not null, "
            	+ KEY_MINUTE + " text not null, "
            	+ KEY_CXBX + " text null, "
            	+ KEY_RINGTONE_NOTIFICATION + " text null, "
            	+ KEY_RINGTONE_RINGER + " text null, "
            	+ KEY_PROFILE_ICON + " text null, "
            	+ KEY_CUSTOM_RINGER_VOLUME + " text not null, "
            	+ KEY_VOICE_TEXT + " text null" +	
        ");";
	
	  /**
	   * DDL for the schedules table, which stores day flags and time as text; doesScheduleExist
	   * and deleteSchedule compare them as exact text.
	   */
	  private static final String SCHEDULES_TABLE_CREATE =
		        "create table schedules (_id integer primary key autoincrement, "
		        
		        	+ KEY_PROFILE + " text not null, "
		            	+ KEY_SUNDAY + " text not null, "   
		            	+ KEY_MONDAY + " text null, "
		            	+ KEY_TUESDAY + " text not null, "
		            	+ KEY_WEDNESDAY + " text not null, "                    
		            	+ KEY_THRUSDAY + " text null, "
		            	+ KEY_FRIDAY + " text not null, "
		            	+ KEY_SATURDAY + " text not null, "
		            	+ KEY_HOUR + " text not null, "
		            	+ KEY_MINUTE + " text not null, "
		            	+ KEY_CXBX + " text null" +
		        ");";

	  /**
	   * DDL for the quick table, the only schema here with integer columns (hour, minute and end
	   * time).
	   */
	  private static final String QUICK_TABLE_CREATE =
		        "create table quickTable (_id integer primary key autoincrement, "
		        + QUICK_START_PROFILE + " text not null, "
		        + QUICK_END_PROFILE + " text not null, "
		        + QUICK_ONOFF + " text not null, "
		        + QUICK_HOUR + " integer,"
		        + QUICK_MINUTE + " integer, "
		        + QUICK_END_TIME + " integer" +
		        ");";

	  /**
	   * DDL for the exceptions table; the on/off, phone, SMS, profile, global and use-default
	   * columns are NOT NULL, so inserts must supply them.
	   */
	  private static final String EXCEPTIONS_TABLE_CREATE =
		        "create table exceptionsTable (_id integer primary key autoincrement, "
		        + KEY_ONOFF + " text not null, "
		        + KEY_PHONE_ONOFF + " text not null, "
		        + KEY_SMS_ONOFF + " text not null, "
		        + KEY_EXCEPTIONS_PROFILE + " text not null, "
		        + KEY_NOTIFICATION_RINGTONE + " text null, "
		        + KEY_RINGER_RINGTONE + " text null, "
		        + KEY_CONTACT_NAME + " text null, "
		        + KEY_PHONE_NUMBER + " text null, "
		        + KEY_START_HOUR + " text null, "
		        + KEY_START_MINUTE + " text null, "
		        + KEY_END_HOUR + " text null, "
		        + KEY_END_MINUTE + " text null, "
		        + KEY_DAY_MON + " text null, "
		        + KEY_DAY_TUE + " text null, "
		        + KEY_DAY_WED + " text null, "
		        + KEY_DAY_THU + " text null, "
		        + KEY_DAY_FRI + " text null, "
		        + KEY_DAY_SAT + " text null, "
		        + KEY_DAY_SUN + " text null, "
		        + KEY_GLOBAL_ONOFF + " text not null, "
		        + KEY_CONTACT_PHOTO + " text null, " 
		        + KEY_GROUP_ID + " text null, " 
		        + KEY_GROUP_NAME + " text null, "
		        + KEY_USE_DEFAULT_VOLUME + " text not null" +  
		        ");";	
	  
	  /**
	   * DDL for the vibrate table; profile, package name, pattern and on/off are required, while
	   * the app name may be null.
	   */
	  private static final String VIBRATE_TABLE_CREATE =
		        "create table vibrateTable (_id integer primary key autoincrement, "
		        
		        	+ VIB_PROFILE + " text not null, "
		                + VIB_PACKAGE_NAME + " text not null, "   
		                + VIB_PATTERN + " text not null, "    
		                + VIB_ONOFF + " text not null, "  		        
		            	+ VIB_APP_NAME + " text null" +
		        ");";
	
	/**
	 * Used for SharedPreferences access, broadcasts and building the nested helper adapter in
	 * deleteProfile.
	 */
	private final Context context; 
    
    /**
     * Created once in the constructor; close() goes through it, so reopening after close uses the
     * same helper.
     */
    private DatabaseHelper DBHelper;
    /**
     * Null until open() runs; every table method dereferences it, so calling one before open()
     * throws a NullPointerException.
     */
    private SQLiteDatabase db;
    
    /**
     * Only builds the helper; no database file is opened or created until open() is called.
     */
    public DBAdapter(Context ctx) 
    {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }
        
    /**
     * Reads the vibrate current-profile name from the preferences file named "key", returning ""
     * when absent; deleteProfile compares against it to decide whether to clear it.
     */
    public String LoadProfilePref()
    {
    	SharedPreferences sp = context.getSharedPreferences(
			"key", Context.MODE_PRIVATE);
    	return sp.getString(Util.VIBRATE_CURRENT_PROFILE, "");
    }
    
    /**
     * Opens DATABASE_NAME at DATABASE_VERSION; the framework calls onCreate for a new file and
     * onUpgrade when the stored version is lower.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper 
    {
        DatabaseHelper(Context context) 
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Creates only the profiles table; a failure is logged and swallowed, which also covers
         * the already-exists error when onUpgrade calls this at its end.
         */
        @Override
        public void onCreate(SQLiteDatabase db) 
        {

            try 
            {
                db.execSQL(DATABASE_CREATE);
            } 
            catch (SQLException e) 
            {
            	Util.log("error DBAdapter onCreate: " + e);
            }           
        }

        /**
         * Applies schema steps cumulatively: each block runs when the stored version predates it,
         * so upgrading from 2 to 4 skips the first block, adds profileIcon, then adds
         * customRingerVolume and voiceText.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {

        	if (oldVersion < 2)
        	{
        		db.execSQL("ALTER TABLE profiles ADD COLUMN ringtoneNotification text null;");
        		db.execSQL("ALTER TABLE profiles ADD COLUMN ringtoneRinger text null;");
        	}
        	if (oldVersion < 3)
        	{
        		db.execSQL("ALTER TABLE profiles ADD COLUMN profileIcon text null;");
        	}
        	if (oldVersion < 4)
        	{
        		// SQLite only lets ALTER TABLE add a NOT NULL column when it has a default, so
        		// existing rows receive 0 here.
        		db.execSQL("ALTER TABLE profiles ADD COLUMN customRingerVolume text not null default 0;");
        		db.execSQL("ALTER TABLE profiles ADD COLUMN voiceText text null;");
        	}

            // On an upgraded database the profiles table already exists, so the create statement
            // throws and onCreate's catch logs it; the call has effect only if the table is
            // missing.
            onCreate(db);

        }
    }    
    
    /**
     * Opens or creates the database through the helper, which may run onCreate or onUpgrade first;
     * returning this lets callers chain new DBAdapter(ctx).open().
     */
    public DBAdapter open() throws SQLException 
    {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the helper's database; afterwards db still refers to the closed instance, so table
     * methods fail until open() is called again.
     */
    public void close() 
    {
        DBHelper.close();
    }
    
    /**
     * Drops all five tables, including schedules, quick timers, exceptions and vibration settings;
     * createNewTable must follow before any other method can use them.
     */
    public void deleteAllProfiles() 
    {
        db.execSQL("DROP TABLE IF EXISTS " + PROFILES_TABLE);
        	db.execSQL("DROP TABLE IF EXISTS " + SCHEDULES_TABLE);
        	db.execSQL("DROP TABLE IF EXISTS " + QUICK_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + EXCEPTIONS_TABLE); 
        db.execSQL("DROP TABLE IF EXISTS " + VIBRATE_TABLE); 
    }
    
    /**
     * Creates all five tables in order; execSQL throws if any already exists, so this is meant to
     * run after deleteAllProfiles.
     */
    public void createNewTable() 
    {

       db.execSQL(DATABASE_CREATE);  
       db.execSQL(SCHEDULES_TABLE_CREATE);  
       db.execSQL(QUICK_TABLE_CREATE); 
       db.execSQL(EXCEPTIONS_TABLE_CREATE);
       db.execSQL(VIBRATE_TABLE_CREATE);         

    }
            
    /**
     * Returns a cursor over every profile row, or null if the query throws; the projection omits
     * voiceText, so callers needing it must use getProfile or getVoiceTextPreference.
     */
    public Cursor getAllProfiles() 
    {  
    	Cursor mCursor;
    	try
    	{
    		// Column indexes in the returned cursor follow this array's order, e.g. _id at 0,
    		// profileName at 1 and customRingerVolume at 15.
    		mCursor = db.query(PROFILES_TABLE, new String[] {KEY_ROWID, 
	            		KEY_PROFILE, KEY_SYSTEM, 
	            		KEY_RINGERVOLUME, KEY_NOTIFVOLUME, KEY_MEDIA,
	            		KEY_ALARM, KEY_INCALL, 
	            		KEY_SPEAKERPHONE, 
	            		KEY_RINGERMODE, KEY_RINGERVIBRATE, KEY_NOTIFVIBRATE, 
	            		KEY_RINGTONE_NOTIFICATION, KEY_RINGTONE_RINGER, 
	            		KEY_PROFILE_ICON, KEY_CUSTOM_RINGER_VOLUME}, null, null, null, 
	            		null, null);
    	}

    	catch (Exception e) 
        {
    		mCursor = null;
        	Util.log("DBAdapter getAllProfiles: " + e);
        }
            
    	return mCursor;
    }

    /**
     * Same projection as getAllProfiles plus voiceText at index 16, filtered by exact profile
     * name; an unknown name yields an empty cursor, and a query error yields null.
     */
    public Cursor getProfile(String profile)
    {
    	Cursor mCursor;
    	try
    	{
    		mCursor = db.query(PROFILES_TABLE, new String[] {KEY_ROWID, 
	            		KEY_PROFILE, KEY_SYSTEM, 
	            		KEY_RINGERVOLUME, KEY_NOTIFVOLUME, KEY_MEDIA,
	            		KEY_ALARM, KEY_INCALL, 
	            		KEY_SPEAKERPHONE, 
	            		KEY_RINGERMODE, KEY_RINGERVIBRATE, KEY_NOTIFVIBRATE, 
	            		KEY_RINGTONE_NOTIFICATION, KEY_RINGTONE_RINGER, 
	            		KEY_PROFILE_ICON, KEY_CUSTOM_RINGER_VOLUME,
	            		KEY_VOICE_TEXT}, "profileName = ?", new String[] {profile}, null, 
	            		null, null);
    	}

    	catch (Exception e) 
        {
    		mCursor = null;
        	Util.log("DBAdapter getProfile: " + e);
        }
            
    	return mCursor;
    }
    
    /**
     * Counts profile rows through COUNT(*); a parse failure leaves 0, while an error from rawQuery
     * itself is thrown to the caller.
     */
    public int profileRowCount()
    {
    	int count = 0;
    	String countQuery = "SELECT Count(*) FROM " + PROFILES_TABLE;
        Cursor c = db.rawQuery(countQuery, null);
        // COUNT(*) always produces one row, so moving to the first row positions the cursor on the
        // count.
        c.moveToFirst();
        try
        {
            count = Integer.parseInt(c.getString(0));
        }
        catch (Exception e)
        {
        	
        }
        
        return count;
    }
    
    /**
     * Returns only _id and profileName for every profile; errors are swallowed and give null.
     */
    public Cursor getAllProfileNames()  
    {  
    	Cursor mCursor = null;
    	
    	try
    	{
    		mCursor = db.query(PROFILES_TABLE, new String[] {KEY_ROWID, 
		            		KEY_PROFILE}, null, null, null, 
		            		null, null);
    	}

    	catch (Exception e) 
        {
    		
        }

    	return mCursor;
    }
    
    /**
     * True when at least one profile row has this exact name; a query error is logged and reported
     * as false.
     */
    public boolean doesProfileExist(String profile)
    {
    	Cursor mCursor;
    	boolean exists = false;
    	
    	try
    	{
    		mCursor = db.query(PROFILES_TABLE,new String[]{KEY_PROFILE}, "profileName = ?", new String[]{profile}, null, null, null);
    		if(mCursor.getCount() > 0)
    			exists = true;
    		mCursor.close();
    	}
    	catch (Exception e)
    	{
    		Util.log("DBAdapter doesProfileExist: " + e);
    		exists = false;
    	}
    	
    	return exists;
    }
    
    /**
     * Adds one profile and returns true when SQLite assigns a row id; insert returns -1 on
     * failure, for example when a NOT NULL value such as customRinger is null.
     */
    public boolean insertProfile(String profileName, String systemVolume, String ringerVolume, String notifVolume,
    		String media, String alarm, String inCall, 
    		String speakerphone, String ringerMode, String ringerVibrate, String notifVibrate, 
    		String customRinger, String notificationRingtone, String ringerRingtone)
    {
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
        // The schedule-style columns in the profiles table are NOT NULL, so empty strings are
        // written to let the insert succeed.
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
		initialValues.put(KEY_RINGTONE_NOTIFICATION, notificationRingtone);
		initialValues.put(KEY_RINGTONE_RINGER, ringerRingtone);
        return db.insert(PROFILES_TABLE, null, initialValues) > 0;
    }
        
    /**
     * Rewrites the row whose name is oldProfile, including its name; only the profiles table
     * changes here, while RenameProfile is the method that carries a new name into the other
     * tables. Returns true if a row changed.
     */
    public boolean updateProfile(String newProfile, String oldProfile, String systemVolume, 
    		String ringerVolume, String notifVolume, String media, String alarm, String inCall, 
    		String speakerphone, String ringerMode, String ringerVibrate, String notifVibrate,
    		String customRinger, String notificationRingtone, String ringerRingtone)
    {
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
        initialValues.put(KEY_RINGTONE_NOTIFICATION, notificationRingtone);
        initialValues.put(KEY_RINGTONE_RINGER, ringerRingtone);
        return db.update(PROFILES_TABLE, initialValues, "profileName = ?", 
        		new String[]{oldProfile}) > 0;	
    }
    
    /**
     * Sets the icon text for every profile row with this name; false when no row matched.
     */
    public boolean updateProfileIcon(String profileName, String profileIcon)
    {
    	ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_PROFILE_ICON, profileIcon);
        
        return db.update(PROFILES_TABLE, initialValues, "profileName = ?", new String[]{profileName}) > 0;
    }
    
    /**
     * Returns a cursor holding just the icon column for the named profile, or null after a logged
     * error.
     */
    public Cursor getProfileIcon(String profile)
    {
    	Cursor mCursor;
    	try
    	{
    		mCursor = db.query(PROFILES_TABLE, new String[]{KEY_PROFILE_ICON}, 
				"profileName = ?", new String[] {profile},
				null, null, null);
    	}
    	catch (Exception e)
    	{
    		Util.log("getProfileIcon error: " + e);
    		mCursor = null;
    	}
    	
    	return mCursor;
    }
            
    /**
     * Writes the ringer mode text for the named profile; false when no row matched.
     */
    public boolean updateRingerMode(String profileName, String ringerMode)
    {
    	ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_RINGERMODE, ringerMode);
        
        return db.update(PROFILES_TABLE, initialValues, 
        			"profileName = ?", 
        			new String[]{profileName}) > 0;
    }
    
    /**
     * Stores the voice-text setting for the named profile; false when no row matched.
     */
    public boolean updateVoiceText(String profileName, String onoff)
    {
    	ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_VOICE_TEXT, onoff);
        
        return db.update(PROFILES_TABLE, initialValues, 
        			"profileName = ?", 
        			new String[]{profileName}) > 0;
    }
    
    /**
     * Returns the voiceText column for the named profile; rows upgraded from versions below 4 hold
     * null here until updateVoiceText writes a value.
     */
    public Cursor getVoiceTextPreference(String profileName)
    {
    	Cursor mCursor;
    	try
    	{
    		mCursor = db.query(PROFILES_TABLE, new String[]{KEY_VOICE_TEXT}, 
				"profileName = ?", new String[] {profileName},
				null, null, null);
    	}
    	catch (Exception e)
    	{
    		Util.log("getVoiceTextPreference error: " + e);
    		mCursor = null;
    	}
    	
    	return mCursor;
    }
        
    /**
     * Looks up the profile name for a row id passed as text, giving a one-column cursor that is
     * empty when no row has that id.
     */
    public Cursor GetProfileByID(String id)
    {    	
    	Cursor mCursor;
    	try
    	{
    		mCursor = db.query(PROFILES_TABLE, new String[]{KEY_PROFILE}, "_id = ?", new String[]{id}, null, null, null);

    	}
    	
    	catch (Exception e)
    	{
    		Util.log("exception GetProfileByID " + e);
    		mCursor = null;
    	}
    	
    	return mCursor;

    }
    
    /**
     * Returns _id and profileName for the named profile, so the id is cursor column 0; used by
     * GetProfileIDHelper.
     */
    public Cursor GetProfileID(String profile)
    {
    	Cursor mCursor;
    	try
    	{
    		mCursor = db.query(PROFILES_TABLE,new String[]{KEY_ROWID, KEY_PROFILE}, "profileName = ?", new String[]{profile}, 
    				null, null, null);
    	}
    	
    	catch (Exception e)
    	{
    		Util.log("exception GetProfileByID " + e);
    		mCursor = null;
    	}
    	
    	return mCursor;
    }
    
    /**
     * Opens a separate adapter, reads the profile's id and closes it again, so it can be called
     * without an open instance; returns null when no row matches or an error occurs.
     */
    public static String GetProfileIDHelper(Context context, String profile)
    {
    	String profileID = null;
    	DBAdapter db = new DBAdapter(context);
    	
    	try
    	{
    		Cursor mCursor = null;
    		db.open();
    		mCursor = db.GetProfileID(profile);
    		// The loop runs over every matching row and keeps the last id; with duplicate names
    		// the highest-positioned row's id is returned.
    		if(mCursor.moveToFirst())
    		{
    			do
    			{
    				profileID = mCursor.getString(0);
    			
    			}while(mCursor.moveToNext());	
    		}
    		db.close();
    	}
    	
    	catch (Exception e)
    	{
    		// Also reached with a NullPointerException when GetProfileID returned null; the
    		// adapter is still closed and null is returned.
    		Util.log("no profile with this id exists");
    		db.close();
    	}
    	
    	return profileID;
    }
        
    /**
     * Removes a profile and every record that refers to it by name, after broadcasting the
     * deletion, then clears matching notification slots.
     */
    public void deleteProfile(String profile)
    { 	
    	// The id is read first, before the profile row is deleted; for an unknown name it is null
    	// and the broadcast carries a null id.
    	String id = GetProfileIDHelper(context, profile);
     	
    	// Receivers get the broadcast before the deletes below run, so they may still see the rows
    	// if they read the database immediately.
    	Intent intent = new Intent();  
    	intent.setAction("com.fenlatec.rice.volume.master.PROFILE_DELETED");
    	intent.putExtra("id", id); 
    	intent.putExtra("profile", profile); 	
    	context.sendBroadcast(intent);
    	
    	// Each table delete has its own try so a failure in one table, such as a missing optional
    	// table, does not stop the remaining deletes.
    	try
    	{
    		db.delete(PROFILES_TABLE, "profileName = ?", 
            		new String[]{profile});
    	}
    	catch (Exception e)
    	{
    		Util.log("delete from db error: " + e);
    	}
    	try
    	{
    		db.delete(SCHEDULES_TABLE, "profileName = ?", 
            		new String[]{profile});
    	}
    	catch (Exception e)
    	{
    		Util.log("delete from db error: " + e);
    	}
    	try
    	{
    		db.delete(EXCEPTIONS_TABLE, "profile = ?", 
            		new String[]{profile});
    	}
    	catch (Exception e)
    	{
    		Util.log("delete from db error: " + e);
    	}
    	try
    	{
    		// Deletes the vibration settings for this profile and, if it was the stored current
    		// vibrate profile, resets that preference to an empty string.
    		db.delete(VIBRATE_TABLE, VIB_PROFILE + " = ?", 
            		new String[]{profile});
    		
    		if (profile.equals(LoadProfilePref()))
    		{
    			Util.SavePreference(context, Util.VIBRATE_CURRENT_PROFILE, "");
    		}
    	}
    	catch (Exception e)
    	{
    		Util.log("delete from db error: " + e);
    	}
    	try
    	{
    		// Quick rows name a profile in two columns, so rows that start with it and rows that
    		// end with it are deleted in two separate passes.
    		db.delete(QUICK_TABLE, "qStartProfile = ?",
    				new String[]{profile});
    	}
    	catch (Exception e)
    	{
    		Util.log("delete from db error: " + e);
    	}
    	try
    	{
    		db.delete(QUICK_TABLE, "qendProfile = ?",
    				new String[]{profile});
    	}
    	catch (Exception e)
    	{
    		Util.log("delete from db error: " + e);
    	}
    	// Clears any of the five notification slots (keys suffixed 1 through 5) that held this
    	// profile.
    	try
    	{
    		String p = "";
    		SharedPreferences	
    			sp = context.getSharedPreferences("notifications_key", Context.MODE_PRIVATE);
    		for(int i = 1; i<6; i++)
    		{
    			p = sp.getString("notification_profle_" + i, "");
    			
    			if(Util.validString(p))
    				{
    					if(p.equals(profile))
    					{
    						Util.SaveNotificationPreference(context, 
    								"notification_profle_" + i, "");
    						// The object is built only for its constructor's effect after a slot
    						// changes, and is not kept.
    						new NotificationProfiles(context);
    					}
    				}
    		}    		
    	}
    	catch (Exception e)
    	{
    		Util.log("delete error: " + e);
    	}
    	
    	
    }
    
    /**
     * Renames a profile everywhere it is referenced by name: the profiles table, exceptions, both
     * quick-table columns, schedules, vibration settings and the notification slots.
     */
    public void RenameProfile(String oldProfile, String newProfile, String id)
    {
    	ContentValues initialValues;
    	
    	Util.log("rename oldProfile: " + oldProfile);
    	Util.log("sending rename broadcast");
    	
    	// The broadcast carries the caller-supplied id and the new name, and is sent before any
    	// table is updated.
    	Intent intent = new Intent();  
    	intent.setAction("com.fenlatec.rice.volume.master.RENAMED_AUDIO_PROFILE");
    	intent.putExtra("id", id); 
    	intent.putExtra("profile", newProfile); 	
    	context.sendBroadcast(intent);

    	
    	// Each table update is isolated in its own try so one failing table does not stop the
    	// rest; nothing is rolled back if only some succeed.
    	try
    	{
    		initialValues = new ContentValues();
    		initialValues.put(KEY_PROFILE, newProfile);
        
    		db.update(PROFILES_TABLE, initialValues, "profileName = ?", 
            		new String[]{oldProfile});
    	} 
    	catch (Exception e)
    	{
    		Util.log("Update Profile, profiles error: " + e);
    	}
    	try
    	{
    		initialValues = new ContentValues();
    		initialValues.put(KEY_EXCEPTIONS_PROFILE, newProfile);
        
    		db.update(EXCEPTIONS_TABLE, initialValues, "profile = ?", 
            		new String[]{oldProfile});	
    	} 	
    	catch (Exception e)
    	{
    		Util.log("Update Profile, exceptionsTable error: " + e);
    	}
    	  	
    	// Start and end profile columns are updated separately, so a quick row using oldProfile
    	// for both ends is renamed in both.
    	try
    	{
    		initialValues = new ContentValues();
    		initialValues.put(QUICK_START_PROFILE, newProfile);
        
    		db.update(QUICK_TABLE, initialValues, "qStartProfile = ?", 
            		new String[]{oldProfile});  		
    	}
    	catch (Exception e)
    	{
    		Util.log("Update Profile, quickTable error: " + e);
    	}
    	try
    	{
    		initialValues = new ContentValues();
    		initialValues.put(QUICK_END_PROFILE, newProfile);
        
    		db.update(QUICK_TABLE, initialValues, "qendProfile = ?", 
            		new String[]{oldProfile});
    	}
    	catch (Exception e)
    	{
    		Util.log("Update Profile, quickTable error: " + e);
    	}
    	try
    	{
    		initialValues = new ContentValues();
    		initialValues.put(KEY_PROFILE, newProfile);
        
    		db.update(SCHEDULES_TABLE, initialValues, "profileName = ?", 
            		new String[]{oldProfile});	
    	} 
    	catch (Exception e)
    	{
    		Util.log("Update Profile, schedules error: " + e);
    	}
    	try
    	{
    		initialValues = new ContentValues();
    		initialValues.put(VIB_PROFILE, newProfile);
        
    		db.update(VIBRATE_TABLE, initialValues, "profile = ?", 
            		new String[]{oldProfile});	
    	} 
    	catch (Exception e)
    	{
    		Util.log("Update Profile, vibrateTable error: " + e);
    	}
    	// Any of the five notification slots naming oldProfile is rewritten to newProfile, then
    	// the notification profile object is rebuilt.
    	try
    	{
    		String p = "";
    		SharedPreferences	
    			sp = context.getSharedPreferences("notifications_key", Context.MODE_PRIVATE);
    		for(int i = 1; i<6; i++)
    		{
    			p = sp.getString("notification_profle_" + i, "");
    			
    			if(Util.validString(p))
    			{
    				if(p.equals(oldProfile))
    				{
    					Util.SaveNotificationPreference(context, 
    								"notification_profle_" + i, newProfile);
    					new NotificationProfiles(context);
    				}
    			}
    		}
    			 
    	}
    	catch (Exception e)
    	{
    		Util.log("delete error: " + e);
    	}
    	
    }
    
    /**
     * Probes the schedules table with a query; if that throws, the table is assumed missing and
     * created. Returns true only when it had to be created.
     */
    public boolean createIfNotExists()
    {
    	boolean tableNotExists = false;
    	try
    	{
    		// The probe's cursor is closed at once since only whether the query succeeds matters.
    		db.query(SCHEDULES_TABLE, null, null, null, null, 
    				null, null).close();
    	}
    	catch (Exception e)
    	{
    		db.execSQL(SCHEDULES_TABLE_CREATE);
        	tableNotExists = true;
    	}
    	
    	return tableNotExists;
    }
    
    /**
     * Returns every schedule row with _id first and the flag column last (index 11), or null if
     * the query throws.
     */
    public Cursor getAllSchedules()  
    {  
    	Cursor mCursor = null;
    	try
    	{
    		mCursor = db.query(SCHEDULES_TABLE, new String[] {KEY_ROWID, 
	            		KEY_PROFILE, KEY_SUNDAY, KEY_MONDAY, 
	            		KEY_TUESDAY, KEY_WEDNESDAY,
	            		KEY_THRUSDAY, KEY_FRIDAY, 
	            		KEY_SATURDAY, KEY_HOUR, 
	            		KEY_MINUTE, KEY_CXBX}, null, null, null, 
	            		null, null);
    	}
    	
    	catch (Exception e)
    	{

    	}
    	
    	return mCursor;  
    }
    
    /**
     * Fetches one schedule by its _id passed as text, with the same column order as
     * getAllSchedules; null after an error.
     */
    public Cursor getScheduleByKey(String key)  
    {  
    	Cursor mCursor = null;
    	try
    	{
    		mCursor = db.query(SCHEDULES_TABLE, new String[] {KEY_ROWID, 
	            		KEY_PROFILE, KEY_SUNDAY, KEY_MONDAY, 
	            		KEY_TUESDAY, KEY_WEDNESDAY,
	            		KEY_THRUSDAY, KEY_FRIDAY, 
	            		KEY_SATURDAY, KEY_HOUR, 
	            		KEY_MINUTE, KEY_CXBX}, "_id = ?", 
	            		new String[] {key}, null, 
	            		null, null);
    	}
    	
    	catch (Exception e)
    	{

    	}
    	
    	return mCursor;  
    }
    
    /**
     * True when a schedule matches all ten values exactly as text, so "7" and "07" for the hour
     * count as different; errors are swallowed and give false.
     */
    public boolean doesScheduleExist(String profileName, String sun, String mon, String tue, String wed, String thu,
    		String fri, String sat, String hr, String min)
    {
    	Cursor mCursor;
    	boolean exists = false;
    	
    	try
    	{
    		mCursor = db.query(SCHEDULES_TABLE,new String[]{KEY_PROFILE, KEY_SUNDAY, KEY_MONDAY, KEY_TUESDAY, KEY_WEDNESDAY, KEY_THRUSDAY, KEY_FRIDAY, KEY_SATURDAY, KEY_HOUR, KEY_MINUTE},
    			"profileName = ? AND daySunday = ? AND dayMonday = ? AND dayTuesday = ? AND dayWednesday = ? AND dayThursday = ? AND dayFriday = ? AND daySaturday = ? AND timeHour = ? AND timeMinute = ?",
    			new String[]{profileName, sun, mon, tue, wed, thu, fri, sat, hr, min}, null, null, null);
    		if(mCursor.getCount() > 0)
    			exists = true;
    	}
    	catch (Exception e)
    	{
    		
    	}
    	
    	return exists;
    }
    
    /**
     * Adds a schedule row with the given day flags, time and flag value; true when SQLite assigns
     * a row id.
     */
    public boolean insertSchedule(String profileName, String sun, String mon, String tue, String wed, String thu,
    		String fri, String sat, String hr, String min, String cxbx)
    {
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
    
    /**
     * Replaces every column of the schedule whose _id equals profileKey, including its profile
     * name; true if the row existed.
     */
    public boolean updateSchedule(String profileKey, String profileName, String sun, String mon, String tue, String wed, String thu,
    		String fri, String sat, String hr, String min, String cxbx)
    {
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
        
    	return db.update(SCHEDULES_TABLE, initialValues, 
        		"_id = ?", 
        		new String[]{profileKey}) > 0;
    	
    }
     
    /**
     * Sets only the flag column of one schedule row.
     */
    public boolean updateActiveSchedule(String key, String cxbx)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_CXBX, cxbx);
        
        return db.update(SCHEDULES_TABLE, initialValues, 
        		"_id = ?", 
        		new String[]{key}) > 0;
    }
    
    /**
     * Clears the flag on every schedule whose value is the text 'true'; returns false when none
     * were set, not only on failure.
     */
    public boolean setAllActiveSchedulesOff()
    {
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(KEY_CXBX, "false");
    	
    	return db.update(SCHEDULES_TABLE, initialValues, 
        		"cxbx = 'true'", 
       			null) > 0;
    }

    /**
     * Deletes by matching all ten values instead of by id, so every duplicate schedule with
     * identical values is removed together.
     */
    public void deleteSchedule(String profileName, String sun, String mon, String tue, String wed, String thu,
    		String fri, String sat, String hr, String min)
    { 	
    	db.delete(SCHEDULES_TABLE,
    			"profileName = ? AND daySunday = ? AND dayMonday = ? AND dayTuesday = ? AND dayWednesday = ? "
    			+ "AND dayThursday = ? AND dayFriday = ? AND daySaturday = ? AND timeHour = ? AND timeMinute = ?",
    			new String[]{profileName, sun, mon, tue, wed, thu, fri, sat, hr, min});
    	
    }
    
    /**
     * Deletes the one schedule whose _id equals key.
     */
    public void deleteScheduleByKey(String key)
    { 	
    	db.delete(SCHEDULES_TABLE,"_id = ?",
    			new String[]{key});
    }
    
    /**
     * Returns every exception row, with _id first and the use-default flag last at index 24; null
     * after a logged error.
     */
    public Cursor getAllNewExceptions()  
    {  
    	Cursor mCursor = null;
    	try
    	{
    		mCursor = db.query(EXCEPTIONS_TABLE, new String[] {KEY_ROWID, 
	            		KEY_ONOFF, KEY_PHONE_ONOFF, KEY_SMS_ONOFF, KEY_EXCEPTIONS_PROFILE, KEY_NOTIFICATION_RINGTONE, 
	            		KEY_RINGER_RINGTONE, KEY_CONTACT_NAME, KEY_PHONE_NUMBER, KEY_START_HOUR, KEY_START_MINUTE,
	            		KEY_END_HOUR, KEY_END_MINUTE, KEY_DAY_MON, KEY_DAY_TUE, KEY_DAY_WED,
	            		KEY_DAY_THU, KEY_DAY_FRI, KEY_DAY_SAT,
	            		KEY_DAY_SUN, KEY_GLOBAL_ONOFF,  
	            		KEY_CONTACT_PHOTO,
	            		KEY_GROUP_ID, KEY_GROUP_NAME, KEY_USE_DEFAULT_VOLUME}, null, null, null, 
	            		null, null);
    	}
    	
    	catch (Exception e)
        {
    		mCursor = null;
    		Util.log("DB Error: getAllScreeners" + e);
        }
    	
    	return mCursor;
    }
    
    /**
     * Fetches one exception by integer row id; the id is appended to the selection directly
     * because it is an int.
     */
    public Cursor getNewException(int rowID)  
    {  
    	Cursor mCursor = null;
    	try
    	{
    		mCursor = db.query(EXCEPTIONS_TABLE, new String[] {KEY_ROWID, 
    					KEY_ONOFF, KEY_PHONE_ONOFF, KEY_SMS_ONOFF, KEY_EXCEPTIONS_PROFILE, KEY_NOTIFICATION_RINGTONE, 
    					KEY_RINGER_RINGTONE, KEY_CONTACT_NAME, KEY_PHONE_NUMBER, KEY_START_HOUR, KEY_START_MINUTE,
    					KEY_END_HOUR, KEY_END_MINUTE, KEY_DAY_MON, KEY_DAY_TUE, KEY_DAY_WED,
    					KEY_DAY_THU, KEY_DAY_FRI, KEY_DAY_SAT,
    					KEY_DAY_SUN, KEY_GLOBAL_ONOFF,  
    					KEY_CONTACT_PHOTO,
    					KEY_GROUP_ID, KEY_GROUP_NAME, KEY_USE_DEFAULT_VOLUME}, KEY_ROWID + " = " + rowID, 
            		null, null, null, null);
    	}
    	
    	catch (Exception e)
        {
    		mCursor = null;
    		Util.log("DB Error: getScreener" + e);
        }
    	
    	return mCursor;  
    }
    
    /**
     * True when an exception row with this id exists; errors are logged and give false.
     */
    public boolean doesNewExceptionExist(int rowID)
    {
    	Cursor mCursor;
    	boolean exists = false;
    	
    	try
    	{
    		mCursor = db.query(EXCEPTIONS_TABLE,new String[]{KEY_ROWID}, KEY_ROWID + " = " + rowID, null, null, null, null);
    		if(mCursor.getCount() > 0)
    			exists = true;
    	}
    	catch (Exception e)
    	{
    		exists = false;
    		Util.log("DB Error: doesScreenerExist" + e);
    	}
    	
    	return exists;
    }
    
    /**
     * Adds one exception row and logs when the insert fails; returns true only when SQLite assigns
     * a row id.
     */
    public boolean insertNewException(String onOff, String phoneOnOff, String SMSOnOff, 
    		String profile, String ringtoneNotification, 
    		String ringtoneRinger, String contactName, String phoneNumber, 
    		String startHour, String startMinute, String endHour, String endMinute, 
    		String dayMon, String dayTue, String dayWed, String dayThu, String dayFri, String daySat, String daySun, 
    		String globalOnOff, String contactPhoto, String groupID, String groupName, String useDefault)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ONOFF, onOff);
        initialValues.put(KEY_PHONE_ONOFF, phoneOnOff);
        initialValues.put(KEY_SMS_ONOFF, SMSOnOff);
        initialValues.put(KEY_EXCEPTIONS_PROFILE, profile);
        initialValues.put(KEY_NOTIFICATION_RINGTONE, ringtoneNotification);
        initialValues.put(KEY_RINGER_RINGTONE, ringtoneRinger);        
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
        
        boolean inserted = false;
        
        if(db.insert(EXCEPTIONS_TABLE, null, initialValues) > 0)
        	inserted = true;
        
        if(!inserted)
        	Util.log("DB Error: insertScreener");
        
        return inserted;
    }
    
    /**
     * Rewrites every column of the exception whose id is rowID; a row id that is not a number
     * throws NumberFormatException from parseInt before any update.
     */
    public boolean updateNewException(String rowID, String onOff, String phoneOnOff, String SMSOnOff, 
    		String profile, String ringtoneNotification, 
    		String ringtoneRinger, String contactName, String phoneNumber, 
    		String startHour, String startMinute, String endHour, String endMinute, 
    		String dayMon, String dayTue, String dayWed, String dayThu, String dayFri, String daySat, String daySun, 
    		String globalOnOff, String contactPhoto, String groupID, String groupName, String useDefault)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ONOFF, onOff);
        initialValues.put(KEY_PHONE_ONOFF, phoneOnOff);
        initialValues.put(KEY_SMS_ONOFF, SMSOnOff);
        initialValues.put(KEY_EXCEPTIONS_PROFILE, profile);
        initialValues.put(KEY_NOTIFICATION_RINGTONE, ringtoneNotification);
        initialValues.put(KEY_RINGER_RINGTONE, ringtoneRinger);        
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
		
		int id = Integer.parseInt(rowID);
        
		boolean inserted = false;
        
        if(db.update(EXCEPTIONS_TABLE, initialValues, KEY_ROWID + " = " + id, null) > 0)
        	inserted = true;
        
        if(!inserted)
        	Util.log("DB Error: updateScreener");
        
        return inserted;
    }
    
    /**
     * Deletes the exception with this id; errors are logged and not rethrown.
     */
    public void deleteNewExceptions(int rowID)
    { 	
        try
        {
        	db.delete(EXCEPTIONS_TABLE, KEY_ROWID + " = " + rowID, null);
        	
        }
        catch (Exception e)
        {
        	Util.log("DB Error: deleteScreener: " + e);
        }
    }
    
    /**
     * Sets only the on/off column of one exception identified by its _id text.
     */
    public boolean updateExceptionOnOff(String key, String onOff)
    {
    	ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ONOFF, onOff);
        return db.update(EXCEPTIONS_TABLE, initialValues, "_id = ?", 
        		new String[] {key}) > 0;
    }
    
    /**
     * Same probe-and-create pattern as createIfNotExists, for the exceptions table; true only when
     * the table was created here.
     */
    public boolean createNewExceptionsTableIfNotExists()
    {
    	boolean tableNotExists = false;
    	try
    	{
    		db.query(EXCEPTIONS_TABLE, null, null, null, null, 
    				null, null).close();
    	}
    	catch (Exception e)
    	{
    		db.execSQL(EXCEPTIONS_TABLE_CREATE);
        	tableNotExists = true;
    	}
    	
    	return tableNotExists;
    }
     
    /**
     * Turns off every exception whose on/off text is 'true'; false when none were on.
     */
    public boolean setAllActiveNewExceptionsOff()
    {
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(KEY_ONOFF, "false");
    	
    	return db.update(EXCEPTIONS_TABLE, initialValues, 
        		"_onoff = 'true'", 
       			null) > 0;
    }
    
    /**
     * Adds a quick timer; the hour and minute strings land in integer columns, where SQLite stores
     * numeric text as integers.
     */
    public boolean insertNewQuick(String startProfile, String endProfile, 
    		String onOff, String hour, String minute, String endTime)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(QUICK_START_PROFILE, startProfile);
        initialValues.put(QUICK_END_PROFILE, endProfile);
        initialValues.put(QUICK_ONOFF, onOff);
        initialValues.put(QUICK_HOUR, hour);
        initialValues.put(QUICK_MINUTE, minute);
        initialValues.put(QUICK_END_TIME, minute);
        
        return db.insert(QUICK_TABLE, null, initialValues) > 0;
    }
    
    /**
     * Rewrites the quick row whose _id equals ID; true when it existed.
     */
    public boolean updateNewQuick(String ID, String startProfile, String endProfile, 
    		String onOff, String hour, String minute, String endTime)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(QUICK_START_PROFILE, startProfile);
        initialValues.put(QUICK_END_PROFILE, endProfile);
        initialValues.put(QUICK_ONOFF, onOff);
        initialValues.put(QUICK_HOUR, hour);
        initialValues.put(QUICK_MINUTE, minute);
        initialValues.put(QUICK_END_TIME, minute);
        
        return db.update(QUICK_TABLE, initialValues, 
        		"_id = ?", 
        		new String[]{ID}) > 0;
    }
    
    /**
     * Deletes one quick row by _id text.
     */
    public void deleteNewQuickByID(String ID)
    { 	
    	db.delete(QUICK_TABLE,"_id = ?",
    			new String[]{ID});
    }
    
    /**
     * Probe-and-create for the quick table; true only when it was created by this call.
     */
    public boolean createNewQuickTableIfNotExists()
    {
    	boolean tableNotExists = false;
    	try
    	{
    		db.query(QUICK_TABLE, null, null, null, null, 
    				null, null).close();
    	}
    	catch (Exception e)
    	{
    		db.execSQL(QUICK_TABLE_CREATE);
        	tableNotExists = true;
    	}
    	
    	return tableNotExists;
    }
    
    /**
     * Returns every quick row in table-column order, _id first; query errors are swallowed and
     * give null.
     */
    public Cursor getAllNewQuick()  
    {  
    	Cursor mCursor = null;
    	try
    	{
    		mCursor = db.query(QUICK_TABLE, new String[] {KEY_ROWID, 
	            		QUICK_START_PROFILE, QUICK_END_PROFILE, QUICK_ONOFF, QUICK_HOUR, QUICK_MINUTE, 
	            		QUICK_END_TIME}, null, null, null, 
	            		null, null);
    	}
    	
    	catch (Exception e)
    	{

    	}
    	
    	return mCursor;  
    }
   
    /**
     * Fetches one quick row by _id text, with the same column order as getAllNewQuick.
     */
    public Cursor getNewQuickByID(String ID)  
    {  
    	Cursor mCursor = null;
    	try
    	{
    		mCursor = db.query(QUICK_TABLE, new String[] {KEY_ROWID, 
	            		QUICK_START_PROFILE, QUICK_END_PROFILE, QUICK_ONOFF, QUICK_HOUR, QUICK_MINUTE, 
	            		QUICK_END_TIME}, "_id = ?", new String[]{ID}, null, 
	            		null, null);
    	}
    	
    	catch (Exception e)
    	{

    	}
    	
    	return mCursor;  
    }
    
    /**
     * Switches off every quick row whose on/off text is 'true'; false when none were on.
     */
    public boolean setAllNewQuickOff()
    {
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(QUICK_ONOFF, "false");
    	
    	return db.update(QUICK_TABLE, initialValues, 
        		"qOnOff = 'true'", 
       			null) > 0;
    }
    
    /**
     * Sets the on/off text of one quick row.
     */
    public boolean updateNewQuickOnOff(String key, String onOff)
    {
        ContentValues initialValues = new ContentValues();
    	initialValues.put(QUICK_ONOFF, onOff);
    	
    	return db.update(QUICK_TABLE, initialValues, 
        		"_id = ?", 
        		new String[]{key}) > 0;
    	
    }
    
    /**
     * Writes a new end time for one quick row; the value is stored as given.
     */
    public boolean updateNewQuickEndTime(String key, String endTime)
    {
        ContentValues initialValues = new ContentValues();
    	initialValues.put(QUICK_END_TIME, endTime);
    	
    	return db.update(QUICK_TABLE, initialValues, 
        		"_id = ?", 
        		new String[]{key}) > 0;
    }  
    
    /**
     * Sets the end time of every quick row to one second before now, in epoch milliseconds; if now
     * were 1,000,000 ms the stored value would be 999,000.
     */
    public void resetNewQuickEndTime()
    {
    	Calendar cal = Calendar.getInstance();  
		cal.add(Calendar.SECOND, -1);
		String now = Long.toString(cal.getTimeInMillis());
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(QUICK_END_TIME, now);
		
		// A null where clause updates all rows in the quick table.
		db.update(QUICK_TABLE, initialValues, null, null);
    }

    /**
     * Returns every vibration row with _id first; query errors are swallowed and give null.
     */
    public Cursor getAllVibrate()  
    {  
    	Cursor mCursor = null;
    	try
    	{
    		mCursor = db.query(VIBRATE_TABLE, new String[] {KEY_ROWID, 
	            		VIB_PROFILE, VIB_PACKAGE_NAME, VIB_PATTERN, VIB_ONOFF, VIB_APP_NAME}, null, 
	            		null, null, null, null);
    	}
    	catch (Exception e)
    	{
    		
    	}
    	return mCursor;  
    }
    
    /**
     * Returns the vibration rows for one profile; String.valueOf turns a null profile into the
     * text "null", which then matches only that literal.
     */
    public Cursor getAllVibrateWithProfile(String profile)  
    {  
    	Cursor mCursor = null;
    	try
    	{
    		mCursor = db.query(VIBRATE_TABLE, new String[] {KEY_ROWID, 
	            		VIB_PROFILE, VIB_PACKAGE_NAME, VIB_PATTERN, 
	            		VIB_ONOFF, VIB_APP_NAME}, "profile = ?", 
            		new String[]{String.valueOf(profile)}, null, null, null);
    	}
    	catch (Exception e)
    	{
    		
    	}
    	return mCursor;  
    }
    
    /**
     * Note the parameter order is package first, profile second, the reverse of
     * vibrateSetupExists; returns null after a logged error.
     */
    public Cursor getVibrateWithProfileAndPackage(String packageName, String profile)  
    {  
    	Cursor mCursor = null;
    	try
    	{
    		mCursor = db.query(VIBRATE_TABLE, new String[] {KEY_ROWID, 
	            		VIB_PROFILE, VIB_PACKAGE_NAME, VIB_PATTERN, 
	            		VIB_ONOFF, VIB_APP_NAME}, 
            		"profile = ? AND " + VIB_PACKAGE_NAME + " = ?", 
            		new String[]{String.valueOf(profile), String.valueOf(packageName)}, null, null, null);
    	}
    	catch (Exception e)
    	{
    		Util.log("error with getVibrateWithProfileAndPackage: " + e);
    		mCursor = null;
    	}
    	return mCursor;  
    }
    
    /**
     * Probe-and-create for the vibrate table; true only when it was created by this call.
     */
    public boolean createVibrateTableIfNotExists()
    {
    	boolean tableNotExists = false;
    	try
    	{
    		db.query(VIBRATE_TABLE, null, null, null, null, 
    				null, null).close();
    	}
    	catch (Exception e)
    	{
    		db.execSQL(VIBRATE_TABLE_CREATE);
        	tableNotExists = true;
    	}
    	
    	return tableNotExists;
    }
    
    /**
     * Returns the _id of the first vibration row for this profile and package, or null when none
     * exists or an error occurs.
     */
    public String vibrateSetupExists(String profile, String packageName)
    {
    	String id = null;
    	Cursor cursor;
    	String query =  "SELECT * FROM " + VIBRATE_TABLE + " WHERE " +
    					VIB_PROFILE + " = ? AND "
    					+ VIB_PACKAGE_NAME + " = ?";
    	
		try
		{  			    		
			// SELECT * returns columns in table order, so column 0 is _id.
			cursor =  db.rawQuery(query, new String[]{String.valueOf(profile), String.valueOf(packageName)});
		
			if(cursor != null && cursor.getCount() > 0)
			{
				if(cursor.moveToFirst())
					id = cursor.getString(0);
			}
		}
		catch (Exception e)
		{
			Util.log("error with vibrateSetupExists DB: " + e);
			id = null;
		}
		
    	return id;
    }
    
    /**
     * Deletes one vibration row by _id text.
     */
    public void deleteVibrateByID(String ID)
    { 	
    	db.delete(VIBRATE_TABLE,"_id = ?",
    			new String[]{ID});
    }
    
    /**
     * Deletes every vibration row for the named profile.
     */
    public void deleteVibrateByProfile(String profile)
    { 	
    	db.delete(VIBRATE_TABLE,VIB_PROFILE + " = ?",
    			new String[]{profile});
    }
    
    /**
     * Adds one vibration setting; true when SQLite assigns a row id.
     */
    public boolean insertVibrate(String profile, String packageName, String pattern,
    		String onoff, String appName)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(VIB_PROFILE, profile);
        initialValues.put(VIB_PACKAGE_NAME, packageName);
        initialValues.put(VIB_PATTERN, pattern);
        initialValues.put(VIB_ONOFF, onoff);
        initialValues.put(VIB_APP_NAME, appName);        
        
        return db.insert(VIBRATE_TABLE, null, initialValues) > 0;
    }
    
    /**
     * Rewrites every column of the vibration row whose _id equals ID; true when it existed.
     */
    public boolean updateVibrate(String ID, String profile, String packageName, String pattern,
    		String onoff, String appName)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(VIB_PROFILE, profile);
        initialValues.put(VIB_PACKAGE_NAME, packageName);
        initialValues.put(VIB_PATTERN, pattern);
        initialValues.put(VIB_ONOFF, onoff);
        initialValues.put(VIB_APP_NAME, appName);
        
        return db.update(VIBRATE_TABLE, initialValues, 
        		"_id = ?", 
        		new String[]{ID}) > 0;
    }
    
    /**
     * Writes the given value into the on/off column of one vibration row.
     */
    public boolean updateActiveVibrate(String key, String cxbx)
    {
        ContentValues initialValues = new ContentValues();
    	initialValues.put(VIB_ONOFF, cxbx);
    	
    	return db.update(VIBRATE_TABLE, initialValues, 
        		"_id = ?", 
        		new String[]{key}) > 0;
    	
    }
      
}
