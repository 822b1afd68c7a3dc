/*
 * Holds one exception rule: switches for the rule, calls and SMS, a profile name and ringtone
 * URIs, a contact number or group to match, start and end times, and per-weekday flags.
 * fillExceptionsList turns every row from DBAdapter.getAllNewExceptions into an instance by column
 * position 0 to 24. writeToParcel and readFromParcel move the same 25 values as strings in that
 * same order, so the cursor columns, the long constructor's parameters and both parcel methods
 * must stay aligned. A blank instance from the no-argument constructor is enough to call
 * fillExceptionsList, which reads none of its fields.
 */
package com.fenlatec.rice.volume.master.lite.exceptions;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenlatec.rice.volume.master.lite.DBAdapter;
import com.fenlatec.rice.volume.master.lite.Util;

import java.util.ArrayList;

public class ExceptionsObject implements Parcelable {
	/**
	 * -1 is the id before a row id is set; Initialize uses the same value.
	 */
	public int _id = -1;
	public boolean _onoff = true;
	public boolean _phoneOnOff = true;
	public boolean _smsOnOff = true;
	/**
	 * Strings start empty, but the cursor and parcel paths store null wherever the column or the
	 * parcelled string is null.
	 */
	public String _profile = "";
	public String _ringtoneNotification = "";
	public String _ringtoneRinger = "";
	public String _contactName = "";
	public String _phoneNumber = "";
	/**
	 * Hours and minutes stay as strings; nothing in this class parses them.
	 */
	public String _startHour = "";
	public String _startMinute = "";
	public String _endHour = "";
	public String _endMinute = "";
	public boolean _dayMon = false;
	public boolean _dayTue = false;
	public boolean _dayWed = false;
	public boolean _dayThu = false;
	public boolean _dayFri = false;
	public boolean _daySat = false;
	public boolean _daySun = false;
	public boolean _globalOnOff = false;
	public String _contactPhoto = "";
	public String _groupID = "";
	public String _groupName = "";
	public boolean _useDefault = false;
	
	
	/**
	 * Android rebuilds instances through this; createFromParcel reads the values back in
	 * writeToParcel's order.
	 */
	public static final Parcelable.Creator<ExceptionsObject> CREATOR = new Parcelable.Creator<ExceptionsObject>() {
		public ExceptionsObject createFromParcel(Parcel in) {
			return new ExceptionsObject(in);
		}

		public ExceptionsObject[] newArray(int size) {
			return new ExceptionsObject[size];
		}
	};
	
	
	
	
	
	
	public ExceptionsObject(){
		
	}
	
	
	/**
	 * Parameter order matches cursor columns 0 to 24 and the parcel order.
	 */
	public ExceptionsObject(int _id, boolean _onoff, boolean _phoneOnOff, boolean _smsOnOff,
			String _profile, String _ringtoneNotification, String _ringtoneRinger, String _contactName, String _phoneNumber,
			String _startHour, String _startMinute, String _endHour,
			String _endMinute, boolean _dayMon, boolean _dayTue, boolean _dayWed, 
			boolean _dayThu, boolean _dayFri, boolean _daySat, boolean _daySun, boolean _globalOnOff, String _contactPhoto,
			String _groupID, String _groupName, boolean _useDefault) {
		super();
		this._id = _id;
		this._onoff = _onoff;
		this._phoneOnOff = _phoneOnOff;
		this._smsOnOff = _smsOnOff;
		this._profile = _profile;
		this._ringtoneNotification = _ringtoneNotification;
		this._ringtoneRinger = _ringtoneRinger;
		this._contactName = _contactName;
		this._phoneNumber = _phoneNumber;
		this._startHour = _startHour;
		this._startMinute = _startMinute;
		this._endHour = _endHour;
		this._endMinute = _endMinute;
		this._dayMon = _dayMon;
		this._dayTue = _dayTue;
		this._dayWed = _dayWed;
		this._dayThu = _dayThu;
		this._dayFri = _dayFri;
		this._daySat = _daySat;
		this._daySun = _daySun;
		this._globalOnOff = _globalOnOff;
		this._contactPhoto = _contactPhoto;
		this._groupID = _groupID;
		this._groupName = _groupName;
		this._useDefault = _useDefault;
	}
	
	/**
	 * Fields start at their declared defaults, so if reading stops partway, the unread fields keep
	 * those defaults.
	 */
	public ExceptionsObject(Parcel in){
		readFromParcel(in);
	}
	
	/**
	 * Set only by the Object constructor and returned by obj(); the database and parcel code never
	 * touch it.
	 */
	public Object object;
	
	public ExceptionsObject(Object o){
		object = o;
	}
	
	/**
	 * Returns a new object and leaves this one unchanged; its values equal the field defaults: id
	 * -1, the three switches true, every string empty and every other flag false.
	 */
	public ExceptionsObject Initialize(){
		return new ExceptionsObject(-1,true,true,true,
				"","","","","","","",
				"","", false,false,false,false,false,false,false,false,
				"","","",false);
	}

	Object obj(){
        return this.object;
    }
	
	/**
	 * Changes only the rule's master switch, not the phone or SMS switches.
	 */
	public void setCxbx(boolean onoff){
		this._onoff = onoff;
	}
	
	
	/**
	 * Each call opens its own DBAdapter. On an empty cursor moveToFirst is false and an empty list
	 * comes back. Boolean columns give true only for the text "true" in any case, so "TRUE" gives
	 * true and "1" or null give false. If column 0 is not a number, Integer.parseInt throws, the
	 * catch logs it, and the rows read before it are still returned.
	 */
	public ArrayList<ExceptionsObject> fillExceptionsList(Context context){
		ArrayList<ExceptionsObject> screen = new ArrayList<ExceptionsObject>();
		DBAdapter db = new DBAdapter(context);
		db.open();
		try{
    		Cursor c = db.getAllNewExceptions();
    		if (c.moveToFirst()){
    			do {
    				screen.add(new ExceptionsObject(Integer.parseInt(c.getString(0)), //_id
    								Boolean.parseBoolean(c.getString(1)),  //_onoff
    								Boolean.parseBoolean(c.getString(2)), //_phoneOnOff
    								Boolean.parseBoolean(c.getString(3)), //_smsOnOff
    								c.getString(4), //_profile
    								c.getString(5), //_ringtoneNotification
    								c.getString(6), //_ringtoneRinger
    								c.getString(7), //_contactName
    								c.getString(8), //_phoneNumber
    								c.getString(9), //_startHour
    								c.getString(10), //_startMinute
    								c.getString(11), //_endHour
    								c.getString(12), //_endMinute
    								Boolean.parseBoolean(c.getString(13)), //_dayMon
    								Boolean.parseBoolean(c.getString(14)), //_dayTue
    								Boolean.parseBoolean(c.getString(15)), //_dayWed
    								Boolean.parseBoolean(c.getString(16)), //_dayThu
    								Boolean.parseBoolean(c.getString(17)), //_dayFri
    								Boolean.parseBoolean(c.getString(18)), //_daySat
    								Boolean.parseBoolean(c.getString(19)), //_daySun
    								Boolean.parseBoolean(c.getString(20)), //globalOnOff
    								c.getString(21), //contactPhoto
    								c.getString(22), //groupID
    								c.getString(23), //groupName
    								Boolean.parseBoolean(c.getString(24)))); //useDefault
    			} while (c.moveToNext());
    		}
    		c.close();
		} catch (Exception e){
			Util.log("error fillScreenerList " + e);
			db.close();
		}
		db.close();
		
		// Rows are in cursor order and can be a partial list if a row failed.
		return screen;
	}
	

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		try{
			dest.writeString(Integer.toString(this._id)); //0
			dest.writeString(Boolean.toString(this._onoff)); //1
			dest.writeString(Boolean.toString(this._phoneOnOff)); //2
			dest.writeString(Boolean.toString(this._smsOnOff)); //3
			dest.writeString(this._profile); //4
			dest.writeString(this._ringtoneNotification); //5
			dest.writeString(this._ringtoneRinger); //6
			dest.writeString(this._contactName); //7
			dest.writeString(this._phoneNumber); //8
			dest.writeString(this._startHour); //9
			dest.writeString(this._startMinute); //10
			dest.writeString(this._endHour); //11
			dest.writeString(this._endMinute); //12
			dest.writeString(Boolean.toString(this._dayMon)); //13
			dest.writeString(Boolean.toString(this._dayTue)); //14
			dest.writeString(Boolean.toString(this._dayWed)); //15
			dest.writeString(Boolean.toString(this._dayThu)); //16
			dest.writeString(Boolean.toString(this._dayFri)); //17
			dest.writeString(Boolean.toString(this._daySat)); //18
			dest.writeString(Boolean.toString(this._daySun)); //19
			dest.writeString(Boolean.toString(this._globalOnOff)); //20
			dest.writeString(this._contactPhoto); //21
			dest.writeString(this._groupID); //22
			dest.writeString(this._groupName); //23
			dest.writeString(Boolean.toString(this._useDefault)); //24
		} catch (Exception e){
			Util.log("error writeToParcel: " + e);
		}
	}
	
	private void readFromParcel(Parcel in) {
		try{
			// A Parcel is read in sequence, so this order must match writeToParcel exactly. For
			// example, the string "false" at position 1 gives _onoff false, and a null there also
			// gives false. A non-numeric or null id makes parseInt throw, which skips every later
			// assignment.
			_id = Integer.parseInt(in.readString()); //0
			_onoff = Boolean.parseBoolean(in.readString()); //1
			_phoneOnOff = Boolean.parseBoolean(in.readString()); //2
			_smsOnOff = Boolean.parseBoolean(in.readString()); //3
			_profile = in.readString(); //4
			_ringtoneNotification = in.readString(); //5
			_ringtoneRinger = in.readString(); //6
			_contactName = in.readString(); //7
			_phoneNumber = in.readString(); //8
			_startHour = in.readString(); //9
			_startMinute = in.readString(); //10
			_endHour = in.readString(); //11
			_endMinute = in.readString(); //12
			_dayMon = Boolean.parseBoolean(in.readString()); //13
			_dayTue = Boolean.parseBoolean(in.readString()); //14
			_dayWed = Boolean.parseBoolean(in.readString()); //15
			_dayThu = Boolean.parseBoolean(in.readString()); //16
			_dayFri = Boolean.parseBoolean(in.readString()); //17
			_daySat = Boolean.parseBoolean(in.readString()); //18
			_daySun = Boolean.parseBoolean(in.readString()); //19
			_globalOnOff = Boolean.parseBoolean(in.readString()); //20
			_contactPhoto = in.readString(); //21
			_groupID = in.readString(); //22
			this._groupName = in.readString(); //23
			_useDefault = Boolean.parseBoolean(in.readString()); //24

		} catch (Exception e){
			Util.log("error readFromParcel: " + e);
		}
	}
}
