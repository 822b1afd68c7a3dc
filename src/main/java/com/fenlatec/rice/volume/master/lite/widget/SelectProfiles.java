/*
 * Configures a home-screen widget that shows one to four chosen volume profiles. The widget id
 * comes from the launching intent, and a feature-group check sends locked users to the purchase
 * dialog. The user picks a count with the four buttons and ticks that many profiles in the list.
 * Save on the action bar checks the two agree, stores the names under keys built from the widget
 * id, builds the widget views with click intents for WidgetServiceProfiles and returns RESULT_OK.
 * The button handlers and highlightMaxAvailable set choosenCount, the adapter's checkbox clicks
 * fill choosenProfilesList, and save() reads both.
 */
package com.fenlatec.rice.volume.master.lite.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenlatec.rice.volume.master.lite.CustomToast;
import com.fenlatec.rice.volume.master.lite.DBAdapter;
import com.fenlatec.rice.volume.master.lite.FeatureLock;
import com.fenlatec.rice.volume.master.lite.PurchaseDialog;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VolumeManager;
import com.fenlatec.rice.volume.master.lite.VolumesData;
import com.fenlatec.rice.volume.master.lite.custom.ringer.CustomHelper;

import java.util.ArrayList;

public class SelectProfiles extends SherlockActivity {
	
	   /**
	    * Each constant is added to the widget id to form a PendingIntent request code, so every
	    * button of every widget gets its own code, e.g. widget 7 gives 1118, 2229, 3340 and 4451.
	    */
	   static int REQUEST_ONE = 1111;
	   static int REQUEST_TWO = 2222;
	   static int REQUREST_THREE = 3333;
	   static int REQUREST_FOUR = 4444;

	/**
	 * Number of profiles the widget will show, 0 to 4, where 0 means no count is chosen yet;
	 * save() requires the ticked list to have exactly this size.
	 */
	int choosenCount = 0;
	/**
	 * Moved up and down together with choosenProfilesList by the checkbox handler, so it matches
	 * the number of distinct ticked names.
	 */
	int checkedCount = 0;
	/**
	 * Set by fillList and read by voidButtons to grey out counts larger than the number of saved
	 * profiles.
	 */
	int numberOfExistingProfiles = 0;
	
	/**
	 * Profile names for the four widget slots; an empty string makes setButtonNames hide that
	 * slot.
	 */
	String one = "";
	String two = "";
	String three = "";
	String four = "";
	
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	Button btn_one;
	Button btn_two;
	Button btn_three;
	Button btn_four;
	
	/**
	 * Names of the ticked profiles in the order they were ticked, which is the order they fill
	 * slots one to four; the handler's contains checks keep out duplicates.
	 */
	ArrayList<String> choosenProfilesList;
	
	/**
	 * Loaded from preferences; any nonzero value shows the speakerphone bar in each row on devices
	 * with phone abilities.
	 */
	int useSpeakerphone = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that if the activity ends before a save, the widget host receives a
        // cancelled result for the configuration.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.select_profiles_layout);
        
        // Must run before fillList, because the adapter's rows read useSpeakerphone.
        LoadPreferences();
        
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null)
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);

		// Without a valid widget id there is nothing to configure
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
		
		if (!FeatureLock.isGroupUnlocked(getApplicationContext(), FeatureLock.GROUP_2)) {
			Intent i = new Intent(getApplicationContext(), PurchaseDialog.class);
			i.putExtra("group", FeatureLock.GROUP_2);
			// Needed because the activity is started from the application context rather than from
			// this activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			finish();
		}
        
		// Created before the list is filled, since the checkbox handlers add to and remove from
		// it.
		choosenProfilesList = new ArrayList<String>();

		btn_one = (Button) findViewById(R.id.btn_one);
		btn_two = (Button) findViewById(R.id.btn_two);
		btn_three = (Button) findViewById(R.id.btn_three);
		btn_four = (Button) findViewById(R.id.btn_four);
		
		// disableButtons paints all four buttons off, then highlightMaxAvailable preselects a
		// count from the number of profile rows in the database.
		disableButtons();
		highlightMaxAvailable();

		// Each count button sets choosenCount, repaints so only that button looks on, and stores
		// the count as a string under "buttonPrefWidget".
		btn_one.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				choosenCount = 1;
				disableButtons();
				Util.SavePreference(getApplicationContext(), "buttonPrefWidget", "1");
			}
		});

		btn_two.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				choosenCount = 2;
				disableButtons();
				Util.SavePreference(getApplicationContext(), "buttonPrefWidget", "2");
			}
		});

		btn_three.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				choosenCount = 3;
				disableButtons();
				Util.SavePreference(getApplicationContext(), "buttonPrefWidget", "3");
			}
		});

		btn_four.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				choosenCount = 4;
				disableButtons();
				Util.SavePreference(getApplicationContext(), "buttonPrefWidget", "4");
			}
		});
        
		 VolumeManager.SetStaticMaxVolumes(getApplicationContext());
         fillList();
         // Runs after fillList because it reads numberOfExistingProfiles, which fillList sets;
         // before that the field is 0.
         voidButtons();
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Item id 1 is the id that onOptionsItemSelected matches to run save().
		menu.add(0, 1, 1, "")
			.setIcon(R.drawable.ic_menu_save)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only the save item reports the event as handled; any other id returns false.
		boolean result = false;

		switch (item.getItemId()) {

		case 1:
			save();
			result = true;

			break;
		}

		return result;
	}
	
	/**
	 * Leaving this empty without calling super means the Back key does not close the screen.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Three outcomes: count 0 builds the instruction toast; a size mismatch builds a "select N
	 * profiles" message, e.g. count 3 with two ticked gives the select string, 3 and the profiles
	 * string; otherwise the widget is stored and built.
	 */
	private void save() {
		// Store the selected profiles for this widget and build it
		
	  if (choosenCount == 0){
	    CustomToast customToast = new CustomToast(getApplicationContext().getString(R.string.widget_profiles_instruction), getApplicationContext(), getLayoutInflater(), Color.GRAY, false);	    
		  
	  } else if (choosenProfilesList.size() != choosenCount){
		    CustomToast customToast = new CustomToast(getApplicationContext().getString(R.string.common_select) + " " + choosenCount + " " + getApplicationContext().getString(R.string.common_profiles), getApplicationContext(), getLayoutInflater(), Color.GRAY, false);

	  } else {
		  // Here the size equals choosenCount, which only the code sets to 1 to 4, so exactly one
		  // branch runs; slots past the size keep their current value.
		  int listSize = choosenProfilesList.size();
		  if (listSize == 1){
			  one = choosenProfilesList.get(0);
		  } else if (listSize == 2){
			  one = choosenProfilesList.get(0);
			  two = choosenProfilesList.get(1);
		  } else if (listSize == 3){
			  one = choosenProfilesList.get(0);
			  two = choosenProfilesList.get(1);
			  three = choosenProfilesList.get(2);
		  } else if (listSize == 4){
			  one = choosenProfilesList.get(0);
			  two = choosenProfilesList.get(1);
			  three = choosenProfilesList.get(2);
			  four = choosenProfilesList.get(3);
		  }
		  
        // Keys are the widget id followed by the slot name, e.g. id 12 gives "12profile_one", so
        // each placed widget keeps its own profile set.
        Util.SavePreference(getApplicationContext(), String.valueOf(mAppWidgetId) + "profile_one", one);
        Util.SavePreference(getApplicationContext(), String.valueOf(mAppWidgetId) + "profile_two", two);
        Util.SavePreference(getApplicationContext(), String.valueOf(mAppWidgetId) + "profile_three", three);
        Util.SavePreference(getApplicationContext(), String.valueOf(mAppWidgetId) + "profile_four", four);
        
      	// The views are filled with click intents and labels and pushed to the host before the
      	// result is set and the activity finishes.
      	final RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_layout_profiles);

		setClicks(views);  
		setButtonNames(views);
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		appWidgetManager.updateAppWidget(mAppWidgetId, views);

        Intent resultValue = new Intent();
        // The host expects the configured widget id back with RESULT_OK.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        
        finish();

        // Starts BufferedService through the shared UpdateWidgets instance after the activity has
        // been told to finish.
        UpdateWidgets.getInstance(getApplicationContext()).forceUpdate();
	  }
	}
	
	
	/**
	 * An empty slot hides its button, and slots two to four also hide the divider before them.
	 */
	private void setButtonNames(RemoteViews views) {
		
		// All four labels are set, empty ones included, before empty slots are hidden below.
		views.setTextViewText(R.id.txt_1, one);
		views.setTextViewText(R.id.txt_2, two);
		views.setTextViewText(R.id.txt_3, three);
		views.setTextViewText(R.id.txt_4, four);
		
		if (one.equals("")){
			views.setViewVisibility(R.id.btn_1, View.GONE);
		}
		
		if (two.equals("")){
			views.setViewVisibility(R.id.btn_2, View.GONE);
			views.setViewVisibility(R.id.divider_1, View.GONE);
		}
		
		if (three.equals("")){
			views.setViewVisibility(R.id.btn_3, View.GONE);
			views.setViewVisibility(R.id.divider_2, View.GONE);
		}
		
		if (four.equals("")){
			views.setViewVisibility(R.id.btn_4, View.GONE);
			views.setViewVisibility(R.id.divider_3, View.GONE);
		}
		
		setClicks(views);
	}
	
	/**
	 * Preselects the count from the profile rows. Four or more rows select four, and zero rows
	 * select nothing.
	 */
	private void highlightMaxAvailable(){

		// The database is opened only for the single row count and closed right after.
		DBAdapter db = new DBAdapter(getApplicationContext());
		db.open();
		int number = db.profileRowCount();
		db.close();

		// For example 6 rows give a count of 4 and 2 rows give 2, each also saved under
		// "buttonPrefWidget".
		if (number >= 4) {
			choosenCount = 4;
			disableButtons();
			Util.SavePreference(getApplicationContext(), "buttonPrefWidget", "4");
		} else if (number == 3) {
			choosenCount = 3;
			disableButtons();
			Util.SavePreference(getApplicationContext(), "buttonPrefWidget", "3");
		} else if (number == 2) {
			choosenCount = 2;
			disableButtons();
			Util.SavePreference(getApplicationContext(), "buttonPrefWidget", "2");
		} else if (number == 1) {
			choosenCount = 1;
			disableButtons();
			Util.SavePreference(getApplicationContext(), "buttonPrefWidget", "1");
		}
	}

	
   /**
    * Gives each of the four widget buttons a PendingIntent that starts WidgetServiceProfiles with
    * the update action, the button name and the widget id. PendingIntents whose intents differ
    * only in extras count as the same, so the distinct request codes keep one button's extras from
    * replacing another's; FLAG_UPDATE_CURRENT refreshes the extras when the same code is used
    * again.
    */
   private void setClicks(RemoteViews views){

		Intent i1;
        i1 = new Intent(getApplicationContext(), WidgetServiceProfiles.class);  
        i1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);  
        i1.putExtra("whichButtonWasPressed", "btn1");
        i1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        i1.putExtra("reCreate", "");  
        PendingIntent pi1 = PendingIntent.getService(getApplicationContext(), mAppWidgetId + REQUEST_ONE, i1,  
                PendingIntent.FLAG_UPDATE_CURRENT);  
        views.setOnClickPendingIntent(R.id.btn_1, pi1);  
        
		Intent i2;
        i2 = new Intent(getApplicationContext(), WidgetServiceProfiles.class);  
        i2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);  
        i2.putExtra("whichButtonWasPressed", "btn2");
        i2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        i2.putExtra("reCreate", "");  
        PendingIntent pi2 = PendingIntent.getService(getApplicationContext(), mAppWidgetId + REQUEST_TWO, i2,  
                PendingIntent.FLAG_UPDATE_CURRENT);  
        views.setOnClickPendingIntent(R.id.btn_2, pi2);  
        
		Intent i3;
        i3 = new Intent(getApplicationContext(), WidgetServiceProfiles.class);  
        i3.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);  
        i3.putExtra("whichButtonWasPressed", "btn3");
        i3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        i3.putExtra("reCreate", "");  
        PendingIntent pi3 = PendingIntent.getService(getApplicationContext(), mAppWidgetId + REQUREST_THREE, i3,  
                PendingIntent.FLAG_UPDATE_CURRENT);  
        views.setOnClickPendingIntent(R.id.btn_3, pi3);  
        
		Intent i4;
        i4 = new Intent(getApplicationContext(), WidgetServiceProfiles.class);  
        i4.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);  
        i4.putExtra("whichButtonWasPressed", "btn4");
        i4.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        i4.putExtra("reCreate", "");  
        PendingIntent pi4 = PendingIntent.getService(getApplicationContext(), mAppWidgetId + REQUREST_FOUR, i4,  
                PendingIntent.FLAG_UPDATE_CURRENT);  
        views.setOnClickPendingIntent(R.id.btn_4, pi4);  
        
   }
   
   
	/**
	 * Disables and greys every count button above the number of saved profiles, e.g. 2 profiles
	 * disable three and four, and 0 disables all; 4 or more change nothing.
	 */
	private void voidButtons(){
		
		if (numberOfExistingProfiles == 0) {
			btn_one.setEnabled(false);
			btn_two.setEnabled(false);
			btn_three.setEnabled(false);
			btn_four.setEnabled(false);
			
			btn_one.setBackgroundResource(R.drawable.a_toggle);
			btn_two.setBackgroundResource(R.drawable.a_toggle);
			btn_three.setBackgroundResource(R.drawable.a_toggle);
			btn_four.setBackgroundResource(R.drawable.a_toggle);
			
			btn_one.setTextColor(Color.GRAY);
			btn_two.setTextColor(Color.GRAY);
			btn_three.setTextColor(Color.GRAY);
			btn_four.setTextColor(Color.GRAY);
			
		} else if (numberOfExistingProfiles == 1) {
			btn_two.setEnabled(false);
			btn_three.setEnabled(false);
			btn_four.setEnabled(false);
			
			btn_two.setBackgroundResource(R.drawable.a_toggle);
			btn_three.setBackgroundResource(R.drawable.a_toggle);
			btn_four.setBackgroundResource(R.drawable.a_toggle);
			
			btn_two.setTextColor(Color.GRAY);
			btn_three.setTextColor(Color.GRAY);
			btn_four.setTextColor(Color.GRAY);
			
		} else if (numberOfExistingProfiles == 2) {
			btn_three.setEnabled(false);
			btn_four.setEnabled(false);
			
			btn_three.setBackgroundResource(R.drawable.a_toggle);
			btn_four.setBackgroundResource(R.drawable.a_toggle);
			
			btn_three.setTextColor(Color.GRAY);
			btn_four.setTextColor(Color.GRAY);
			
		} else if (numberOfExistingProfiles == 3) {
			btn_four.setEnabled(false);
			
			btn_four.setBackgroundResource(R.drawable.a_toggle);
			
			btn_four.setTextColor(Color.GRAY);
		}
		
	}
	
	/**
	 * Paints all four buttons off, then turns on only the one matching choosenCount; a count of 0
	 * leaves all four off.
	 */
	private void disableButtons(){
	
	btn_one.setBackgroundResource(R.drawable.a_toggle);
	btn_two.setBackgroundResource(R.drawable.a_toggle);
	btn_three.setBackgroundResource(R.drawable.a_toggle);
	btn_four.setBackgroundResource(R.drawable.a_toggle);
	
	btn_one.setTextColor(Color.GRAY);
	btn_two.setTextColor(Color.GRAY);
	btn_three.setTextColor(Color.GRAY);
	btn_four.setTextColor(Color.GRAY);
	
	if (choosenCount == 1){
		btn_one.setBackgroundResource(R.drawable.a_toggle_on);
		btn_one.setTextColor(Color.WHITE);
	} else if (choosenCount == 2){
		btn_two.setBackgroundResource(R.drawable.a_toggle_on);
		btn_two.setTextColor(Color.WHITE);
	} else if (choosenCount == 3){
		btn_three.setBackgroundResource(R.drawable.a_toggle_on);
		btn_three.setTextColor(Color.WHITE);
	} else if (choosenCount == 4){
		btn_four.setBackgroundResource(R.drawable.a_toggle_on);
		btn_four.setTextColor(Color.WHITE);
	}
	}
	
	  /**
	   * Loads the saved profiles, records how many there are, and attaches the adapter whose rows
	   * carry the selection checkboxes.
	   */
	  private void fillList(){

			  VolumesData volumesData = new VolumesData();
			  
			  ArrayList<VolumesData> myVols = volumesData.fillList(getApplicationContext());
			  
			  numberOfExistingProfiles = myVols.size();

		      ListView lv_selectProfiles = (ListView) findViewById(R.id.lv_selectProfiles);
		      lv_selectProfiles.setAdapter(new VolumeItemAdapter(this, android.R.layout.simple_list_item_1, myVols));

	   }
	
	   /**
	    * Keeps a checked flag per position, because row views are reused while scrolling; getView
	    * restores each box from these flags instead of from the reused view.
	    */
	   public class VolumeItemAdapter extends ArrayAdapter<VolumesData> {

	        private ArrayList<VolumesData> volumes;
	        private ArrayList<Boolean> itemChecked = new ArrayList<Boolean>();
	   
	        public VolumeItemAdapter(Context context, int textViewResourceId,
	                ArrayList<VolumesData> volumes) {
	            super(context, textViewResourceId, volumes);
	            this.volumes = volumes;

	        // One false flag per row; getCount already works because the super constructor has
	        // received the list.
	        for (int i = 0; i < getCount(); i++) {
	            itemChecked.add(i, Boolean.valueOf(false));
	        }
	            
	        }

	        @Override
	        public View getView(final int position, View convertView, ViewGroup parent) {
	            View v = convertView;
	            // A new row is inflated only when no reused view is offered.
	            if (v == null) {
	                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                v = vi.inflate(
	                        R.layout.adapter_profiles_widget,
	                        null);
	                
	            }
	            VolumesData volume = volumes.get(position);
	            if (volume != null) {
		            
		                TextView tv_profileName = (TextView) v.findViewById(R.id.tv_profileName_adapter);
		                tv_profileName.setText(volume.profileName);

		                final CheckBox cbx = (CheckBox) v.findViewById(R.id.cb_selectProfile);
		                // The profile name is the key the click handler stores in
		                // choosenProfilesList, so two profiles with the same name share one entry.
		                cbx.setTag(volume.profileName);
		                
		                cbx.setOnClickListener(new View.OnClickListener() {

		                    @Override
		                    public void onClick(View v) {
		                    	
	                            // findViewWithTag checks the view itself first, so with the box's
	                            // own tag this returns the clicked checkbox.
	                            CheckBox cb = (CheckBox) v.findViewWithTag(v.getTag());
	                            if (cb.isChecked()) {
	                                itemChecked.set(position, true);
	                                
	                                // Adding only when absent, and removing only when present,
	                                // keeps the count and the list free of duplicates.
	                                if (!choosenProfilesList.contains(v.getTag().toString())){
	                                checkedCount++;
	                                	choosenProfilesList.add(v.getTag().toString());
	                                }
	                                
	                            } 
	                            else if (!cb.isChecked()) {
	                                itemChecked.set(position, false);
	                                
	                                if (choosenProfilesList.contains(v.getTag().toString())){
	                                    checkedCount--;
	                                	choosenProfilesList.remove(v.getTag().toString());
	                                }
	                            } 
		                    }
		                });
		                
		                // Set after the listener is attached; setChecked does not fire an
		                // OnClickListener, so restoring state never changes the selection list.
		                cbx.setChecked(itemChecked.get(position));

		                ProgressBar pb1 = (ProgressBar) v.findViewById(R.id.pb1);
		                ProgressBar pb2 = (ProgressBar) v.findViewById(R.id.pb2);
		                ProgressBar pb3 = (ProgressBar) v.findViewById(R.id.pb3);
		                ProgressBar pb4 = (ProgressBar) v.findViewById(R.id.pb4);
		                ProgressBar pb5 = (ProgressBar) v.findViewById(R.id.pb5);
		                ProgressBar pb6 = (ProgressBar) v.findViewById(R.id.pb6);
		                ProgressBar pb7 = (ProgressBar) v.findViewById(R.id.pb7);

		                pb1.setMax(Util.MAX_SYSTEM);
		                // The volume values are stored as strings and parsed here; a value that is
		                // not a number would throw NumberFormatException.
		                pb1.setProgress(Integer.parseInt(volume.system));
		                pb2.setMax(Util.MAX_RINGER);
		                pb2.setProgress(Integer.parseInt(volume.ringer));
		                pb3.setMax(Util.MAX_NOTIFICATION);
		                pb3.setProgress(Integer.parseInt(volume.notif));
		                pb4.setMax(Util.MAX_MEDIA);
		                pb4.setProgress(Integer.parseInt(volume.media));
		                pb5.setMax(Util.MAX_ALARM);
		                pb5.setProgress(Integer.parseInt(volume.alarm));
		                pb6.setMax(Util.MAX_INCALL);
		                pb6.setProgress(Integer.parseInt(volume.incall));
		                // The speakerphone bar uses the in-call maximum as its scale.
		                pb7.setMax(Util.MAX_INCALL);
		                pb7.setProgress(Integer.parseInt(volume.speaker));
		                
		                // On ICS and later the ringer bar shows the custom ringer value only when
		                // the custom preference is on, and the system bar is always hidden.
		                if (Util.getSDKVersion() >= Util.ICS){
		                	if (CustomHelper.LoadCustomCBPreferences(getApplicationContext()) == true){
		                		pb2.setVisibility(View.VISIBLE);
		                		pb2.setProgress(Integer.parseInt(volume.customRinger));
		                	} else {
		                		pb2.setVisibility(View.GONE);
		                	}
		                	
		                		if (Util.getSDKVersion() >= Util.ICS){
		                			pb1.setVisibility(View.GONE);
		                		}
		                	
		                }
		                
		                
		                // The in-call bar needs phone abilities; the speakerphone bar also needs
		                // useSpeakerphone to be nonzero.
		                if (VolumeManager.DoPhoneAbilitiesExist(getApplicationContext()) == true){
		                	pb6.setVisibility(View.VISIBLE);
		                	
		                	if (useSpeakerphone == 0){
		                		pb7.setVisibility(View.GONE);
							} else {
								pb7.setVisibility(View.VISIBLE);
							}
		                	
		                } else {
		                	pb6.setVisibility(View.GONE);
		                	pb7.setVisibility(View.GONE);
		                }
	            }
	            return v;
	        }
	   }
	   
		@Override
		public void onPause() {
			super.onPause();

			// The screen closes whenever it leaves the foreground, so unless save() has run, the
			// cancelled result set in onCreate stands.
			finish();

		}
		
	    public void LoadPreferences() {

	        // Reads "speakerphoneOnOff" from the private "key" preferences file, with 0 when
	        // absent.
	        SharedPreferences prefs = getSharedPreferences("key", Context.MODE_PRIVATE);

	        useSpeakerphone = prefs.getInt("speakerphoneOnOff", 0);
		}

}
