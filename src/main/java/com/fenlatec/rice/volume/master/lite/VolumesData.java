/*
 * Holds one volume profile row as strings, and fillList builds a list of these rows from the
 * database through DBAdapter.
 */
package com.fenlatec.rice.volume.master.lite;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class VolumesData {
	public String ID;
	public String profileName;
	public String system;
	public String ringer;
	public String notif;
	public String media;
	public String alarm;
	public String incall;
	public String speaker;
	public String customRinger;

	public VolumesData() {

	}

	public VolumesData(String ID, String profileName, String system, String ringer, String notif, String media, String alarm, String incall,
			String speaker, String customRinger) {
		this.ID = ID;
		this.profileName = profileName;
		this.system = system;
		this.ringer = ringer;
		this.notif = notif;
		this.media = media;
		this.alarm = alarm;
		this.incall = incall;
		this.speaker = speaker;
		this.customRinger = customRinger;
	}

	/**
	 * Opens a DBAdapter and reads every row from getAllProfiles. Columns 0 to 8 map to the id, the
	 * name and seven volume fields, and customRinger comes from column 15, so columns 9 to 14 are
	 * skipped. The list is empty when there are no rows or when an exception is caught before any
	 * row is added.
	 */
	public ArrayList<VolumesData> fillList(Context context) {
		ArrayList<VolumesData> volume = new ArrayList<VolumesData>();

		DBAdapter db = new DBAdapter(context);
		db.open();
		try {
			Cursor c = db.getAllProfiles();
			if (c.moveToFirst()) {
				do {
					volume.add(new VolumesData(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c
							.getString(6), c.getString(7), c.getString(8), c.getString(15)));
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			db.close();
		}
		db.close();

		return volume;
	}
}
