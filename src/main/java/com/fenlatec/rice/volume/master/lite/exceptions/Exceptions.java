/*
 * Shows the stored exceptions as a list sorted by contact name, after making sure their table
 * exists. When feature group 3 is locked, it starts the purchase screen and finishes. Each row
 * shows contact, profile, phone, active time window, SMS/phone flags, days and a photo, and its
 * checkbox writes the on/off state straight to the database through DBAdapter. A long press opens
 * ExceptionsDialogActivity with the row's object, and the add action opens CreateExceptions.
 * onResume rebuilds the list so changes made on those screens appear on return.
 */
package com.fenlatec.rice.volume.master.lite.exceptions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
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

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class Exceptions extends SherlockActivity {
	
	LinearLayout create_layout;
	ListView lv_item_list;
	/**
	 * Set from the "fromWidget" extra; when true, long presses on rows do nothing.
	 */
	boolean callingFromWidget = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.list_layout);
        
        // check if feature is unlocked
        if(!FeatureLock.isGroupUnlocked(getApplicationContext(), FeatureLock.GROUP_3)){
        	// The purchase screen gets the locked group id under the "group" extra.
        	Intent intent = new Intent(getApplicationContext(), PurchaseDialog.class);
        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	intent.putExtra("group", FeatureLock.GROUP_3);
        	startActivity(intent);
        	// finish() only marks the activity to close; the views below are still looked up and
        	// the list is still filled.
        	finish();
        }
        
        create_layout = (LinearLayout) findViewById(R.id.create_layout);
        lv_item_list = (ListView) findViewById(R.id.lv_item_list);
        
		// Tapping the create row closes this screen rather than creating anything; adding goes
		// through the action bar item.
		create_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// get intents passed in
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			// Only the exact value "yep" counts; a missing or different value leaves
			// callingFromWidget false.
			if("yep".equals(extras.getString("fromWidget"))){
				callingFromWidget = true;
			}
		}
		
		// create tables if they do not exist
		createIfNotExists();
		
		// Runs after createIfNotExists so the query has a table to read.
		fillList();
    }
	
	/**
	 * fill listview with serviceData
	 */
	private void fillList(){
		ExceptionsObject data = new ExceptionsObject();
		// The list comes from fillExceptionsList, called on a throwaway instance.
		final ArrayList<ExceptionsObject> service = data.fillExceptionsList(getApplicationContext());
		// Case-insensitive name order, so "adam" sorts before "Bob".
		Collections.sort(service, new nameComparator());
		// A new adapter is built on each call, so the per-row checked list starts fresh on every
		// refresh.
		lv_item_list.setAdapter(new ExceptionsItemAdapter(this, android.R.layout.simple_list_item_1, service));
	}
	
	/**
	 * create tables if they do not exist 
	 */
	private void createIfNotExists(){		
		DBAdapter db = new DBAdapter(getApplicationContext());
		// A failure is only logged; the screen still loads and the list query still runs.
		try {
			db.open();
			db.createNewExceptionsTableIfNotExists();
			db.close();
       } catch(Exception e){
           Util.log("create execptions if not exists: " + e);
           db.close();
       }
	}
	
	/**
	 * returns string of calendar time in 24 or 12 hour format 
	 */
	private String timeAsString(Calendar calendar){
		
		// set calendar to today and get as string
		Calendar cal = Calendar.getInstance();
		// Only hour and minute are copied onto today's date, with seconds zeroed; the date part
		// never appears in the output.
		cal.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
		cal.set(Calendar.SECOND, 0);
		Date today = new Date(cal.getTimeInMillis());
		
		String result;
		// check if phone uses 24Hour clock
		if(Util.Is24HourFormat(getApplicationContext())){
			// For 14:05 this gives "14:05", while the 12-hour branch gives "02:05 PM" in an
			// English locale.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			result = sdf.format(today);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
			result = sdf.format(today);
		}
		return result;
	}
	
	@Override
	public void onResume(){
		// Reloads on every return, including from CreateExceptions and ExceptionsDialogActivity,
		// so added, edited or deleted rows show up.
		fillList();
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
	   finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {    
	    // Item id 1 has an empty title and shows only as the add icon; onOptionsItemSelected keys
	    // on that id.
	    menu.add(0, 1, 1, "").setIcon(R.drawable.a_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = true;
	    switch (item.getItemId()) {
	    
	        case 1: 
	        	// No "obj" extra is passed, unlike the edit path from ExceptionsDialogActivity.
	        	Intent intent = new Intent(getApplicationContext(), CreateExceptions.class);
				startActivity(intent);
				result = true;
	        break;
	    default:
	        // Unhandled items return false so the framework can process them.
	        result = false;
	    }
	 
	    return result;
	}
	
	/**
	 * Binds each ExceptionsObject to an adapter_exceptions row, with itemChecked holding a
	 * checkbox state per position.
	 */
	public class ExceptionsItemAdapter extends ArrayAdapter<ExceptionsObject> {
		
		private ArrayList<ExceptionsObject> exceptions;
		private ArrayList<Boolean> itemChecked = new ArrayList<Boolean>();
		
		public ExceptionsItemAdapter(Context context, int textViewResourceId, ArrayList<ExceptionsObject> items) {
			super(context, textViewResourceId, items);
			this.exceptions = items;
			// Starts with one false entry per item.
			for(int i = 0; i < this.getCount(); i++)
				itemChecked.add(i, false);
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {
	        	        	
			View v = convertView;
			// Recycled rows are reused as they are, so each view below is reset for the new item
			// rather than assumed blank.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.adapter_exceptions, null);
			}
			
			// get item in current position
			final ExceptionsObject ex = exceptions.get(position);
			
			for (int i = 0; i < this.getCount(); i++)
				itemChecked.add(i, ex._onoff);
			
			if (ex != null) {
				
				// The row and its checkbox are both tagged with the exception's _id.
				v.setTag(ex._id);
				// longclick to edit
				v.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						v.findViewWithTag(v.getTag());
						// When opened from the widget, the long press neither vibrates nor opens
						// the dialog.
						if(!callingFromWidget){
							Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
							v1.vibrate(50);
							Intent i = new Intent(getApplicationContext(), ExceptionsDialogActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							Bundle extras = new Bundle();
							// The whole object goes to the dialog, which reads it back under
							// "obj".
							extras.putParcelable("obj", ex);
							i.putExtras(extras);
							startActivity(i);
						}
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
				
				final CheckBox cbx = (CheckBox) v.findViewById(R.id.cb_onOff);
				cbx.setTag(ex._id);
				cbx.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// findViewWithTag returns the clicked checkbox itself, since it carries
						// the tag, so profileKey is the _id as text.
						CheckBox cbx = (CheckBox)v.findViewWithTag(v.getTag());
						final String profileKey = cbx.getTag().toString();
						if (cbx.isChecked()) {
					        itemChecked.set(position, true);
							DBAdapter db = new DBAdapter(getApplicationContext());
							db.open();
							try {
								// The flag is stored as the string "true"; the in-memory object is
								// updated too, so the row stays in step until the next reload.
								db.updateExceptionOnOff(profileKey, "true");
							} catch(Exception e1){
								db.close();
							}
							db.close();
							ex.setCxbx(true);
					    } else if (!cbx.isChecked()) {
					    	itemChecked.set(position, false);
					    	DBAdapter db = new DBAdapter(getApplicationContext());
							db.open();
							try {
								db.updateExceptionOnOff(profileKey, "false");
							} catch(Exception e1){
								db.close();
							}
							db.close();
							ex.setCxbx(false);
					    }
					}
			    });
				
				// The loop above inserted this row's _onoff at every index below getCount(), so
				// this reads the stored on/off state.
				cbx.setChecked(itemChecked.get(position));
				
				TextView tv_lv_contact = (TextView)v.findViewById(R.id.txt_contact);
				TextView tv_phoneNumber = (TextView)v.findViewById(R.id.txt_phone);
				TextView tv_lv_profile = (TextView)v.findViewById(R.id.txt_profile);
				TextView tv_whatsOnOff = (TextView)v.findViewById(R.id.txt_whatsOnOff);
				TextView tv_time = (TextView)v.findViewById(R.id.txt_time);
				TextView tv_lv_days = (TextView)v.findViewById(R.id.txt_days);
				
				// set adapter views
				tv_lv_contact.setText(ex._contactName);
				tv_lv_profile.setText(ex._profile);
				tv_phoneNumber.setText(ex._phoneNumber);
				
				// set time if it has content
				if(ex._startHour != null && ex._startMinute != null && ex._endHour != null && ex._endMinute != null && ex._startHour.length() > 0 && 
						ex._startMinute.length() > 0 && ex._endHour.length() > 0 && ex._endMinute.length() > 0){
					// The time is shown only when all four parts are non-empty; otherwise the text
					// is cleared so a recycled row shows no old time.
					Calendar scal = Calendar.getInstance();
					scal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(ex._startHour));
					scal.set(Calendar.MINUTE, Integer.parseInt(ex._startMinute));
					Calendar ecal = Calendar.getInstance();
					ecal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(ex._endHour));
					ecal.set(Calendar.MINUTE, Integer.parseInt(ex._endMinute));
					// For example, 22:00 to 06:00 shows "22:00 - 06:00" on a phone set to 24-hour
					// time.
					tv_time.setText(timeAsString(scal) + " - " + timeAsString(ecal));
				} else {
					tv_time.setText("");
				}
				
				// An empty number hides its line and collapses its space.
				if(ex._phoneNumber.length() < 1){
					tv_phoneNumber.setVisibility(View.GONE);
				} else {
					tv_phoneNumber.setVisibility(View.VISIBLE);
				}
				
				// build the sms/phone text
				String smsPhone = "";
				// With both flags set, the separator stays between the two labels; with only SMS
				// set, it is trimmed below.
				if(ex._smsOnOff)
					smsPhone += getString(R.string.exceptions_sms) + ", ";
				if(ex._phoneOnOff)
					smsPhone += getString(R.string.exceptions_phone);
				
				// strips last two characters (comma, space) if they match
				if(smsPhone.endsWith(", "))
					smsPhone = smsPhone.substring(0, smsPhone.length() -2);
				
				tv_whatsOnOff.setText(smsPhone);
				
				ImageView iv_contactPhoto = (ImageView) v.findViewById(R.id.iv_contactPhoto);
				// set contact photo if not in group; a recycled row drops the last entry's background
				try{
					// Clears any background left from a row that last showed a group entry.
					iv_contactPhoto.setBackgroundResource(0);
					if(ex._contactPhoto != null && ex._contactPhoto.length() >= 1){
						
						if(ex._contactPhoto != null && ex._contactPhoto.length() > 0){
							// Clearing first makes ImageView reload even if the recycled row
							// already held this same URI.
							iv_contactPhoto.setImageURI(null);
						    iv_contactPhoto.setImageURI(Uri.parse(ex._contactPhoto));
						}
						// else set to group pic if in group
					} else if(ex._groupID != null && ex._groupID.length() > 0){
						// Group entries show the default picture as a background, with the image
						// cleared.
						iv_contactPhoto.setImageURI(null);
						iv_contactPhoto.setBackgroundResource(R.drawable.ic_contact_picture);
					} else {
						// Neither: the layout's own picture.
						iv_contactPhoto.setImageResource(R.drawable.ic_contact_picture);
					}
				} catch (Exception e){
					// A bad photo URI is only logged; the rest of the row still fills.
					Util.log("error loading photo " + e);
				}
				
				// Day labels are concatenated in Monday-to-Sunday order, with no separator added
				// here.
				String d = "";
				// daysOn
				if(ex._dayMon)
					d += getApplicationContext().getString(R.string.common_days_mon);
				if(ex._dayTue)
					d += getApplicationContext().getString(R.string.common_days_tue);
				if(ex._dayWed)
					d += getApplicationContext().getString(R.string.common_days_wed);
				if(ex._dayThu)
					d += getApplicationContext().getString(R.string.common_days_thu);
				if(ex._dayFri)
					d += getApplicationContext().getString(R.string.common_days_fri);
				if(ex._daySat)
					d += getApplicationContext().getString(R.string.common_days_sat);
				if(ex._daySun)
					d += getApplicationContext().getString(R.string.common_days_sun);
				
				// strips last two characters (comma, space) if they match
				if(d.endsWith(", "))
					d = d.substring(0, d.length() -2);
				
				tv_lv_days.setText(d);
			}
			return v;
		}
	}
	
	/** 
	 * Compares contact names  
	 */
	public class nameComparator implements Comparator<ExceptionsObject> {
        @Override
        public int compare(ExceptionsObject obj1, ExceptionsObject obj2) {
        	return obj1._contactName.compareToIgnoreCase(obj2._contactName);
        }
    }
}
