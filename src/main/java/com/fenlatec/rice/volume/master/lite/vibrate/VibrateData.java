/*
 * Holds one stored vibrate setting as public string fields and loads every setting of a profile
 * from the database.
 */
package com.fenlatec.rice.volume.master.lite.vibrate;

import android.content.Context;
import android.database.Cursor;

import com.fenlatec.rice.volume.master.lite.DBAdapter;

import java.util.ArrayList;

public class VibrateData {
	public VibrateData(){
		
	}
	
	public VibrateData(String id, String profile, String packageName, String pattern, String onOff, String appName){
		ID = id; profileName = profile; this.packageName = packageName; this.pattern = pattern; this.onOff = onOff; this.appName = appName;
	}

	public String ID;
	public String profileName;
	public String packageName;
	public String pattern;
	public String onOff;
	public String appName;
	
	public void setSwitch(String myBool) {
		onOff = myBool;
	}
	
	public ArrayList<VibrateData> fillList(Context context, String profile) {
		ArrayList<VibrateData> vibrate = new ArrayList<VibrateData>();
		DBAdapter db = new DBAdapter(context);
		db.open();
		try{
			Cursor c = db.getAllVibrateWithProfile(profile);

			if (c.moveToFirst()) {
				do {
					// Columns 0 to 5 map, in order, to ID, profile, package, pattern, on/off text
					// and app name.
					VibrateData vib = new VibrateData(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5));
					vibrate.add(vib);
				} while (c.moveToNext());
			}
			c.close();
		}catch (Exception e){
			db.close();
		}
		db.close();
		return vibrate;
	}
}
