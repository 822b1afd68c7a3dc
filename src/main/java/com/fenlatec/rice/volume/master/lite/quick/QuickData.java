/*
 * Holds one quick schedule row as strings and reads every row from the database into a list.
 * fillList maps cursor columns 0 to 6, in order, onto the constructor's ID, start profile, end
 * profile, on/off, hours, minutes and end time.
 */
package com.fenlatec.rice.volume.master.lite.quick;

import android.content.Context;
import android.database.Cursor;

import com.fenlatec.rice.volume.master.lite.DBAdapter;

import java.util.ArrayList;

public class QuickData
{
	// FIELDS
	public String ID = "-1";
	/**
	 * The defaults describe an empty entry: ID "-1", on/off "false", and "0" for each time part.
	 */
	public String startProfile = "";
	public String endProfile = "";
	public String onOff = "false";
	public String hours = "0";
	public String minutes = "0";
	public String endTime = "0";
	
	public QuickData(){}
	
	public QuickData(String ID, String start, String end, String onOff, String hours, String minutes, String endTime)
	{
		this.ID = ID;
		this.startProfile = start;
		this.endProfile = end;
		this.onOff = onOff;
		this.hours = hours;
		this.minutes = minutes;
		this.endTime = endTime;
	}
	
	public ArrayList<QuickData> fillList(Context c)
	{
		// variable
		ArrayList<QuickData> quick = new ArrayList<QuickData>();
		
		// open dbadapter
		DBAdapter db = new DBAdapter(c);
		db.open();
		Cursor cursor;
		
		// If any read throws, the database is closed and the rows collected so far are returned,
		// so the list may be partial or empty.
		try
		{
			cursor = db.getAllNewQuick();
			if (cursor.moveToFirst())
			{
				do
				{
					quick.add(new QuickData(cursor.getString(0),
							cursor.getString(1),
							cursor.getString(2),
							cursor.getString(3),
							cursor.getString(4),
							cursor.getString(5),
							cursor.getString(6)));
				}
				while (cursor.moveToNext());
			}
			cursor.close();
		}
		catch(Exception e){db.close();}
		
		// close dbadapter
		db.close();
		
		// return list
		return quick;
	}
}
