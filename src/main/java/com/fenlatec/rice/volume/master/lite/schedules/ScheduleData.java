/*
 * Holds one schedule as strings and builds the list of schedules to show. fillList opens a
 * DBAdapter and walks every row from getAllSchedules. It keeps a row when any of columns 2 to 8 or
 * column 11 holds "true". For each row it keeps, getRingerMode opens a second DBAdapter and looks
 * up that profile's ringer mode. Day flags and cxbx are stored as the strings "true" or "false",
 * not as booleans. Hour, minute and ringerMode are numeric strings that callers parse with
 * Integer.parseInt.
 */
package com.fenlatec.rice.volume.master.lite.schedules;

import android.content.Context;
import android.database.Cursor;

import com.fenlatec.rice.volume.master.lite.DBAdapter;

import java.util.ArrayList;

public class ScheduleData {
	
	public String ID;
	public String profileName;
	public String ringerMode;
	public String sun;
	public String mon;
	public String tue;
	public String wed;
	public String thu;
	public String fri;
	public String sat;
	public String hour;
	public String minute;
	/**
	 * Holds "true" or "false" as read from column 11 of the schedule row. The list checkbox
	 * changes it through setCxbx.
	 */
	public String cxbx;
	
	/**
	 * fillList reads no fields of this object, so an empty instance is enough to call it.
	 */
	public ScheduleData(){}
	
	public ScheduleData(String ID, String profileName, String ringerMode, String sun, String mon, String tue, String wed, String thu, String fri, String sat, String hour, String minute, String cxbx){
		
		this.ID = ID;
		this.profileName = profileName;
		this.ringerMode = ringerMode;
		this.sun = sun;
		this.mon = mon;
		this.tue = tue;
		this.wed = wed;
		this.thu = thu;
		this.fri = fri;
		this.sat = sat;
		this.hour = hour;
		this.minute = minute;
		this.cxbx = cxbx;
	}
	
	public void setCxbx(String myBool) {
		cxbx = myBool;
	}
	
	public ArrayList<ScheduleData> fillList(Context context) {
			
		ArrayList<ScheduleData> schedule = new ArrayList<ScheduleData>();
				
		DBAdapter db = new DBAdapter(context); 
	
		db.open();
			
		try {
		
			Cursor c = db.getAllSchedules();
			
			// moveToFirst is false on an empty cursor, so no rows gives an empty list, not null.
			if (c.moveToFirst())
			{
				do {
					// Only list schedules that have at least one day set or are active
					if (c.getString(2).equals("true") || c.getString(3).equals("true") || c.getString(4).equals("true") || c.getString(5).equals("true") || c.getString(6).equals("true") || c.getString(7).equals("true") || c.getString(8).equals("true") || c.getString(11).equals("true")) {
						
						// The cursor columns map as 0 ID, 1 profile name, 2 to 8 sun to sat, 9
						// hour, 10 minute, 11 cxbx. ringerMode does not come from this row; it
						// comes from the profile table through a separate database open for each
						// row kept.
						schedule.add(new ScheduleData(c.getString(0),c.getString(1), getRingerMode(c.getString(1), context), c.getString(2),c.getString(3),c.getString(4),c.getString(5),c.getString(6),c.getString(7),c.getString(8),c.getString(9),c.getString(10),c.getString(11)));
							
					}
				} while (c.moveToNext());
			}
			c.close();
			
		} catch (Exception e) { 
		
			db.close();
			
		}
		
		db.close();	
				
		return schedule;
		
	}
	
	private String getRingerMode(String profileName, Context context) {
		
		String ringerMode = "";
		
		DBAdapter db = new DBAdapter(context); 
		
		db.open();
		
		Cursor c = db.getProfile(profileName);
	    if (c.moveToFirst())
	    {
		     do {
		    	 // Column 9 of the profile row holds the ringer mode. If several rows match, the
		    	 // last one wins; if none match, "" is returned.
		    	 ringerMode = c.getString(9);
		     } while (c.moveToNext());
	 	}
		c.close();
		
		db.close();
		
		return ringerMode;
		
	}
	
}
