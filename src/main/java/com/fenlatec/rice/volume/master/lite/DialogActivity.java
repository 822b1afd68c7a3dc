/*
 * Shows a small menu for one profile, whose name arrives in the "profileName" extra, with edit,
 * delete and cancel buttons. When the voice-text package is installed it also shows a per-profile
 * voice-text switch. Edit returns the name to the caller under result code PROFILE_EDIT. Delete
 * first asks for confirmation in YesNoDialog and, on RESULT_OK, cancels the profile's schedule and
 * quick alarms, clears it from the headphone and car-dock preferences and removes it from the
 * database. The check box and toggle keep a three-state value per profile in the database, and the
 * toggle also broadcasts its state.
 */
package com.fenlatec.rice.volume.master.lite;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.fenlatec.rice.volume.master.lite.quick.QuickReceiver;
import com.fenlatec.rice.volume.master.lite.schedules.AlarmReceiver;

public class DialogActivity extends Activity {
	Button btn_edit_dialog, btn_delete_dialog, btn_cancel_dialog;
	ToggleButton tb_voiceText;
	CheckBox cb_onOff;
	LinearLayout ll_voiceTextContainer;
	/**
	 * Empty when no extras arrive, and null when the extras lack the key; in both cases the edit
	 * and delete handlers do nothing.
	 */
	String profileName = "";
	/**
	 * Static, so shared by every instance; LoadPreferences refreshes them before deleteProfile
	 * compares against them.
	 */
	static String headphonePluggedProfile, carDockProfile;
	/**
	 * PROFILE_EDIT is sent back as a result code, while YESNO is the request code for the
	 * confirmation dialog checked in onActivityResult.
	 */
	static int PROFILE_EDIT = 11, PROFILE_SAVE = 4, SCHEDULES = 7, YESNO = 753456; 
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.dialog_activity_layout);
	    
	    btn_edit_dialog = (Button)findViewById(R.id.btn_edit_dialog);
	    btn_delete_dialog = (Button)findViewById(R.id.btn_delete_dialog);
	    btn_cancel_dialog = (Button)findViewById(R.id.btn_cancel_dialog);
	    tb_voiceText = (ToggleButton)findViewById(R.id.tb_voiceText);
	    cb_onOff = (CheckBox)findViewById(R.id.cb_onOff);
	    ll_voiceTextContainer = (LinearLayout)findViewById(R.id.ll_voiceTextContainer);
	    
	    Bundle profileNameBundle = this.getIntent().getExtras();
		if (profileNameBundle != null) {
			profileName = profileNameBundle.getString("profileName");
		} else {
			profileName = "";
		}
		
		btn_edit_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (profileName != null && profileName.length() > 0) {
					// The intent only carries the name back through setResult; this activity does
					// not start it.
					Intent intent = new Intent(getApplicationContext(), LoadProfile.class);		
					final Bundle bundle = new Bundle();
					bundle.putString("newProfileName", profileName);
					intent.putExtras(bundle);		
					setResult(PROFILE_EDIT, intent);
					finish();
				}
			}
		});
		
		btn_delete_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (profileName != null && profileName.length() > 0) {  
					// Deletion waits for the dialog's answer in onActivityResult; any result other
					// than RESULT_OK leaves the profile in place.
					Intent intent = new Intent(getApplicationContext(), YesNoDialog.class);
					intent.putExtra("title", getString(R.string.common_delete_are_you_sure));
					startActivityForResult(intent, YESNO);
				}
			}
		});
		
		btn_cancel_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		if (Util.isPackageInstalled(getApplicationContext(), "com.fenlatec.rice.voice.text")) {
			ll_voiceTextContainer.setVisibility(LinearLayout.VISIBLE);
			      
			// Read only when the package is installed; otherwise the voice-text controls stay
			// hidden and the database is not read.
			int voiceTextPref = getVoiceTextPreference();
			
			boolean cbIsChecked = true;
			if (voiceTextPref == 0) {
				cbIsChecked = false;
			}
			
			// The listener is attached only after this call, so restoring the state does not write
			// back to the database.
			cb_onOff.setChecked(cbIsChecked);
			cb_onOff.setOnCheckedChangeListener(voiceTextCheckBoxListener);
			tb_voiceText.setEnabled(cb_onOff.isChecked());
			tb_voiceText.setOnCheckedChangeListener(voiceTextListener);
			
			boolean voiceTextOn = false;
			if (voiceTextPref == 2) {
				voiceTextOn = true;
			}
			
			// The toggle listener is already attached, so if this changes the toggle's state it
			// broadcasts and rewrites the value; for a stored 2 the toggle turns on and 2 is
			// written again.
			tb_voiceText.setChecked(voiceTextOn);
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {          
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    if (requestCode == YESNO && resultCode == RESULT_OK) {
	    	deleteProfile(profileName);
	    	finish();
	    }
	}
	
	private void deleteProfile(String profileName) {
		DBAdapter db = new DBAdapter(this);
		db.open();
		
		//Schedules
		try {
			// Column 0 is the schedule key and column 1 its profile name. Each matching row's
			// alarm is cancelled by rebuilding a broadcast to AlarmReceiver with the key as
			// request code, so it can match an alarm registered that way.
			Cursor c2 = db.getAllSchedules();
			//go to first and parse
			if (c2.moveToFirst()) {
				do {
					//cancel the old event
					String profName = c2.getString(1);
					if (profName.equals(profileName)) {
						String profileKeyID = c2.getString(0);
						
						Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
						intent.putExtra("profileKey", profileKeyID);
						// A non-numeric key makes parseInt throw, which jumps to the catch and
						// skips the delete.
						PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), Integer.parseInt(profileKeyID), intent, PendingIntent.FLAG_CANCEL_CURRENT);
						AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
						am.cancel(sender);
					}
				} while (c2.moveToNext());
			}
			c2.close();
			
			//Quick
			Cursor c = db.getAllProfiles();
			
			if (c.moveToFirst()) {
				do { 
					String profile1 = c.getString(1);
					String profile2 = c.getString(2);
					
					// A quick entry names two profiles in columns 1 and 2; a match on either
					// cancels that entry's QuickReceiver alarm, using column 0 as the request
					// code.
					if (profile1.equals(profileName) || profile2.equals(profileName)) {
						String ID = c.getString(0);
						Intent intent = new Intent(getApplicationContext(), QuickReceiver.class);
						intent.putExtra("endProfile", profileName);
						
						//to stop the event
						PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
						        Integer.parseInt(ID), intent, 
						        PendingIntent.FLAG_UPDATE_CURRENT);
	
						// And now cancel the alarm.
						AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
						alarmManager.cancel(pendingIntent);
					} 

				} while (c.moveToNext());
			}
			c.close();
			
			// Reloads the static assignments so the comparisons below see the stored values.
			LoadPreferences();
			
			if (profileName.equals(headphonePluggedProfile)) {
				Util.SavePreference(getApplicationContext(), "headphonePluggedProfile", "");
			}
			
			if (profileName.equals(carDockProfile)) {
				Util.SavePreference(getApplicationContext(), "carDockDocked", "");
			}
			
			// The row is removed only after every alarm and preference step succeeds; an exception
			// before this leaves the profile in the database.
			db.deleteProfile(profileName);
		} catch (Exception e) {
			// A failed delete shows no success toast.
			Util.log("deleteProfile error: " + e);
			db.close();
			return;
		}
		
		db.close();		
		
		new CustomToast(getApplicationContext().getString(R.string.common_delete_successful), getApplicationContext(), getLayoutInflater(), Color.WHITE, false);
	}
	
	public void LoadPreferences() {
		SharedPreferences sp = getSharedPreferences("key", Context.MODE_PRIVATE); 
		// An absent key reads as an empty string, so the comparisons in deleteProfile never get
		// null from here.
		headphonePluggedProfile = sp.getString("headphonePluggedProfile", "");  
		carDockProfile = sp.getString("carDockDocked", ""); 
	} 
	
	private CompoundButton.OnCheckedChangeListener voiceTextListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Without a valid profile name the toggle changes only on screen; nothing is sent or
			// stored.
			if (Util.validString(profileName)) {
				Intent intent = new Intent();
				intent.setAction("com.fenlatec.rice.voice.text_BROADCAST");
				intent.putExtra("onoff_broadcast", isChecked);
				
				sendBroadcast(intent);
				
				// Turning on stores 2 and turning off stores 1; 0 is written only by the check box
				// listener.
				int voiceTextPreference = 1;
				if (isChecked) {
					voiceTextPreference = 2;
				} else {
					voiceTextPreference = 1;
				}
				
				DBAdapter db = new DBAdapter(getApplicationContext());
				db.open();
				db.updateVoiceText(profileName, Integer.toString(voiceTextPreference));
				db.close();
			}
		}
	};
	
	// 0 = disabled, 1 = enabled but off, 2 = enabled and on
	private int getVoiceTextPreference() {
		DBAdapter db = new DBAdapter(getApplicationContext());
		db.open();
		
		int result = 0;
		
		Cursor c = db.getVoiceTextPreference(profileName);
		
		// Every row is read and the last one decides. A value other than null, empty, "0", "1" or
		// "2" keeps the result of the row before it, or 0 if there is none.
		if (c.moveToFirst()) {
			do {
				String pref = c.getString(0);
				
				if (pref == null || pref.equals("") || pref.equals("0")) {
					result = 0;
				} else if (pref.equals("1")) {
					result = 1;
				} else if (pref.equals("2")) {
					result = 2;
				}
				
			} while (c.moveToNext());
		}
		c.close();
		
		db.close();
		
		return result;
	}
	
	private CompoundButton.OnCheckedChangeListener voiceTextCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking turns the toggle off, then writes "0" (disabled) over what its listener
			// wrote. Checking writes "1" (enabled but off).
			Util.SavePreference(getApplicationContext(), "voiceTextCheckBox", isChecked);
			tb_voiceText.setEnabled(isChecked);
			
			if (isChecked) {
				DBAdapter db = new DBAdapter(getApplicationContext());
				db.open();

				db.updateVoiceText(profileName, "1");

				db.close();
			} else {
				tb_voiceText.setChecked(false);

				DBAdapter db = new DBAdapter(getApplicationContext());
				db.open();
				
				db.updateVoiceText(profileName, "0");
				
				db.close();
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		// Finishes without setResult, so the caller gets the default RESULT_CANCELED.
		finish();
	}
}
