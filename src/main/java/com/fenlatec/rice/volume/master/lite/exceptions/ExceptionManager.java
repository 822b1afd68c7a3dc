/*
 * Saves one exception rule to the database, choosing between updating an existing row and
 * inserting a new one. It opens a DBAdapter, makes sure the exceptions table exists, does the
 * write and closes the adapter. It returns the adapter's own success result.
 */
package com.fenlatec.rice.volume.master.lite.exceptions;

import android.content.Context;

import com.fenlatec.rice.volume.master.lite.DBAdapter;
import com.fenlatec.rice.volume.master.lite.Util;

public class ExceptionManager {
	Context c;
	
	public ExceptionManager(Context c){
		this.c = c;
	}
	
	
	/**
	 * All fields pass through as strings with no checks here; what each value means is left to
	 * DBAdapter.
	 */
	public boolean updateInsertException(
			String _id, 
			String _onoff, 
			String _phoneOnOff,
			String _smsOnOff,
			String _profile,
			String _ringtoneNotification,
			String _ringtoneRinger,
			String _contactName,
			String _phoneNumber,
			String _startHour,
			String _startMinute,
			String _endHour, 
			String _endMinute, 
			String _dayMon, 
			String _dayTue, 
			String _dayWed, 
			String _dayThu,
			String _dayFri, 
			String _daySat, 
			String _daySun,
			String _globalOnOff,
			String _contactPhoto, 
			String _groupID, 
			String _groupName, 
			String _useDefault
			){
		boolean successfulInsertion = false;
		// Opening the database and checking the table come before every write, so the first save
		// on a fresh database still has a table to use.
		DBAdapter db = new DBAdapter(c);
		//open db
		db.open();
		//Check if table exists
		db.createNewExceptionsTableIfNotExists();
		Util.log("_id " + _id);
		//if this is an update, then update
		//if this is a new entry, then insert
		if(_id != null && _id.length() > 0){
			//update
			Util.log( "update");
			// Reached for any non-empty _id, such as "7", which names the row to update. A null or
			// empty _id goes to the insert branch, which takes no id.
			successfulInsertion = db.updateNewException(
					_id, 
					_onoff, 
					_phoneOnOff, 
					_smsOnOff,
					_profile, 
					_ringtoneNotification, 
					_ringtoneRinger,
					_contactName, 
					_phoneNumber, 
					_startHour, 
					_startMinute, 
					_endHour, 
					_endMinute,
					_dayMon, 
					_dayTue, 
					_dayWed, 
					_dayThu, 
					_dayFri, 
					_daySat, 
					_daySun, 
					_globalOnOff,
					_contactPhoto,
					_groupID,
					_groupName,
					_useDefault);
		}else{
			//insert
			Util.log("insert");
			successfulInsertion = db.insertNewException(
							_onoff, 
							_phoneOnOff, 		
							_smsOnOff,
							_profile, 
							_ringtoneNotification, 
							_ringtoneRinger, 
							_contactName, 
							_phoneNumber, 
							_startHour, 
							_startMinute, 
							_endHour, 
							_endMinute,
							_dayMon, 
							_dayTue, 
							_dayWed, 
							_dayThu, 
							_dayFri, 
							_daySat, 
							_daySun, 
							_globalOnOff,
							_contactPhoto,
							_groupID,
							_groupName,
							_useDefault
					);
		}
		//close up db
		db.close();
		
		return successfulInsertion;
	}
}
