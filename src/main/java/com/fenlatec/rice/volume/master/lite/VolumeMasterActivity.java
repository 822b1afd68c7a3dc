/*
 * Shows the current and maximum level of each audio stream on seek bars, lets the user change
 * them, and hosts a mode for creating or editing a named volume profile. All eight seek bars share
 * one listener that tells them apart by integer tag. A user move writes the stream through
 * AudioManager, or a preference for the custom ringer and speakerphone bars, updates the matching
 * static field in Util, and then updateLayout re-reads everything from VolumeManager. Child
 * screens report back through onActivityResult, where the branch is picked by the result code they
 * set. While the static _isEditing flag is set, the profile button saves, the schedules button
 * cancels, and the action bar carries a name field whose text becomes _createdProfile; on GB_MR1
 * and older the name comes from SaveProfile instead. onCreate prepares database tables, starts
 * RestorePendingIntents and registers a settings observer and a broadcast receiver, and onDestroy
 * unregisters the last two.
 */
package com.fenlatec.rice.volume.master.lite;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenlatec.rice.volume.master.lite.custom.ringer.CustomHelper;
import com.fenlatec.rice.volume.master.lite.exceptions.Exceptions;
import com.fenlatec.rice.volume.master.lite.quick.QuickSchedule;
import com.fenlatec.rice.volume.master.lite.schedules.AlarmReceiver;
import com.fenlatec.rice.volume.master.lite.schedules.RestorePendingIntents;
import com.fenlatec.rice.volume.master.lite.schedules.Schedules;
import com.fenlatec.rice.volume.master.lite.vibrate.VibrateCustom;
import com.fenlatec.rice.volume.master.lite.widget.UpdateWidgets;

public class VolumeMasterActivity extends SherlockActivity {

	LinearLayout button_container;
	ImageButton ib_profiles,ib_ringer,ib_schedules,ib_bubble,ib_quick;
	SeekBar sb_system,sb_ringer,sb_notification,sb_media,sb_alarm,sb_inCall,sb_speakerphone,sb_custom_ringer;
	/**
	 * Each *_num view holds text in the form "current/max", built by currentVolumeToString.
	 */
	TextView txt_system_num,txt_ringer_num,txt_notification_num,txt_media_num,txt_alarm_num,txt_inCall_num,txt_speakerphone_num,txt_speakerphone,txt_customRinger,txt_customRinger_num;
	AudioManager am;
	LinearLayout etxt_outline;
	EditText etxt;
	/**
	 * PROFILE_LOAD is passed as a request code to LoadProfile, while APPLYING_PROFILE,
	 * EDITING_PROFILE and CREATING_PROFILE are compared with the result code in onActivityResult;
	 * PICK_RINGTONE serves both as the request code for RingtoneChooser and as the result code
	 * that branch expects back.
	 */
	int PROFILE_LOAD = 3;
	int APPLYING_PROFILE = 477;
	int EDITING_PROFILE = 512;
	int CREATING_PROFILE = 326;
	int PICK_RINGTONE = 831649;
	
	String _createdProfileOldName = ""; // used in case of renaming a profile
	/**
	 * Name of the profile being created or edited, empty outside edit mode; the action bar field,
	 * SaveProfile and the EDITING_PROFILE result all write it, and getProfileName strips it before
	 * it is used for saving or deleting.
	 */
	String _createdProfile = "";
	/**
	 * Read in LoadPreferences from "speakerphoneOnOff" with a default of 1; when phone abilities
	 * exist, setupCustomRinger hides the speakerphone row if it is 0 and shows it otherwise.
	 */
	int _useSpeakerphone = 0;
	/**
	 * Holds 1 or 0; LoadPreferences sets it from VolumeManager on ICS and newer, and the
	 * RingerMode result overwrites it, with 1 when the extra is absent.
	 */
	int _vibrateAndRing = 1;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so a recreated screen leaves none behind.
	 */
	SettingsContentObserver _settingsContentObserver;
	/**
	 * Static, so the value is shared by every instance of this screen and outlives a recreated
	 * activity while the process lives; it selects the button icons in updateLayout, what the
	 * profile and schedules buttons do, and which menu onCreateOptionsMenu builds.
	 */
	public static boolean _isEditing = false;

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);
        // Must be assigned before setRingerIcon below, which reads the ringer mode from it, and
        // before any seek bar can fire its listener.
        am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        
        ib_profiles=(ImageButton)findViewById(R.id.ib_profiles);
        ib_ringer=(ImageButton)findViewById(R.id.ib_ringer);
        ib_schedules=(ImageButton)findViewById(R.id.ib_schedules);
        ib_bubble=(ImageButton)findViewById(R.id.ib_bubble);
        ib_quick=(ImageButton)findViewById(R.id.ib_quick);
        
        txt_system_num=(TextView)findViewById(R.id.txt_system_num);
        txt_ringer_num=(TextView)findViewById(R.id.txt_ringer_num);
        txt_notification_num=(TextView)findViewById(R.id.txt_notification_num);
        txt_media_num=(TextView)findViewById(R.id.txt_media_num);
        txt_alarm_num=(TextView)findViewById(R.id.txt_alarm_num);
        txt_inCall_num=(TextView)findViewById(R.id.txt_inCall_num);
        txt_speakerphone_num=(TextView)findViewById(R.id.txt_speakerphone_num);
        
        txt_speakerphone=(TextView)findViewById(R.id.txt_speakerphone);
        txt_customRinger=(TextView)findViewById(R.id.txt_customRinger);
        txt_customRinger_num=(TextView)findViewById(R.id.txt_customRinger_num);

        sb_system=(SeekBar)findViewById(R.id.sb_system);
        sb_ringer=(SeekBar)findViewById(R.id.sb_ringer);
        sb_notification=(SeekBar)findViewById(R.id.sb_notification);
        sb_media=(SeekBar)findViewById(R.id.sb_media);
        sb_alarm=(SeekBar)findViewById(R.id.sb_alarm);
        sb_inCall=(SeekBar)findViewById(R.id.sb_inCall);
        sb_speakerphone=(SeekBar)findViewById(R.id.sb_speakerphone);
        sb_custom_ringer=(SeekBar)findViewById(R.id.sb_customRinger);
        
        //use tags so one onprogresschanged is called for all
        sb_system.setTag(1);
        // These numbers are the case labels in seekBarChangeListener, and 3 and 8 are also the two
        // tags that refresh widgets in onStopTrackingTouch, so a tag changed here must be changed
        // there too.
        sb_ringer.setTag(2);
        sb_custom_ringer.setTag(3);
        sb_notification.setTag(4);
        sb_media.setTag(5);
        sb_alarm.setTag(6);
        sb_inCall.setTag(7);
        sb_speakerphone.setTag(8);
        
        // Tags must be set before the listener is attached, because the listener calls toString on
        // the tag of whichever bar fires.
        sb_system.setOnSeekBarChangeListener(seekBarChangeListener);
        sb_ringer.setOnSeekBarChangeListener(seekBarChangeListener);
        sb_custom_ringer.setOnSeekBarChangeListener(seekBarChangeListener);
        sb_notification.setOnSeekBarChangeListener(seekBarChangeListener);
        sb_media.setOnSeekBarChangeListener(seekBarChangeListener);
        sb_alarm.setOnSeekBarChangeListener(seekBarChangeListener);
        sb_inCall.setOnSeekBarChangeListener(seekBarChangeListener);
        sb_speakerphone.setOnSeekBarChangeListener(seekBarChangeListener);
        
        //pre-ics uses its own striped background
        button_container = (LinearLayout)findViewById(R.id.button_container);
        if(Util.getSDKVersion() < Util.ICS){
        	button_container.setBackgroundResource(R.drawable.a_bg_stripes_ginger);
        }
        
        SDFiles.CreateDirectory(this.getApplicationContext());
        

        // LoadPreferences must run before setupCustomRinger, which reads _useSpeakerphone to
        // decide whether the speakerphone row is shown.
        LoadPreferences();
        setRingerIcon();
        
        //add any tables missing from the database
        createTablesThatDontExist();
        GetSetProgress_Max_Text();
        setupCustomRinger();
        
        // Started on every creation of this screen, separately from the start inside
        // createTablesThatDontExist.
        startService(new Intent(this, RestorePendingIntents.class));
        startContentObserver();
        // Paired with unregisterReceiver in onDestroy; the receiver refreshes the whole screen
        // whenever the widget-update broadcast arrives.
        registerReceiver(mReceiver, new IntentFilter(Util.BROADCAST_UPDATE_WIDGETS));
        // In edit mode this button saves the typed profile and leaves edit mode; otherwise it
        // opens LoadProfile for a result.
        ib_profiles.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	//if editing user must save prof first
            	
            	if(_isEditing){
            		// The check uses the stripped name from getProfileName; when it fails the name
            		// field outline turns red, and the TextWatcher turns it black again on the
            		// next keystroke.
            		if(Util.validString(getProfileName()))
            		{
            			// The flag is cleared before invalidateMenu so that the rebuilt menu is
            			// the normal one rather than the name field.
            			_isEditing=false;
            			// Must come before _createdProfileOldName is cleared below, since
            			// saveProfile passes that old name on to CreateUpdateProfile.
            			saveProfile(getProfileName());
                		invalidateMenu();
                		// The preference key is the profile name followed by the
                		// VIBRATE_GLOBAL_ONOFF suffix, so each profile has its own on/off entry; a
                		// profile named Work gets "Work" plus that suffix.
                		Util.SavePreference(getApplicationContext(), getProfileName() + Util.VIBRATE_GLOBAL_ONOFF, true); //turn profile on since its being created...
                		Util.SavePreference(getApplicationContext(), Util.VIBRATE_CURRENT_PROFILE, getProfileName());
                		// With the pending name cleared, a later cancel from the schedules button
                		// finds nothing to delete.
                		Util.SavePreference(getApplicationContext(), Util.VIBRATE_CREATE_PROFILE, "");
                		//change icon,
                    	ib_profiles.setImageResource(R.drawable.a_profile);
                    	ib_schedules.setImageResource(R.drawable.a_clock);
                    	ib_quick.setVisibility(ib_quick.VISIBLE);
                		_createdProfile = "";
                		_createdProfileOldName = "";
                		closeKeyboard();
                		// Widgets are refreshed after the save so they reflect the newly stored
                		// current profile.
                		UpdateWidgets.getInstance(getApplicationContext()).forceUpdate();
            		}
            		else{
            			// etxt_outline stays null until the action bar name field has been
            			// inflated, which happens only above GB_MR1, so on older versions a bad
            			// name changes nothing here.
            			if(etxt_outline != null)
            				etxt_outline.setBackgroundColor(Color.RED);
            		}
            	}
            	else{
            		Intent i = new Intent(getApplicationContext(), LoadProfile.class);
                    startActivityForResult(i, PROFILE_LOAD);
            	}               
            }
          });
        // In edit mode this button cancels editing; otherwise it opens the schedule list.
        ib_schedules.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	//cancel editing
            	if(_isEditing){	
            		_isEditing = false;
           			invalidateMenu();
            		SharedPreferences sp = getSharedPreferences("key", Context.MODE_PRIVATE);
            		// A non-empty value means a name was typed into the name field during this
            		// edit and not yet saved, since a save clears this key.
            		String customProfile = sp.getString(Util.VIBRATE_CREATE_PROFILE, "");  //cleared once a profile is saved	
            		//if a profile was being created, delete its vibrate data
            		if(customProfile.length() > 0){
            			DBAdapter db = new DBAdapter(getApplicationContext());
            			try {
            				db.open();
            				// Deletes by the current stripped name, which can differ from the
            				// stored preference value when it held apostrophes or colons.
            				db.deleteVibrateByProfile(getProfileName());
            				
            				db.close();
            			}catch (Exception e){
            				Util.log("error deleting create profile: " + e);
            				db.close();
            			}
            		}
            		// Cleared whether or not anything was deleted, so the next edit starts with no
            		// pending name.
            		Util.SavePreference(getApplicationContext(), Util.VIBRATE_CREATE_PROFILE, "");
        			
        			//change icon,
                	ib_profiles.setImageResource(R.drawable.a_profile);
                	ib_schedules.setImageResource(R.drawable.a_clock);
                	ib_quick.setVisibility(ib_quick.VISIBLE);
            		_createdProfile = "";
            		_createdProfileOldName = "";
            		closeKeyboard();
            	}
            	else{
            		Intent i = new Intent(getApplicationContext(), Schedules.class);
                    startActivity(i);
            	}
            }
          });
        ib_bubble.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		Intent intent = new Intent(getApplicationContext(), Bubble.class);
        		// Bubble is told whether editing is on; the choice it returns arrives in the
        		// BUBBLE_ID branch of onActivityResult and goes to startActivityFromBubble.
        		intent.putExtra("editing", _isEditing);
        		startActivityForResult(intent, Util.BUBBLE_ID);	
        		
				// The zoom animation matches the orientation; any other orientation value keeps
				// the default transition.
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
					
					overridePendingTransition(R.anim.menu_scale_animation_port,0);
				}
				else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					
					overridePendingTransition(R.anim.menu_scale_animation_land,0);
				}	
        	}
        	
        });
        ib_ringer.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		Intent i = new Intent(getApplicationContext(), RingerMode.class);
        		// RingerMode hands back a vibrateAndRing extra through the RINGER_MODE_SELECTION
        		// result code.
        		startActivityForResult(i, Util.RINGER_MODE_SELECTION);  
        	}
        	
        });
        ib_quick.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		Intent i = new Intent(getApplicationContext(), QuickSchedule.class);
        		startActivity(i);
        	}
        });

    }   
   
    /**
     * Hides the soft keyboard attached to the profile name field; etxt is null until that field
     * has been inflated, and any failure is only logged.
     */
    private void closeKeyboard(){
    	try{
    		if(etxt != null){
    			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(etxt.getWindowToken(), 0);
    		}
    	}catch (Exception e){
			Util.log("error closing keyboard: " + e);
		}
    }

    
    /**
     * When createIfNotExists reports true, every profile row is copied into the schedule table
     * with insertSchedule, and for enabled rows the pending alarm is cancelled first;
     * RestorePendingIntents is then started. The quick and exceptions tables are created in a
     * separate step, so an error in the copy does not stop them.
     */
    private void createTablesThatDontExist(){
    	
    	
    	DBAdapter db = new DBAdapter(getApplicationContext());
		db.open();
	
		try{
			if(db.createIfNotExists()){
				
				Cursor c = db.getAllProfiles();
				if(c.moveToFirst()){
					do {
						//for each profile, cancel and reset pending intent with new database...
						
						String enabled = c.getString(21);
						// The enabled flag is stored as text, so only the exact string "true"
						// counts; the profile key from column 0 becomes both the extra and the
						// request code.
						if(enabled.equals("true")){
							String key = c.getString(0);
							Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
							intent.putExtra("profileKey", key);
							
							// cancel only finds a PendingIntent with the same request code and an
							// equal intent, so the receiver class and the parsed key must agree
							// with how the alarm was set; a key that is not an integer throws
							// here, and the outer catch ends the whole copy.
							PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), Integer.parseInt(key), intent, PendingIntent.FLAG_CANCEL_CURRENT);
							AlarmManager al = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
							//cancel 
							al.cancel(pi);
						}
						// Runs for every profile, enabled or not, copying column 1 and then
						// columns 12 through 21 in that order.
						db.insertSchedule(c.getString(1), c.getString(12), c.getString(13), c.getString(14),c.getString(15),
								c.getString(16), c.getString(17), c.getString(18), c.getString(19), 
								c.getString(20), c.getString(21));					

					} while (c.moveToNext());
				}
				// Restarting RestorePendingIntents after the copy lets the alarms cancelled above
				// be set up again from the new table.
				c.close();
				//restore the new generated pendingintents
				startService(new Intent(getApplicationContext(), RestorePendingIntents.class));
				
			}
		}catch(Exception e){Util.log("error creating schedule table: " + e);}
		// Runs even when the schedule step failed, because that failure is caught and only logged.
		try{
			db.createNewQuickTableIfNotExists();
			db.createNewExceptionsTableIfNotExists();
		} catch(Exception e){
			db.close();
		}
		
		db.close();
    }
	/**
	 * The branch is picked by the result code each child activity sets, not by the request code
	 * used to start it; whichever branch runs, GetSetProgress_Max_Text refreshes the bars and
	 * labels at the end.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		//return and make appropriate text/volume changes
		super.onActivityResult(requestCode, resultCode, data);
		// The loaded profile's name comes back in the "profile" extra and is shown in a gray
		// toast, followed by the load-success text.
		if (resultCode == APPLYING_PROFILE)
		{
			new CustomToast((data.getStringExtra("profile") + " " + getApplicationContext().getString(R.string.common_load_successful)), getApplicationContext(), this.getLayoutInflater(), Color.GRAY, false);
		}
		else if(resultCode == CREATING_PROFILE)
		{	
			// A new profile starts with no sounds of its own.
			Util.NOTIFICATION_RINGTONE = "";
			Util.RINGER_RINGTONE = "";
			//user is in editing mode ui
			invalidateMenu();
			// invalidateMenu swaps in the name field above GB_MR1, while openSaveDialog opens
			// SaveProfile on GB_MR1 and older, so exactly one of the two acts on any version.
			openSaveDialog();
		}
		else if(resultCode == EDITING_PROFILE)
		{	
			//user is in editing mode ui
			Bundle extras = data.getExtras();	
			if(extras != null)
			{
				_createdProfile = extras.getString("profile");
				// Old and new names start equal; if the user renames the profile in the name
				// field, saveProfile receives both the new name and this original one.
				_createdProfileOldName = _createdProfile;
				// The edited profile keeps its own sounds unless the ringtone chooser changes them.
				DBAdapter db = new DBAdapter(getApplicationContext());
				db.open();
				Cursor c = db.getProfile(_createdProfile);
				// Columns 12 and 13 of the profile row fill the notification and ringer ringtone
				// statics, which saveProfile passes to CreateUpdateProfile; if no row is found
				// they keep their previous values.
				if(c.moveToFirst()){
					Util.NOTIFICATION_RINGTONE = c.getString(12);
					Util.RINGER_RINGTONE = c.getString(13);
				}
				c.close();
				db.close();
				//invalidate options menu with new menu icons
				invalidateMenu();
				//open save dialog
				openSaveDialog();
			}
			
		}
		else if(resultCode == Util.RINGER_MODE_SELECTION)
		{
			
			// Falls back to 1 when RingerMode sends no such extra.
			_vibrateAndRing=data.getIntExtra("vibrateAndRing", 1);
			
		}
		else if(resultCode == Util.BUBBLE_ID){
			
			Bundle extras = data.getExtras();	
			if(extras != null)
			{
				int choice = extras.getInt("choice");
				// The choice number selects the screen opened in startActivityFromBubble.
				startActivityFromBubble(choice);
			}
			
		}
		else if(resultCode == PICK_RINGTONE && data != null){
			
			Bundle extras = data.getExtras();	
			
			if(extras != null)
			{
				// Each extra is read in its own try, so a failure on one still lets the other be
				// taken.
				try
				{ Util.NOTIFICATION_RINGTONE = extras.getString("notificationRingtone");}
				catch(Exception e){Util.log("error getting extras back from ringtonechooser: " + e); }
				
				try
				{ Util.RINGER_RINGTONE = extras.getString("ringerRingtone");}
				catch(Exception e){Util.log("error getting extras back from ringtonechooser: " + e); }
			}
			
		}
		else if(resultCode == SaveProfile.SAVE_PROFILE && data != null)
		{
			Bundle extras = data.getExtras();	
			
			if(extras != null)
			{
				String profile = extras.getString("profile");
				
				// A name that fails validString or is empty leaves edit mode and redraws the
				// buttons; a valid one becomes the working profile name, still to be saved with
				// the profile button.
				if(!Util.validString(profile) || profile.length() <= 0)
				{
					//user did not enter a valid profile name, so exit edit mode
					_isEditing = false;
					updateLayout(); //updates ui for editing mode		
				}
				else{
					
					_createdProfile = profile;
					
				}
			}
		}
		
		// Runs after every result, including ones no branch handled.
		GetSetProgress_Max_Text();
	}
	
	
	
	/**
	 * Refreshes the static current and maximum volumes through VolumeManager, then sets each bar's
	 * maximum before its progress, because a SeekBar clamps progress to its current maximum. The
	 * setProgress calls fire onProgressChanged with fromUser false, which only rewrites the label,
	 * so this method never writes volumes back to AudioManager. The speakerphone bar uses the
	 * in-call maximum and the custom ringer bar the ringer maximum.
	 */
	private void GetSetProgress_Max_Text()
	{
    	
    	//update current and max volumes
        VolumeManager.SetStaticCurrentVolumes(getApplicationContext());
        VolumeManager.SetStaticMaxVolumes(getApplicationContext());
    	
        sb_system.setMax(Util.MAX_SYSTEM);
        sb_ringer.setMax(Util.MAX_RINGER);
        sb_notification.setMax(Util.MAX_NOTIFICATION);
        sb_media.setMax(Util.MAX_MEDIA);
        sb_alarm.setMax(Util.MAX_ALARM);
        sb_inCall.setMax(Util.MAX_INCALL);
        sb_speakerphone.setMax(Util.MAX_INCALL);
        sb_custom_ringer.setMax(Util.MAX_RINGER);
        
    	//----------------------
    	//set the progress for seekbars
    	//----------------------
    	sb_system.setProgress(Util.system_volume);
    	sb_ringer.setProgress(Util.ringer_volume);
    	sb_notification.setProgress(Util.notification_volume);
    	sb_media.setProgress(Util.media_volume);
    	sb_alarm.setProgress(Util.alarm_volume);
    	sb_inCall.setProgress(Util.incall_volume);
    	sb_speakerphone.setProgress(Util.speakerphone_volume);
    	sb_custom_ringer.setProgress(Util.custom_ringer_volume);
        
    	//----------------------
    	//set the text
    	//----------------------
    	txt_system_num.setText(currentVolumeToString(Util.system_volume, Util.MAX_SYSTEM));
    	txt_ringer_num.setText(currentVolumeToString(Util.ringer_volume, Util.MAX_RINGER));
    	txt_notification_num.setText(currentVolumeToString(Util.notification_volume, Util.MAX_NOTIFICATION));
    	txt_media_num.setText(currentVolumeToString(Util.media_volume, Util.MAX_MEDIA));
    	txt_alarm_num.setText(currentVolumeToString(Util.alarm_volume, Util.MAX_ALARM));
    	txt_inCall_num.setText(currentVolumeToString(Util.incall_volume, Util.MAX_INCALL));
    	txt_speakerphone_num.setText(currentVolumeToString(Util.speakerphone_volume, Util.MAX_INCALL));
    	txt_customRinger_num.setText(currentVolumeToString(Util.custom_ringer_volume, Util.MAX_RINGER));
		
		
	}
	/**
	 * Picks the ringer button icon from the current ringer mode; a mode other than normal, silent
	 * or vibrate leaves the icon as it was.
	 */
	private void setRingerIcon()
	{

        int ringerMode = am.getRingerMode();
        if(ringerMode==(AudioManager.RINGER_MODE_NORMAL))
        { 		
        	ib_ringer.setImageResource(R.drawable.a_ringer_normal);     		
        
        }  
        else if(ringerMode==(AudioManager.RINGER_MODE_SILENT))
        {
        	ib_ringer.setImageResource(R.drawable.a_ringer_silent);    		
        
        }
        else if(ringerMode==(AudioManager.RINGER_MODE_VIBRATE))
        {
        	ib_ringer.setImageResource(R.drawable.a_ringer_vibrate);     		
        
        }
	
	}
	/**
	 * Trims the name, refreshes the static volumes so the saved values match the streams right
	 * now, and hands everything to VolumeManager.CreateUpdateProfile together with
	 * _createdProfileOldName; for an edit that renamed Work to Office the call gets "Office" and
	 * "Work".
	 */
	private void saveProfile(String profile)
	{		
		//user wants to save the profile to database, even if profile exists, it will be updated with the changes

		String s = profile.trim();
		GetSetProgress_Max_Text();//update the static values for volumes
		
		LayoutInflater inflater = this.getLayoutInflater();

        VolumeManager vm = new VolumeManager(getApplicationContext());
         
        vm.CreateUpdateProfile(s, _createdProfileOldName, inflater, Util.system_volume, Util.ringer_volume, Util.notification_volume, Util.media_volume, Util.alarm_volume, Util.incall_volume, Util.speakerphone_volume, Util.ringerSetting, Util.vibrateRinger, Util.vibrateNotification, Util.custom_ringer_volume,Util.NOTIFICATION_RINGTONE, Util.RINGER_RINGTONE);
        //done creating profile
	}
	
	/**
	 * Rebuilt whenever invalidateMenu runs. Outside edit mode it adds the items whose ids 1 to 6
	 * onOptionsItemSelected switches on, with 6 present only while not every feature is purchased;
	 * in edit mode it either puts the name field into the action bar or, on GB_MR1 and older,
	 * opens SaveProfile.
	 */
	@Override public boolean onCreateOptionsMenu(Menu menu) {	
		
		if(!_isEditing)
		{	
			//normal menu if not editing
			
			
			try{
				// The action bar calls run only above GB_MR1, and any exception is logged so the
				// menu items are still added.
				if(Util.getSDKVersion() > Util.GB_MR1){
					getActionBar().setDisplayShowCustomEnabled(false);
					getActionBar().setDisplayShowTitleEnabled(true);
				}
			}catch(Exception e){Util.log("error with actionbar: " + e); }
			
		
			menu.add(0, 1, 1, getString(R.string.common_about)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			menu.add(0, 2, 2, getString(R.string.common_more)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			menu.add(0, 3, 3, getString(R.string.common_share)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			menu.add(0, 4, 4, getString(R.string.common_settings)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			menu.add(0, 5, 5, getString(R.string.common_tutorial)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			if(!FeatureLock.areAllPurchased(getApplicationContext()))
			{
				menu.add(0, 6, 6, "").setIcon(R.drawable.purchase_tag).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS); // purchase tag					      
			}	        
		}
		else
		{
			//cancel, profile name etxt, and save button
			try{
				if(Util.getSDKVersion() > Util.GB_MR1){
					getActionBar().setDisplayShowCustomEnabled(true);
					getActionBar().setDisplayShowTitleEnabled(false);
	
					LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// A new view is inflated on each rebuild, so etxt and etxt_outline always
					// point at the field currently shown.
					View v = li.inflate(R.layout.edittext_create_profile, null);
					//add textwatcher
					etxt_outline = (LinearLayout)v.findViewById(R.id.etxt_outline); //for setting etxt color on save
					etxt = (EditText)v.findViewById(R.id.etxt_id);
					// The text is set before the watcher is added, so filling in the current name
					// does not write the preference again.
					etxt.setText(_createdProfile);
					etxt.addTextChangedListener(new TextWatcher(){
	
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							if(etxt_outline != null)
								etxt_outline.setBackgroundColor(Color.BLACK); //turn off error layout
						}
	
						@Override
						public void beforeTextChanged(CharSequence s, int start,
								int count, int after) {
							
						}
	
						@Override
						public void afterTextChanged(Editable s) {	
							// Every edit copies the name into _createdProfile and the
							// VIBRATE_CREATE_PROFILE preference, which the cancel path reads and
							// onDestroy clears.
							_createdProfile = s.toString();
							Util.SavePreference(getApplicationContext(), Util.VIBRATE_CREATE_PROFILE, _createdProfile);
						}
			
					});
					
				
					
					getActionBar().setCustomView(v);				
				}
				else{
					//open the save profile save dialog
					Intent intent = new Intent(getApplicationContext(), SaveProfile.class);
					// On GB_MR1 and older the name is asked for in SaveProfile, whose answer comes
					// back through the SAVE_PROFILE branch of onActivityResult.
					intent.putExtra("profile", _createdProfile);
					startActivityForResult(intent, SaveProfile.SAVE_PROFILE);
				}
			}catch(Exception e){Util.log("error with actionbar: " + e); }
		}

		return true;
	}
	/**
	 * Builds a SettingsContentObserver bound to this activity and registers it for Settings.System
	 * and its descendants, adding Settings.Global and Settings.Secure above JB; errors at either
	 * level are logged rather than thrown.
	 */
	private void startContentObserver()
	{
		try{
			_settingsContentObserver = new SettingsContentObserver( new Handler(), this );
		    getApplicationContext().getContentResolver().unregisterContentObserver(_settingsContentObserver );
		    try
		    {
		            //Registering ContentObserver for the Settings DB
		    		getApplicationContext().getContentResolver().registerContentObserver( 
		                Settings.System.CONTENT_URI, true, _settingsContentObserver );
		    		if(Util.getSDKVersion() > Util.JB)
		    		{
		    			getApplicationContext().getContentResolver().registerContentObserver( 
		    					Settings.Global.CONTENT_URI, true, _settingsContentObserver );
		    			getApplicationContext().getContentResolver().registerContentObserver( 
		    					Settings.Secure.CONTENT_URI, true, _settingsContentObserver );
		    		}
		        
		    }
		    catch(Exception e)
		    {
		            //Catching exception if any
		    		Util.log("fail with settings observer: " + e);
		    }
		}catch(Exception e){Util.log("error with settings observer " + e);}
		
	}
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
        // Ids match those added in onCreateOptionsMenu; any other item returns false so the
        // framework can handle it.
        switch (item.getItemId()){
	        case 1:
	        	i = new Intent(getApplicationContext(), About.class );
	            startActivity(i);
	            return true;
	        case 2:
	        	ContextExit.moreApps(getApplicationContext());
	            return true;
	        case 3:
	        	ContextExit.share(getApplicationContext());
	            return true;
	        case 4:
	        	i = new Intent(getApplicationContext(), SettingsActivity.class);
	            startActivity(i);
	            return true;
	        case 5:
	        	ContextExit.tutorial(getApplicationContext());
	            return true;
	        case 6:
	        	i = new Intent(getApplicationContext(), PurchaseDialog.class);
	            startActivity(i);
	            return true;
        }

        return false;
    }
	 private BroadcastReceiver mReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            
	            // Only this action was registered in onCreate, but it is still checked before the
	            // whole screen is refreshed.
	            if(intent.getAction().equals(Util.BROADCAST_UPDATE_WIDGETS)){
	            	//refresh the ui
	            	updateLayout();

	            }
	        }

	};	
	/**
	 * Choices 6, 8 and 9 launch their plugin by action string in a new task when its package is
	 * installed, passing FeatureLock.isPurchased for 5 as isValid, and otherwise call the matching
	 * ContextExit method; choice 7 launches its plugin when installed. Choice 1 opens Exceptions,
	 * 5 the ringtone chooser and 3 the vibrate settings; values without a case do nothing.
	 */
	private void startActivityFromBubble(int choice){
		switch(choice){
		case 6:
			if(Util.isPackageInstalled(this.getApplicationContext(), "com.example.dev.location.plugin"))
			{
				Intent intent = new Intent("com.example.dev.location.plugin.START_ACTIVITY_LOCATION_PLUGIN");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("isValid", FeatureLock.isPurchased(getApplicationContext(), 5));
				startActivity(intent);
			}
			else
				ContextExit.goLocationPlugin(getApplicationContext());
			break;
		case 7:
			if(Util.isPackageInstalled(this.getApplicationContext(), "com.example.dev.nfc.plugin"))
			{
				Intent intent = new Intent("com.example.dev.nfc.plugin.START_ACTIVITY_NFC_PLUGIN");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("isValid", FeatureLock.isPurchased(getApplicationContext(), 5));
				startActivity(intent);
			}
			break;
		case 8:
			if(Util.isPackageInstalled(this.getApplicationContext(), "com.example.dev.wifi.plugin"))
			{
				Intent intent = new Intent("com.example.dev.wifi.plugin.START_ACTIVITY_WIFI_PLUGIN");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("isValid", FeatureLock.isPurchased(getApplicationContext(), 5));
				startActivity(intent);
			}
			else
				ContextExit.goWifiPlugin(getApplicationContext());
			break;
		case 9:
			if(Util.isPackageInstalled(this.getApplicationContext(), "com.example.dev.charging.plugin"))
			{
				Intent intent = new Intent("com.example.dev.charging.plugin.START_ACTIVITY_CHARGING_PLUGIN");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("isValid", FeatureLock.isPurchased(getApplicationContext(), 5));
				startActivity(intent);
			}
			else
				ContextExit.goChargingPlugin(getApplicationContext());
			break;
		case 1:
			Intent intent = new Intent(getApplicationContext(), Exceptions.class);
    		startActivity(intent);
			break;
			
		case 5:
			// In edit mode the chooser gets the stripped profile name and is started for a result,
			// so the picked sounds arrive in the PICK_RINGTONE branch and land in the ringtone
			// statics that saveProfile uses.
			if(_isEditing)
			{
				//ringtone chooser must not reset the preference to default if editing
				Intent i = new Intent(getApplicationContext(), RingtoneChooser.class);
				i.putExtra("isEditing", _isEditing);
				i.putExtra("profile", getProfileName());
				startActivityForResult(i, PICK_RINGTONE);
			}
			else
			{
				//ringtone chooser can reset the preference to default ringtones
				startActivity(new Intent(getApplicationContext(), RingtoneChooser.class));
			}
			break;
		case 3:
			// Below ICS the VibrateSettings screen opens; from ICS on VibrateCustom opens and
			// receives the working profile name.
			if(Util.getSDKVersion() < Util.ICS){
				Intent i = new Intent(getApplicationContext(), VibrateSettings.class);
	    		startActivity(i);
			}
			else{	
				Intent i = new Intent(getApplicationContext(), VibrateCustom.class);
				i.putExtra("profile", _createdProfile);
	    		startActivity(i);
    				
			}
			break;
		}
	}
	 /**
	  * Removes apostrophes and colons from the working name, so Car's: night becomes Cars night; a
	  * name that fails validString is returned unchanged.
	  */
	 private String getProfileName(){
	    	String s = _createdProfile;
	    	if(Util.validString(s)){
	    		s = s.replace("'", "");
	    		s = s.replace(":","");
	    	}
	    		
	   	
	    	return s;
		}
	/**
	 * Decides which volume rows are visible, and each later step can override an earlier one. From
	 * ICS on, the system row is first hidden and either the custom ringer row or neither ringer
	 * row is shown; without phone abilities the in-call and speakerphone rows are hidden. Then, on
	 * ICS and newer, one-time probes tracked under KernelRingerCheck and KernelSystemCheck decide
	 * whether the ringer and system rows come back.
	 */
	private void setupCustomRinger(){
		LinearLayout custom_ringer_container = (LinearLayout)findViewById(R.id.customRinger_container);
		LinearLayout ringer_container = (LinearLayout)findViewById(R.id.ringer_container);
		LinearLayout system_container = (LinearLayout)findViewById(R.id.system_container);
		LinearLayout incall_container = (LinearLayout)findViewById(R.id.incall_container);
		LinearLayout speakerphone_container = (LinearLayout)findViewById(R.id.speakerphone_container);
		TextView tv_notification = (TextView)findViewById(R.id.txt_notification);
		//on ics+ check the prefs
		if(Util.getSDKVersion() >= Util.ICS)
		{

			// When the custom-ringer preference is on, the custom bar replaces the ringer bar and
			// the label names notifications alone; otherwise both ringer bars hide and the label
			// covers ringer and notification.
			if(CustomHelper.LoadCustomCBPreferences(getApplicationContext()))
			{
				ringer_container.setVisibility(View.GONE);
				custom_ringer_container.setVisibility(View.VISIBLE);

				tv_notification.setText(getString(R.string.common_volume_notification));
				
				
			}
			else{		
				
				custom_ringer_container.setVisibility(View.GONE);
				ringer_container.setVisibility(View.GONE);
				tv_notification.setText(getString(R.string.common_volume_ringer_notification));
				
			}
			system_container.setVisibility(View.GONE);
			
			
		}
		else
		{
			//turn off
			custom_ringer_container.setVisibility(View.GONE);
		}
		
		// With phone abilities the in-call row shows and the speakerphone row follows
		// _useSpeakerphone; without them the notification label is reset, overriding the text
		// chosen above.
		if(VolumeManager.DoPhoneAbilitiesExist(getApplicationContext()))
		{
			//make visible
			incall_container.setVisibility(View.VISIBLE);
			//make speakerphone optional
			if(_useSpeakerphone == 0) // off
				speakerphone_container.setVisibility(View.GONE);
			else // user prefers speakerphone
				speakerphone_container.setVisibility(View.VISIBLE);
		}
		else
		{
			tv_notification.setText(getString(R.string.common_volume_notification));
			incall_container.setVisibility(View.GONE);
			speakerphone_container.setVisibility(View.GONE);
		}
		
		SharedPreferences sp = getSharedPreferences("key", Context.MODE_PRIVATE);
		VolumeManager vm = new VolumeManager(getApplicationContext());
		String RING = "KernelRingerCheck";
		String SYS = "KernelSystemCheck";
		if(Util.getSDKVersion() >= Util.ICS)
		{
			boolean proceed = sp.getBoolean(RING, true);//true until the separate ringer check has run once
			if(proceed)
			{
				// The flag is written false before the probe, so the probe is not repeated on
				// later starts even if this one throws.
				Util.SavePreference(getApplicationContext(), RING, false);
				if(vm.DoSeperateRingerNotificationsExist(getApplicationContext()))
				{
					ringer_container.setVisibility(View.VISIBLE);
					custom_ringer_container.setVisibility(View.GONE);
					tv_notification.setText(getString(R.string.common_volume_notification));
					
					
				}
			}
			//check prefs to see if the kernel ringer should be shown
			else if(sp.getBoolean("useCustomKernelRinger", false))
			{
				// On later starts the ringer row comes back when useCustomKernelRinger is true, a
				// preference this method reads but does not write.
				ringer_container.setVisibility(View.VISIBLE);
				custom_ringer_container.setVisibility(View.GONE);
				tv_notification.setText(getString(R.string.common_volume_notification));
				
			}
			if(Util.getSDKVersion() >= Util.ICS){					
				proceed = sp.getBoolean(SYS, true); // true until the system volume check has run once
				if(proceed)
				{
					Util.SavePreference(getApplicationContext(), SYS, false);
					// The probe result is stored in useCustomKernelSystem, which the check below
					// reads on this and every later start.
					if(vm.DoesSystemVolumeExist(getApplicationContext()))
					{
						Util.SavePreference(getApplicationContext(), "useCustomKernelSystem", true);
						system_container.setVisibility(View.VISIBLE);
						
						
					}
					else{
						Util.SavePreference(getApplicationContext(), "useCustomKernelSystem", false);
						system_container.setVisibility(View.GONE);
						
					}
						
				}
				
				// Settles the system row on every call, overriding the hidden state set earlier in
				// this method.
				if(sp.getBoolean("useCustomKernelSystem", false))
				{
					system_container.setVisibility(View.VISIBLE);
				}
				else{
					system_container.setVisibility(View.GONE);
				}
			}
		
			
			
		}
	}
	/**
	 * Also called from updateLayout, so these fields follow preference changes made elsewhere; a
	 * failure reading vibrate-and-ring is logged and keeps the old value.
	 */
	public void LoadPreferences()
	{
		SharedPreferences sp = getSharedPreferences("key", Context.MODE_PRIVATE);
		_useSpeakerphone = sp.getInt("speakerphoneOnOff", 1);//default is on
		
		if(Util.getSDKVersion() >= Util.ICS)
		{
			try{
				boolean b = VolumeManager.IsVibrateAndRingON(getApplicationContext());
				_vibrateAndRing = b? 1 : 0;
			}catch(Exception e){Util.log("error volumemasteractivity loadpreferences vibrateandring: " + e); }
		}
	}
	/**
	 * Re-reads preferences, volumes and ringer mode, then sets the profile and schedules icons and
	 * the quick button for the current edit state; it runs after each user move of a bar, on the
	 * widget broadcast, on resume, and when SaveProfile returns no valid name.
	 */
	private void updateLayout(){
		LoadPreferences(); // refresh all 
		GetSetProgress_Max_Text();
		setRingerIcon();
		if(_isEditing){
			ib_profiles.setImageResource(R.drawable.a_save);
        	ib_schedules.setImageResource(R.drawable.a_cancel);
        	ib_quick.setVisibility(ib_quick.GONE);
		}
		else{
			ib_profiles.setImageResource(R.drawable.a_profile);
        	ib_schedules.setImageResource(R.drawable.a_clock);
        	ib_quick.setVisibility(ib_quick.VISIBLE);
		}
		
	}
	
	/**
	 * Handles all eight bars by tag. Labels always update, but a volume is stored only when
	 * fromUser is true, so the setProgress calls in GetSetProgress_Max_Text do not loop back into
	 * AudioManager. Tags 3 and 8 have no stream of their own and are saved as preferences;
	 * FLAG_REMOVE_SOUND_AND_VIBRATE removes the sound or vibration a volume change would otherwise
	 * trigger.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener =new SeekBar.OnSeekBarChangeListener(){

		//modify text to show progress/max 
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
			int tag = Integer.parseInt(seekBar.getTag().toString());
				switch(tag){
					case 1: 
						txt_system_num.setText(currentVolumeToString(progress, Util.MAX_SYSTEM));
						if(fromUser){
							am.setStreamVolume(AudioManager.STREAM_SYSTEM, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
							Util.system_volume = progress;
							// Each user move ends in updateLayout, which re-reads the volumes and
							// resets every bar from them with fromUser false.
							updateLayout();
						}
						break;
					case 2:
						txt_ringer_num.setText(currentVolumeToString(progress, Util.MAX_RINGER));
						if(fromUser){		
							am.setStreamVolume(AudioManager.STREAM_RING, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
							Util.ringer_volume = progress;		
							updateLayout();
						}
						break;
					case 3:
						txt_customRinger_num.setText(currentVolumeToString(progress, Util.MAX_RINGER));
						if(fromUser){
							// The custom ringer level is kept in customRingerKey rather than set
							// on an AudioManager stream.
							Util.SavePreference(getApplicationContext(), "customRingerKey", progress);
							Util.custom_ringer_volume = progress;
							updateLayout();
							
						}
						break;
					case 4:
						txt_notification_num.setText(currentVolumeToString(progress, Util.MAX_NOTIFICATION));
						if(fromUser){
							am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
							Util.notification_volume = progress;
							updateLayout();
						}
						break;
					case 5:
						txt_media_num.setText(currentVolumeToString(progress, Util.MAX_MEDIA));
						if(fromUser){
							am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
							Util.media_volume = progress;
							updateLayout();
						}
						break;
					case 6:
						txt_alarm_num.setText(currentVolumeToString(progress, Util.MAX_ALARM));
						if(fromUser){
							am.setStreamVolume(AudioManager.STREAM_ALARM, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
							Util.alarm_volume = progress;
							updateLayout();
						}
						break;
					case 7:
						txt_inCall_num.setText(currentVolumeToString(progress, Util.MAX_INCALL));
						if(fromUser){
							am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
							Util.incall_volume = progress;
							updateLayout();
						}
						break;
					case 8:
						txt_speakerphone_num.setText(currentVolumeToString(progress, Util.MAX_INCALL));
						if(fromUser){
							// The speakerphone level is kept in speakerphoneVolume rather than set
							// on an AudioManager stream.
							Util.SavePreference(getApplicationContext(), "speakerphoneVolume", progress);
							Util.speakerphone_volume = progress; 
							updateLayout();
						}
						break;
				}
		}
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		// Widgets refresh once per drag, when the finger lifts, and only for the custom ringer and
		// speakerphone bars.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int tag = Integer.parseInt(seekBar.getTag().toString());
			if(tag == 8 || tag == 3){
				UpdateWidgets.getInstance(getApplicationContext()).forceUpdate();
			}
		}
    };
      
    /**
     * Joins the two numbers with a slash, so 4 of 7 gives "4/7".
     */
    private String currentVolumeToString(int curVol, int maxVol)
    {
    	String c,m;
    	c = Integer.toString(curVol);
    	m = Integer.toString(maxVol);
    	
    	return (c + "/" + m);
    }

	@Override
	public void onResume() {	
		// Refreshes everything on return from another screen, including row visibility, which
		// depends on preferences that screen may have changed.
		updateLayout();
		setupCustomRinger();
		super.onResume();
	}	

    @Override
    protected void onDestroy() {
        // Failures are logged, so the preference below is still cleared and super.onDestroy still
        // runs.
        try{
        	unregisterReceiver(mReceiver);     
        	getApplicationContext().getContentResolver().unregisterContentObserver(_settingsContentObserver);
        }
        catch(Exception ex)
        {
        	Util.log("error unregistering broadcast receiver VolumeMasterActivity: " + ex);
        }
        // Clears any pending profile name so a later launch does not treat it as an unsaved
        // profile to delete on cancel.
        Util.SavePreference(getApplicationContext(), Util.VIBRATE_CREATE_PROFILE, "");
        super.onDestroy();
    }
    @Override
    protected void onSaveInstanceState (Bundle outState){
    	
    	super.onSaveInstanceState(outState);	
    	// Saves the stripped name and the original name under the keys onRestoreInstanceState
    	// reads back; _isEditing is static and is not put in the bundle.
    	outState.putString("profile", getProfileName());
    	outState.putString("oldProfile", _createdProfileOldName);
    }
    private void invalidateMenu(){
    	try{
			// On GB_MR1 and older this does nothing.
			if(Util.getSDKVersion() > Util.GB_MR1)
				invalidateOptionsMenu();
    	}catch(Exception e){Util.log("error with invalidating options menu: " + e); }
    }
    /**
     * Opens SaveProfile for a result only on GB_MR1 and older, where the action bar name field is
     * not used.
     */
    private void openSaveDialog(){
    	//only proceed if pre-HC
		if(Util.getSDKVersion() <= Util.GB_MR1){
			//open the save profile save dialog
			Intent intent = new Intent(getApplicationContext(), SaveProfile.class);
			intent.putExtra("profile", _createdProfile);
			startActivityForResult(intent, SaveProfile.SAVE_PROFILE);
		}
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	
    	super.onRestoreInstanceState(savedInstanceState);    
    	// Restoring the names before invalidating the menu lets the rebuilt name field show the
    	// restored text above GB_MR1.
    	_createdProfile = savedInstanceState.getString("profile");
    	_createdProfileOldName = savedInstanceState.getString("oldProfile");
    	invalidateMenu();
    }


}
