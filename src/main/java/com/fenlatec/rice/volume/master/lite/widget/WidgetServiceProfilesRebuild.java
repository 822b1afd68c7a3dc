package com.fenlatec.rice.volume.master.lite.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.fenlatec.rice.volume.master.lite.DBAdapter;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VolumeManager;

import java.util.ArrayList;

//Rebuild the service, to show any updated profile names
public class WidgetServiceProfilesRebuild extends Service {

	//Four static strings to hold the names of the current profiles
	static String one = "";
	/**
	 * These fields are static, so all instances share them. LoadPreferences overwrites them for
	 * whichever widget id each start handles.
	 */
	static String two = "";
	static String three = "";
	static String four = "";
	
	//Some ints to be used with the intent request_codes
	static int REQUEST_ONE = 1111;
	/**
	 * Each request code is offset by the widget id, so each button of each widget gets its own
	 * PendingIntent. For example, widget 5 gets 1116, 2227, 3338 and 4449. FLAG_UPDATE_CURRENT
	 * then replaces the extras on a reused one.
	 */
	static int REQUEST_TWO = 2222;
	static int REQUREST_THREE = 3333;
	static int REQUREST_FOUR = 4444;
	
	//Text color of the profile names, loaded from shared preferences
	static int color_key_profile;
	//Divider color, loaded from shared preferences
	static int color_key_divider;
	
	//temp string for the profileName passed in
	String profileName = "";
	//the appWidgetId passed in, defaulted to 0
	int mAppWidgetId = 0;

	//Return null
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	//Startup, do all the work
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		//Get the remote views
		RemoteViews v = new RemoteViews(getPackageName(), R.layout.widget_layout_profiles);

		//Get the extras, appWidgetId and the profileName that was deleted
		Bundle extras = intent.getExtras();
		// Extras are read before LoadPreferences because the preference keys are prefixed with
		// mAppWidgetId. If extras are null, the id and name keep this instance's earlier values. A
		// missing id key reads as 0.
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
			// If the name is null, it matches no slot in the checks below, so nothing is cleared
			// here.
			profileName = extras.getString("profileName");
		}

		//Load the current preferences
		LoadPreferences();

		//If the passed in profileName matches profile one, that was deleted
		//save preferences to an empty string
		//set profile one to empty string
		if(one.equals(profileName)){
			// Only the first slot that matches is cleared, because of the else-if chain. If the
			// same name sits in a later slot too, profileExistsCheck clears it when the profile is
			// gone from the database. The field and the stored preference are both cleared so the
			// view and the stored setting agree.
			Util.SavePreference(getApplicationContext(),mAppWidgetId+"profile_one", "");
			one = "";
		}
		//If the passed in profileName matches profile two, that was deleted
		//save preferences to an empty string
		//set profile two to empty string
		else if(two.equals(profileName)){
			Util.SavePreference(getApplicationContext(),mAppWidgetId+"profile_two", "");
			two = "";
		}	
		//If the passed in profileName matches profile three, that was deleted
		//save preferences to an empty string
		//set profile three to empty string
		else if(three.equals(profileName)){
			Util.SavePreference(getApplicationContext(),mAppWidgetId+"profile_three", "");
			three = "";
		}
		//If the passed in profileName matches profile four, that was deleted
		//save preferences to an empty string
		//set profile four to empty string
		else if(four.equals(profileName)){
			Util.SavePreference(getApplicationContext(),mAppWidgetId+"profile_four", "");
			four = "";
		}	

		//check to see if any of the profiles are left in the database
		//if they are not, reset them
		//else leave them
		profileExistsCheck();
		
		//Set text components of the remote views
		setText(v);
		//Set the on click events
		setClicks(v);
		//Set the profiles bold if they match the current settings
		setButtonBold(v);
		//Set the dividers based on how many profiles are set
		setDividers(v);

		//Using the AppWidgetManager, get the instance
		//Update passed in appWidget and set it to the remote views
		AppWidgetManager.getInstance(getApplicationContext()).updateAppWidget(mAppWidgetId, v);
		//Force an update
		UpdateWidgets.getInstance(getApplicationContext()).forceUpdate();

		//stop service
		stopSelf();
		
		// The service has already called stopSelf, so each start is one pass. It is not restarted
		// if killed.
		return START_NOT_STICKY;

	}
	
	//Check to make sure none of the strings match a profile that has since been deleted
	private void profileExistsCheck(){
		// The database is closed on both the normal and the exception path. If an exception is
		// thrown, the slots after the failing one are not checked on this pass.
		DBAdapter db = new DBAdapter(getApplicationContext());
		try{
			db.open();
			// Only slots that pass Util.validString are looked up. A stale slot is cleared both in
			// memory and in preferences.
			if(Util.validString(one)){
				if(!db.doesProfileExist(one)){
					one = "";
					Util.SavePreference(getApplicationContext(),mAppWidgetId+"profile_one", "");	
				}
			}
			if(Util.validString(two)){
				if(!db.doesProfileExist(two)){
					two = "";
					Util.SavePreference(getApplicationContext(),mAppWidgetId+"profile_two", "");
				}
			}
			if(Util.validString(three)){
				if(!db.doesProfileExist(three)){
					three = "";
					Util.SavePreference(getApplicationContext(),mAppWidgetId+"profile_three", "");
				}
			}
			if(Util.validString(four)){
				if(!db.doesProfileExist(four)){
					four = "";
					Util.SavePreference(getApplicationContext(),mAppWidgetId+"profile_four", "");
				}
			}
			db.close();
		}catch(Exception e){
			Util.log("error profileExistsCheck: "+e);
			db.close();
		}

	}

	//Set the text of the profile titles to be displayed
	private void setText(RemoteViews v) {

		//Set the text to the string holding the name
		v.setTextViewText(R.id.txt_1, one);
		v.setTextViewText(R.id.txt_2, two);
		v.setTextViewText(R.id.txt_3, three);
		v.setTextViewText(R.id.txt_4, four);

		//Set the color of the text to the static variable
		//loaded from the preferences
		v.setTextColor(R.id.txt_1, color_key_profile);
		v.setTextColor(R.id.txt_2, color_key_profile);
		v.setTextColor(R.id.txt_3, color_key_profile);
		v.setTextColor(R.id.txt_4, color_key_profile);

		//Set the color of the dividers to the static variable
		//loaded from the preferences
		v.setInt(R.id.divider_1, "setBackgroundColor", color_key_divider);
		v.setInt(R.id.divider_2, "setBackgroundColor", color_key_divider);
		v.setInt(R.id.divider_3, "setBackgroundColor", color_key_divider);

		// Each title is reset to a NORMAL span so a title made bold on an earlier pass goes back
		// to normal. setButtonBold runs after this and overrides it, because the last
		// setTextViewText for a view wins.
		SpannableString title1 = new SpannableString(one);
		title1.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, one.length(), 0);
		v.setTextViewText(R.id.txt_1, title1);
		SpannableString title2 = new SpannableString(two);
		title2.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, two.length(), 0);
		v.setTextViewText(R.id.txt_2, title2);
		SpannableString title3 = new SpannableString(three);
		title3.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, three.length(), 0);
		v.setTextViewText(R.id.txt_3, title3);
		SpannableString title4 = new SpannableString(four);
		title4.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, four.length(), 0);
		v.setTextViewText(R.id.txt_4, title4);

		// An empty slot hides both its button and its text. Nothing in this method makes them
		// visible again.
		if(one.equals("")){
			//hide button 1
			v.setViewVisibility(R.id.btn_1, View.GONE);
			//hide text 1
			v.setViewVisibility(R.id.txt_1, View.GONE);
		}
		if(two.equals("")){
			//hide button 2
			v.setViewVisibility(R.id.btn_2, View.GONE);
			//hide text 2
			v.setViewVisibility(R.id.txt_2, View.GONE);
		}
		if(three.equals("")){
			//hide button 3
			v.setViewVisibility(R.id.btn_3, View.GONE);
			//hide text 3
			v.setViewVisibility(R.id.txt_3, View.GONE);
		}
		if(four.equals("")){
			//hide button 4
			v.setViewVisibility(R.id.btn_4, View.GONE);
			//hide text 4
			v.setViewVisibility(R.id.txt_4, View.GONE);
		}

	}

	//Set whether or not the buttons are bold
	private void setButtonBold(RemoteViews v){

		// The list may be null, and then no title is bolded. If the same name is in two slots,
		// both are bolded.
		ArrayList<String> matchList = VolumeManager.DoSettingsMatchProfile(getApplicationContext());
		if(matchList != null){

			for(String match : matchList){

				if(match.equals(one)){
					SpannableString title = new SpannableString(one);
					title.setSpan(new StyleSpan(android.graphics.Typeface.BOLD_ITALIC), 0, one.length(), 0);
					v.setTextViewText(R.id.txt_1, title);
				}

				if(match.equals(two)){
					SpannableString title = new SpannableString(two);
					title.setSpan(new StyleSpan(android.graphics.Typeface.BOLD_ITALIC), 0, two.length(), 0);
					v.setTextViewText(R.id.txt_2, title);
				}

				if(match.equals(three)){
					SpannableString title = new SpannableString(three);
					title.setSpan(new StyleSpan(android.graphics.Typeface.BOLD_ITALIC), 0, three.length(), 0);
					v.setTextViewText(R.id.txt_3, title);
				}

				if(match.equals(four)){
					SpannableString title = new SpannableString(four);
					title.setSpan(new StyleSpan(android.graphics.Typeface.BOLD_ITALIC), 0, four.length(), 0);
					v.setTextViewText(R.id.txt_4, title);
				}	

			}

		}

	}

	private void setDividers(RemoteViews v){

		// The string keeps the digit of each set slot, so its length is the number of set slots.
		// For example, slots 2 and 4 set gives "24".
		String buttons = "1234";

		//if button one is not set
		//remove one from the selection
		if(one.equals("")){
			buttons = buttons.replace("1", "");
		}

		//if button two is not set
		//remove two from the selection
		if(two.equals("")){
			buttons = buttons.replace("2", "");	
		}

		//if button three is not set
		//remove three from the selection
		if(three.equals("")){
			buttons = buttons.replace("3", "");
		}

		//if button four is not set
		//remove four from the selection
		if(four.equals("")){
			buttons = buttons.replace("4", "");
		}

		//set all dividers to be gone first
		v.setViewVisibility(R.id.divider_1, View.GONE);
		v.setViewVisibility(R.id.divider_2, View.GONE);
		v.setViewVisibility(R.id.divider_3, View.GONE);

		// With two slots set, only one divider is shown, chosen by the lowest set slot. For "24"
		// that is divider_2. With zero or one slot set, every divider stays gone.
		if(buttons.length() == 2){

			if(buttons.contains("1")){
				//if one is set, make divider one visible
				v.setViewVisibility(R.id.divider_1, View.VISIBLE);
			}
			else if(buttons.contains("2") && !buttons.contains("1")){
				//if two is set and one is not set, make divider two visible
				v.setViewVisibility(R.id.divider_2, View.VISIBLE);
			}
			else if(buttons.contains("3") && !buttons.contains("1") && !buttons.contains("2")){
				//if three is set and one and two are not set, make divider three visible
				v.setViewVisibility(R.id.divider_3, View.VISIBLE);
			}			

		}

		else if(buttons.length() == 3){

			// With three slots set, two dividers are shown. For example, "134" shows dividers 1
			// and 3.
			if(buttons.contains("1") && buttons.contains("2") && buttons.contains("3")){
				//if one, two and three are set, make dividers one and two visible
				v.setViewVisibility(R.id.divider_1, View.VISIBLE);
				v.setViewVisibility(R.id.divider_2, View.VISIBLE);
			}

			else if(buttons.contains("1") && buttons.contains("2") && buttons.contains("4")){
				//if one, two and four are set, make dividers one and two visible
				v.setViewVisibility(R.id.divider_1, View.VISIBLE);
				v.setViewVisibility(R.id.divider_2, View.VISIBLE);
			}	

			else if(buttons.contains("1") && buttons.contains("3") && buttons.contains("4")){
				//if one, three and four are set, make dividers one and three visible
				v.setViewVisibility(R.id.divider_1, View.VISIBLE);
				v.setViewVisibility(R.id.divider_3, View.VISIBLE);
			}	

			else if(buttons.contains("2") && buttons.contains("3") && buttons.contains("4")){
				//if two, three and four are set, make dividers two and three visible
				v.setViewVisibility(R.id.divider_2, View.VISIBLE);
				v.setViewVisibility(R.id.divider_3, View.VISIBLE);
			}			


		}

		else if(buttons.length() == 4){
			//make all dividers visible
			v.setViewVisibility(R.id.divider_1, View.VISIBLE);
			v.setViewVisibility(R.id.divider_2, View.VISIBLE);
			v.setViewVisibility(R.id.divider_3, View.VISIBLE);
		}

	}

	//Set the click events on to all buttons
	private void setClicks(RemoteViews v){

		//Create an intent for the first profile
		Intent inten1 = new Intent(getApplicationContext(), WidgetServiceProfiles.class);
		//Action update
		inten1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		//Add extra to state which button was pressed
		inten1.putExtra("whichButtonWasPressed", "btn1");
		//Add extra to grab the appWidgetId
		inten1.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId );
		//Add an extra that is set to nothing
		inten1.putExtra("reCreate", "");
		//Create a pending intent using the widget id plus the static int REQUEST_ONE as request code
		PendingIntent pe1 = PendingIntent.getService(getApplicationContext(), mAppWidgetId+REQUEST_ONE, inten1, PendingIntent.FLAG_UPDATE_CURRENT);
		//Set on click pending intent with all of the inserted parameters
		v.setOnClickPendingIntent(R.id.btn_1, pe1);

		//Everything is the same for button two
		//Just modify some names
		Intent inten2 = new Intent(getApplicationContext(), WidgetServiceProfiles.class);
		inten2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		inten2.putExtra("whichButtonWasPressed", "btn2");
		inten2.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId );
		inten2.putExtra("reCreate", "");
		PendingIntent pe2 = PendingIntent.getService(getApplicationContext(), mAppWidgetId+REQUEST_TWO, inten2, PendingIntent.FLAG_UPDATE_CURRENT);
		v.setOnClickPendingIntent(R.id.btn_2, pe2);

		//This will be exacty the same for button three
		//Just modify some of the names again
		Intent inten3 = new Intent(getApplicationContext(), WidgetServiceProfiles.class);
		inten3.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		inten3.putExtra("whichButtonWasPressed", "btn3");
		inten3.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId );
		inten3.putExtra("reCreate", "");
		PendingIntent pe3 = PendingIntent.getService(getApplicationContext(), mAppWidgetId+REQUREST_THREE, inten3, PendingIntent.FLAG_UPDATE_CURRENT);
		v.setOnClickPendingIntent(R.id.btn_3, pe3);

		//This will be exacty the same for button four
		//Just modify some of the names again
		Intent inten4 = new Intent(getApplicationContext(), WidgetServiceProfiles.class);
		inten4.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		inten4.putExtra("whichButtonWasPressed", "btn4");
		inten4.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId );
		inten4.putExtra("reCreate", "");
		PendingIntent pe4 = PendingIntent.getService(getApplicationContext(), mAppWidgetId+REQUREST_FOUR, inten4, PendingIntent.FLAG_UPDATE_CURRENT);
		v.setOnClickPendingIntent(R.id.btn_4, pe4);

	}

	//Load all shared preferences, to get profiles
	public void LoadPreferences() {
		// Profile keys carry the widget id as a prefix, so widget 12 reads "12profile_one". If
		// unset, the colors default to white and #555555.
		SharedPreferences sp = getSharedPreferences("key", Context.MODE_PRIVATE);
		one = sp.getString(mAppWidgetId+"profile_one", "");
		two = sp.getString(mAppWidgetId+"profile_two", "");
		three = sp.getString(mAppWidgetId+"profile_three", "");
		four = sp.getString(mAppWidgetId+"profile_four", "");
		//sets the text color for profiles based on the selected text color in the settings
		color_key_profile = sp.getInt("colorKeyProfile", Color.WHITE);
		//sets the color for dividers
		color_key_divider = sp.getInt("colorKeyDivider", Color.parseColor("#555555"));
	}

}
