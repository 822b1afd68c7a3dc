/*
 * Activity that lists the saved schedules sorted by time of day, each row showing its profile
 * name, time, days and a ringer icon. fillList rebuilds the adapter from ScheduleData.fillList on
 * create, on resume, and when a child activity returns result code SCHEDULES. Result code QUICK
 * closes this screen. Each row's checkbox writes the schedule's active flag to the database.
 * Checking starts the RestorePendingIntents service; unchecking cancels the AlarmManager broadcast
 * keyed by that schedule's ID. A long press opens SchedulesDialogActivity with the ID for editing
 * or deleting. FeatureLock group 1 gates the screen.
 */
package com.fenlatec.rice.volume.master.lite.schedules;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenlatec.rice.volume.master.lite.DBAdapter;
import com.fenlatec.rice.volume.master.lite.FeatureLock;
import com.fenlatec.rice.volume.master.lite.PurchaseDialog;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class Schedules extends SherlockActivity {
	
	/**
	 * Used as the request code when starting CreateSchedule and compared against the result code
	 * in onActivityResult.
	 */
	static int SCHEDULES = 7;
	static int QUICK = 14;
		
	LinearLayout create_layout;
	
	ListView lv_item_list;
	
	boolean sunday = false;
	boolean monday = false;
	boolean tuesday = false;
	boolean wednesday = false;
	boolean thursday = false;
	boolean friday = false;
	boolean saturday = false;

	int hour = -1;
	int minute = -1;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_layout);
        // When the group is locked, the purchase screen is launched and finish is called. finish
        // only marks the activity to close, so the setup below still runs.
        if (!FeatureLock.isGroupUnlocked(getApplicationContext(), FeatureLock.GROUP_1)) {
        	Intent intent = new Intent(getApplicationContext(), PurchaseDialog.class);
    		intent.putExtra("group", FeatureLock.GROUP_1);
    		// NEW_TASK is required here because the activity is started from the application
    		// context, not from an Activity context.
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		startActivity(intent);
    		finish();
        } 
        
        create_layout = (LinearLayout)findViewById(R.id.create_layout);
               
        lv_item_list = (ListView)findViewById(R.id.lv_item_list);
     
        create_layout.setOnClickListener(new View.OnClickListener() 
	    {   
	        @Override  
	        public void onClick(View v) {
	        	
	        	// Tapping this layout just closes the list and returns to the previous screen.
	        	finish();
	            
	        }   
	    });
        
        fillList();
		
	}

	@Override
	public void onResume() { 
	
		// onCreate also calls fillList, so the first time the screen appears the list loads twice.
		fillList();
		
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // Only resultCode is checked, not requestCode. The list refreshes only when the returning
	    // activity sets result SCHEDULES.
	    if(resultCode == SCHEDULES){
		    fillList();
	    }
	    
	    if(resultCode == QUICK){
	    	finish();
	    }
	    
	}
	
	private void fillList(){
		
		ScheduleData scheduleData = new ScheduleData();
				
		ArrayList<ScheduleData> schedules = scheduleData.fillList(getApplicationContext());
		
		// Sorting uses time of day alone, with days ignored. For example, 09:30 sorts before
		// 17:05.
		Collections.sort(schedules, new timeComparatorAMPM());
		
		lv_item_list.setAdapter(new ScheduleItemAdapter(this, android.R.layout.simple_list_item_1, schedules));
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    menu.add(0, 1, 1, "").setIcon(R.drawable.a_add).setShowAsAction(2); // SHOW_AS_ACTION_ALWAYS
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case 1:
	        	
	        	Intent i = new Intent(getApplicationContext(), CreateSchedule.class);
	        	// Item id 1 is the add icon created in onCreateOptionsMenu.
	        	startActivityForResult(i, SCHEDULES);
	        	
	            return true;
	            
	        default:
	        	
	            return false;
	            
	    }
	}
	
	@Override
	public void onBackPressed() {
		
		finish();
		
	}
	
	/**
	 * Binds each ScheduleData to an adapter_schedules row. itemChecked holds the checkbox state by
	 * position. The schedules list is the same list the ArrayAdapter was built on.
	 */
	public class ScheduleItemAdapter extends ArrayAdapter<ScheduleData> {
		
		private ArrayList<ScheduleData> schedules;
		private ArrayList<Boolean> itemChecked = new ArrayList<Boolean>(); 
		
		 Button btn_ringer_adapter;
	        
	        public ScheduleItemAdapter(Context context, int textViewResourceId, ArrayList<ScheduleData> scheduleList) {
	                super(context, textViewResourceId, scheduleList);
	                this.schedules = scheduleList;
	 
	                // Seeds one false for each position so that itemChecked.get(position) has an
	                // entry before any row is bound.
	                for (int i = 0; i < getCount(); i++) {
	        			this.itemChecked.add(i, false);       			
	        		}
	                
	        }
	 
	        @Override
	        public View getView(final int position, View convertView, ViewGroup parent) {
	                View v = convertView;
	                // Rows are recycled, so every tag, listener, text and checkbox state below is
	                // set again on each bind to match the current schedule.
	                if (v == null) {
	                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                    v = vi.inflate(R.layout.adapter_schedules, null);
	                }
	                
	                final ScheduleData schedule = schedules.get(position);
	                
	                // For each index i this inserts the current row's saved cxbx state at i.
	                // itemChecked.get(position) below therefore reads this row's own stored value.
	                for (int i = 0; i < getCount(); i++) {
	                	
	                	if (schedule.cxbx.equals("true")) {
	                		
	                		itemChecked.add(i, true);
	                		
	                	} else {
	                		
	                		itemChecked.add(i, false);
	                		
	                	}
	                	       			
	        		}
	                
	                
	                
	                if (schedule != null) {
	                    
	                    // The schedule ID is kept as the row tag, and the long-press listener
	                    // reads it as the profileKey extra.
	                    v.setTag(schedule.ID);
	                    
	                    v.setOnLongClickListener(new View.OnLongClickListener() {
	                    	
	   					@Override
	   					public boolean onLongClick(final View v) {
	   				
	   						// findViewWithTag checks the view itself first, so this resolves to
	   						// the pressed row.
	   						final View view = v.findViewWithTag(v.getTag());
	   						
	   				        Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	   				        v2.vibrate(50);
	   				        
	   				        Intent i = new Intent(getApplicationContext(), SchedulesDialogActivity.class);
	   				        
		    		         Bundle extras = new Bundle();
		    		         
		    		         extras.putString("profileKey", view.getTag().toString());
		    		         
		    		         i.putExtras(extras);
	   				        	    				        
	   						startActivity(i);
	   						
	   						// Returning false leaves the long press unconsumed.
	   						return false;
	   					}
	   				});
	                    
	                    TextView tv_lv_profileName = (TextView)v.findViewById(R.id.tv_lv_profileName);
	                    TextView tv_lv_time = (TextView)v.findViewById(R.id.tv_lv_time);
	                    TextView tv_lv_days = (TextView)v.findViewById(R.id.tv_lv_days);
	                    
	                    tv_lv_profileName.setText(schedule.profileName);
	                	    
	                    final CheckBox cbx = (CheckBox)v.findViewById(R.id.cb_lv_adapter);
	                    
	                    cbx.setTag(schedule.ID);

		   				cbx.setOnClickListener(new View.OnClickListener() {
							  
		   				@Override
		   	            public void onClick(View v) {
		   	        
		   					// As above, this resolves to the clicked checkbox itself, whose tag is
		   					// the schedule ID.
		   					CheckBox checkBox = (CheckBox) v.findViewWithTag(v.getTag());
		   					String profileKey = checkBox.getTag().toString();
			                
		   					// Checking stores "true", starts RestorePendingIntents so alarms are
		   					// set up again, and updates cxbx in memory so the next bind shows the
		   					// box checked.
		   					if (checkBox.isChecked()){
								
		   						itemChecked.set(position, true);
		   						DBAdapter db = new DBAdapter(getApplicationContext()); 

		   						db.open();

		   						try {

		   							db.updateActiveSchedule(profileKey, "true");

		   						} catch (Exception e) { 

		   							db.close();

		   						}
		   						
		   						db.close();

		   						startService(new Intent(getApplicationContext(),RestorePendingIntents.class));
		   						schedule.setCxbx("true");

		   					} else if (!checkBox.isChecked()){
		   							
		   						itemChecked.set(position, false);
		   						
		   						DBAdapter db = new DBAdapter(getApplicationContext()); 

		   						db.open();

		   						try {

		   							db.updateActiveSchedule(profileKey, "false");

		   						} catch (Exception e) { 

		   							db.close();

		   						}
		   						
		   						db.close();

		   						// unsetSchedule writes "false" again and then cancels this
		   						// schedule's pending alarm.
		   						unsetSchedule(profileKey);
		   						schedule.setCxbx("false");

		   					}
		   						
		   				}
		   			});
		   						
		   			// setChecked does not fire the OnClickListener, so binding a row never writes
		   			// to the database.
		   			cbx.setChecked(itemChecked.get(position));
		   							   			
		   	        btn_ringer_adapter = (Button)v.findViewById(R.id.btn_ringer_adapter);
		   	        
		   	        // Mode 0 shows the silent icon, 1 shows vibrate and 2 shows normal. Any other
		   	        // value leaves the background unchanged, which on a recycled row may be the
		   	        // previous schedule's icon.
		   	        if (Integer.parseInt(schedule.ringerMode) == 0) {
		   	        	
		   	        	btn_ringer_adapter.setBackgroundResource(R.drawable.ringer_silent);
		   	        	
		   	        } else if (Integer.parseInt(schedule.ringerMode) == 1) {
		   	        	
		   	        	btn_ringer_adapter.setBackgroundResource(R.drawable.vibrate_new_icon);
		   	        	
		   	        } else if (Integer.parseInt(schedule.ringerMode) == 2) {
		   	        	
		   	        	btn_ringer_adapter.setBackgroundResource(R.drawable.ringer_normal);
		   	        	
		   	        }     
	    	        
	    	        // Only the hour and minute of today's calendar matter, and only for
	    	        // formatting. For example, hour "7" and minute "5" give "07:05" in 24-hour
	    	        // mode, or "07:05" plus the locale's AM marker otherwise.
	    	        Calendar cal = Calendar.getInstance();

	    	        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(schedule.hour));
	    	        cal.set(Calendar.MINUTE, Integer.parseInt(schedule.minute));
	    	        cal.set(Calendar.SECOND, 0);
	    	        
	    	        if (Util.Is24HourFormat(getApplicationContext())) {
	    	        	
	    	        	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		    	    	Date today = new Date(cal.getTimeInMillis());
		    	    	String timeNow = sdf.format(today);
		    	    	    	        
		    	    	tv_lv_time.setText(timeNow);
	    	        	
	    	        } else {
	    	        	
	    	        	SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
		    	    	Date today = new Date(cal.getTimeInMillis());
		    	    	String timeNow = sdf.format(today);
		    	    	
		    	    	tv_lv_time.setText(timeNow);
	    	        	
	    	        }
	    	       
	    	        // Day names are appended Monday first and Sunday last, whatever the column
	    	        // order of the stored flags.
	    	        String days = "";
	    	        
		    	    if (schedule.mon.equals("true")) {
		    	    	 days = days	+ getApplicationContext().getString(R.string.common_days_mon);	 
		    	    } 
		    	    
		    	    if (schedule.tue.equals("true")) {
		    	    	days = days + getApplicationContext().getString(R.string.common_days_tue);
		    	    } 

		    	    if (schedule.wed.equals("true")) {
		    	    	days = days + getApplicationContext().getString(R.string.common_days_wed);
		    	    } 

		    	    if (schedule.thu.equals("true")) {
		    	    	days = days + getApplicationContext().getString(R.string.common_days_thu);
		    	    } 

		    	    if (schedule.fri.equals("true")) {
		    	    	days = days + getApplicationContext().getString(R.string.common_days_fri);
		    	    }

		    	    if (schedule.sat.equals("true")) {
		    	    	days = days + getApplicationContext().getString(R.string.common_days_sat);
		    	    }		    	    

		    	    if (schedule.sun.equals("true")) {
		    	    	days = days + getApplicationContext().getString(R.string.common_days_sun);
		    	    }

		    	    // Drop the trailing separator
		    	    if (days.endsWith(", ")) {
		    	    	days = days.substring(0, days.length() - 2);
		    	    }

	    	        tv_lv_days.setText(days);
	                    
	            }
	                
	            return v;
	                
	        }
	        
	   /**
	    * Clears the active flag, then cancels the alarm broadcast for this schedule.
	    */
	   private void unsetSchedule(String profileKey) {
					        
	        DBAdapter db = new DBAdapter(getApplicationContext()); 

			db.open();

			try {

				db.updateActiveSchedule(profileKey, "false");

			} catch (Exception e) { 

				db.close();

			}

			db.close();
			
	        Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
			
			intent.putExtra("profileKey", profileKey);
			
			// The request code is the schedule ID parsed as an int. AlarmManager.cancel matches by
			// Intent equality, which ignores extras, so the component and request code must match
			// the PendingIntent used when the alarm was set. A non-numeric key throws
			// NumberFormatException.
			PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), Integer.parseInt(profileKey), intent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			AlarmManager al = (AlarmManager) getSystemService(ALARM_SERVICE);
			
			al.cancel(pi);
		
	   }
	        
	}
	
	/**
	 * Orders schedules by hour and minute alone and returns 0 for equal times. For example, 23:15
	 * against 08:00 returns 1. Non-numeric hour or minute strings throw NumberFormatException.
	 */
	public class timeComparatorAMPM implements Comparator<ScheduleData> {
		 
		@Override
		public int compare(ScheduleData obj1, ScheduleData obj2) {
		            
			int dateCompare = 0;
			
			int h1 = Integer.parseInt(obj1.hour);
			int m1 = Integer.parseInt(obj1.minute);

			int h2 = Integer.parseInt(obj2.hour);
			int m2 = Integer.parseInt(obj2.minute);
			
			Calendar cal1 = Calendar.getInstance();
			Calendar cal2 = Calendar.getInstance();
			
			cal1.set(Calendar.HOUR_OF_DAY, h1);
			cal1.set(Calendar.MINUTE, m1);
			cal1.set(Calendar.SECOND, 0);
			// Zeroing milliseconds removes the small gap between the two getInstance calls, so
			// identical times compare equal instead of one seeming earlier.
			cal1.set(Calendar.MILLISECOND, 0);

			cal2.set(Calendar.HOUR_OF_DAY, h2);
			cal2.set(Calendar.MINUTE, m2);
			cal2.set(Calendar.SECOND, 0);
			cal2.set(Calendar.MILLISECOND, 0);
		                        
		     if(cal1.before(cal2)) {
		      dateCompare = -1;
		    } else if (cal2.before(cal1)) {
		      dateCompare = 1;
		    }
		     
		    return dateCompare;
		    
		}
		        
	}
}
