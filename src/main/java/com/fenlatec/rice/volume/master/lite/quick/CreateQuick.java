/*
 * A screen for creating or editing one quick schedule, made of a start profile, an end profile and
 * an hour and minute value. The profile buttons open LoadProfileFromOther for a result, and the
 * time button opens NumberPickerAdvanced. onActivityResult then writes the picked values into the
 * fields and the button text. Launching with any extras switches to edit mode and loads the row
 * named by the "ID" extra; the save menu item then inserts or updates that row and closes the
 * screen. Instance state keeps either the row key or the unsaved picks when the screen is
 * recreated.
 */
package com.fenlatec.rice.volume.master.lite.quick;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenlatec.rice.volume.master.lite.CustomToast;
import com.fenlatec.rice.volume.master.lite.DBAdapter;
import com.fenlatec.rice.volume.master.lite.LoadProfileFromOther;
import com.fenlatec.rice.volume.master.lite.NumberPickerAdvanced;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.Util;

import java.util.Calendar;

public class CreateQuick extends SherlockActivity
{
	// button
	Button btn_startProfile,btn_endProfile,btn_numberPicker;
	
	// variables
	String _ID = "";
	String _startProfile = "";
	String _endProfile = "";
	int _hours = -1;
	/**
	 * -1 marks that no time has been chosen yet, and save stores it as the text "-1".
	 */
	int _minutes = -1;
	
	// booleans
	boolean _doUpdate = false;
	
	// which profile was selected?
	static String _profileCalled = "";
	
	//request codes
	static int PROFILE_LOAD = 3;
	/**
	 * Request code for the time picker; profile picks use the literal code 1234.
	 */
	static int NUMBER_DIALOG = 54634;

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_quick_layout);
        
        // init
        btn_startProfile = (Button)findViewById(R.id.btn_startProfile);
        btn_endProfile = (Button)findViewById(R.id.btn_endProfile);
        btn_numberPicker = (Button)findViewById(R.id.btn_numberPicker);
        btn_numberPicker.setOnClickListener(btnListener);
        
        // get intents
        Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// Any extras at all put the screen in edit mode, so save updates the row with key _ID
			// instead of inserting a new one.
			_doUpdate = true;
			_ID = extras.getString("ID");
			
			LoadFromKey();
		}
        
		// load profile
		btn_startProfile.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// _profileCalled is static and is set before the picker opens, so onActivityResult
				// can tell which button asked; both buttons share request code 1234.
				_profileCalled = "startProfile";
				Intent i = new Intent(getApplicationContext(), LoadProfileFromOther.class);
				startActivityForResult(i,1234);
			}
		});
		
		// load profile
		btn_endProfile.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				_profileCalled = "endProfile";
				Intent i = new Intent(getApplicationContext(), LoadProfileFromOther.class);
				startActivityForResult(i,1234);
			}
		});
    }
	
	private void LoadFromKey()
	{
		DBAdapter db = new DBAdapter(getApplicationContext());
		db.open();
		Cursor c = db.getNewQuickByID(_ID);
		
		// If several rows match, the loop keeps the last row's values. Columns 1 and 2 hold the
		// profile names, and columns 4 and 5 hold the hours and minutes, which Integer.parseInt
		// turns into ints and which throw on non-numeric text.
		if (c.moveToFirst())
		{
			do
			{
				 _startProfile = c.getString(1);
				 _endProfile = c.getString(2);
				 _hours = Integer.parseInt(c.getString(4));
				 _minutes = Integer.parseInt(c.getString(5));
			}
			while (c.moveToNext());
		}
		c.close();
		
		db.close();
		
		// update buttons
		btn_startProfile.setText(_startProfile);
		btn_endProfile.setText(_endProfile);
        btn_numberPicker.setText(formatTime(_hours, _minutes));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{ 
		// Profile results are accepted whatever the result code, as long as data came back; time
		// results also need RESULT_OK.
		super.onActivityResult(requestCode, resultCode, data);
		
		// profile loaded
		if(data != null && requestCode == 1234 )
		{
			// check to see which profile was fired
			if(_profileCalled.equals("startProfile"))
			{
				_startProfile = data.getStringExtra("profile");
				// The field takes the returned name even when it is empty, but the button text
				// changes only for a non-empty name.
				if(_startProfile.length() > 0)
					btn_startProfile.setText(_startProfile);
			}
			else if(_profileCalled.equals("endProfile"))
			{
				_endProfile = data.getStringExtra("profile");
				if(_endProfile.length() > 0)
					btn_endProfile.setText(_endProfile);
			}
		}
		
		// populate time
		else if((data != null) && (resultCode == Activity.RESULT_OK) && (requestCode == NUMBER_DIALOG))
		{
			int hourOfDay = -1;
			int min = -1;
			
			Bundle extras = data.getExtras();
			if(extras != null)
			{
				// Bundle.getInt returns 0 for a missing key, so an absent value reads as 0. Only
				// an explicit -1 from the picker resets the time to the placeholder text.
				hourOfDay = extras.getInt("HOUR_OF_DAY");
				min = extras.getInt("MINUTE");
				
				// valid time
				if(hourOfDay != -1 && min != -1)
				{
					// set hour/minute
					_hours = hourOfDay;
					_minutes = min;
					
					btn_numberPicker.setText(formatTime(_hours,_minutes));
				}
				
				// invalid time
				else
				{
					// set hour/minute
					_hours = -1;
					_minutes = -1;
					
					btn_numberPicker.setText(getString(R.string.common_time));
				}
			}
		}
	}
	
	private View.OnClickListener btnListener = new View.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{
			// use current hour:minute
			Intent intent = new Intent(getApplicationContext(), NumberPickerAdvanced.class);
			// The current values are sent as strings, including "-1" when no time is set yet.
			intent.putExtra("HOUR_OF_DAY", Integer.toString(_hours));
			intent.putExtra("MINUTE", Integer.toString(_minutes));
			startActivityForResult(intent, NUMBER_DIALOG);
        }   
    };
    
    /**
     * Pads each part to two digits: formatTime(5, 7) gives "05:07", formatTime(12, 30) gives
     * "12:30", and zero becomes "00".
     */
    private String formatTime(int hour, int minute)
    {
    	String h = Integer.toString(hour);
		String m = Integer.toString(minute);
		
		// add zero
		if(h.length() == 0 || hour == 0)
			h = "00";
		else if(h.length() == 1)
			h = "0" + h;
		
		// add zero
		if(m.length() == 0 || minute == 0)
			m = "00";
		else if(m.length() == 1)
			m = "0" + m;
		
		return h + ":" + m;
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)   
    {
        // save button
        menu.add(0, 1, 1, "").setIcon(R.drawable.ic_menu_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
        boolean flag = false;
        switch (item.getItemId())
        {
            // Item id 1 is the save icon added in onCreateOptionsMenu; returning true marks the
            // selection as handled.
            case 1:
            	save();
            	flag = true;
            	break;
            default:
                flag = false;
        }
        return flag;
    }
    
    /**
     * Saving needs both profile names. The row is written with onOff "false" and, as its last
     * column, the text of Calendar.getInstance().toString(); the screen then closes with no
     * transition animation. Otherwise a toast shows the missing-profile message and the screen
     * stays open.
     */
    private void save()
    {
    	// only save if both profiles are selected
    	if(_startProfile.length() > 0 && _endProfile.length() > 0)
		{
	    	DBAdapter db= new DBAdapter(getApplicationContext());
			db.open();
			
			try
			{
				// insert
				if(!_doUpdate)
				{
					db.insertNewQuick(_startProfile,_endProfile,"false",Integer.toString(_hours),Integer.toString(_minutes),Calendar.getInstance().toString());
				}
					
				// update
				else
				{
					db.updateNewQuick(_ID,_startProfile,_endProfile,"false",Integer.toString(_hours),Integer.toString(_minutes),Calendar.getInstance().toString());
				}
			}
			catch(Exception e){db.close();}
			
			// close db
			db.close();
			
			super.finish();
	        overridePendingTransition(0,0);
		}
    	
    	// profile not selected
    	else
    	{
    		new CustomToast(getApplicationContext().getString(R.string.quick_missing_profile), getApplicationContext(), getLayoutInflater(), Color.GRAY, false);
    	}
    }
    
	@Override
	public void onBackPressed()
	{
		// Going back closes the screen without saving and skips the transition animation.
		super.finish();
        overridePendingTransition(0,0);
        
        return;
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState)
	{
        // With a key, only the key is stored, and onRestoreInstanceState reloads that row from the
        // database; without one, the picks are stored as strings.
        super.onSaveInstanceState(outState);
        
        // if we have key, save that and skip rest
        if(_ID != null && _ID.length() > 0)
        	outState.putString("ro_profileKey",_ID);
        
        // save everything else
        else
        { 
	        outState.putString("ro_startProfile",_startProfile);
	        outState.putString("ro_endProfile",_endProfile);
	        outState.putString("ro_qhr",Integer.toString(_hours));
	        outState.putString("ro_qmin",Integer.toString(_minutes));
        }
    }
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{		
		super.onRestoreInstanceState(savedInstanceState);		
		
		// A missing key reads as null, which falls through to the branch that restores the unsaved
		// picks.
		_ID = savedInstanceState.getString("ro_profileKey");
		
		// coming in with key
		if(_ID != null && _ID.length() > 0)
		{
			_doUpdate = true;
			LoadFromKey();
		}
		else
		{
			// fetch and set
			_startProfile = savedInstanceState.getString("ro_startProfile");
			_endProfile = savedInstanceState.getString("ro_endProfile");
			String h = savedInstanceState.getString("ro_qhr");
			String m = savedInstanceState.getString("ro_qmin");
		   
			 // Integer.parseInt throws on null or non-numeric text; the exception is caught and
			 // logged, and the time button text stays unchanged.
			 try
			 {
				 _hours = Integer.parseInt(h);
				 _minutes = Integer.parseInt(m);
				 
				 btn_numberPicker.setText(formatTime(_hours,_minutes));
			 }
			 catch(Exception e){Util.log("error getting hours and minutes: " + e);}
				
			 // load quickprofile or default text as necessary
			 if(_startProfile != null && _startProfile.length() > 0)
				 btn_startProfile.setText(_startProfile);
			 else
				 btn_startProfile.setText(getString(R.string.quick_start_profile));
				
				// end profile
			 if(_endProfile != null && _endProfile.length() > 0)
				 btn_endProfile.setText(_endProfile);
			 else
				 btn_endProfile.setText(getString(R.string.quick_end_profile));
		}
	}
}
