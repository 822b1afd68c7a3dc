/*
 * Lists the stored quick presets and runs them. Tapping a row computes an end time, records it as
 * the only active quick, schedules a QuickReceiver alarm for that time and applies the start
 * profile. The on/off button cancels a running quick after a YesNoDialog, and a long press opens
 * QuickDialogActivity. A static Timer broadcasts UPDATE_VIEW every minute, and mReceiver reloads
 * the list so the countdowns stay current. When the quick widget starts the activity, a row tap
 * instead returns the quick's values to the caller.
 */
package com.fenlatec.rice.volume.master.lite.quick;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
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
import com.fenlatec.rice.volume.master.lite.VolumeManager;
import com.fenlatec.rice.volume.master.lite.YesNoDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class QuickSchedule extends SherlockActivity {

	ListView lv_item_list;
	LinearLayout create_layout;
	static int QUICK = 14;
	/**
	 * Request code that marks the YesNoDialog result in onActivityResult.
	 */
	static int YESNO = 753456;
	/**
	 * One minute in milliseconds, the period of the list refresh.
	 */
	static long MINUTE = 60000;
	/**
	 * Static, so the static updateView can reach it; null means no refresh is scheduled.
	 */
	static Timer timer = null;
	/**
	 * True when the quick widget started the activity. In that mode row taps return the quick's
	 * values as a result, and long presses and the on/off button do nothing.
	 */
	boolean fromWidgt = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_layout);
        
        // Without the purchased group, the purchase dialog opens and this activity finishes; the
        // rest of onCreate still runs until it returns.
        if(!FeatureLock.isGroupUnlocked(getApplicationContext(), FeatureLock.GROUP_1))
        {
        	Intent intent = new Intent(getApplicationContext(), PurchaseDialog.class);
			intent.putExtra("group", FeatureLock.GROUP_1);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
        }
		
		create_layout = (LinearLayout) findViewById(R.id.create_layout);
		lv_item_list = (ListView) findViewById(R.id.lv_item_list);
		
		// The timer is created here, so onResume, which follows onCreate, finds it non-null and
		// does not add a second refresh.
		timer = new Timer();
		
		try {
			Bundle extras = getIntent().getExtras(); 
			if(extras!=null)
			{
				// If extras exist but lack this key, getString returns null and equals throws. The
				// catch logs it and fromWidgt stays false.
				if(extras.getString("fromQuickWidget").equals("yep"))
					fromWidgt  = true;
			}
		} catch (Exception e) {
			Util.log("QuickSchedule getExtras error: " + e);
		}
		
		create_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				finish();
			}
		});
		
		registerReceiver(mReceiver, new IntentFilter("com.fenlatec.rice.quick.UPDATE_VIEW"));
		
		// The table must exist before fillList reads its rows.
		createIfNotExist();
		
		fillList();
		
		updateView(QuickSchedule.this);
    }
	
	@Override
	protected void onPause()
	{
		try{
			unregisterReceiver(mReceiver);
			// Stops the per-minute refresh; onResume starts it again.
			timer.cancel();
			timer = null;
		}catch(Exception e){Util.log("failed to unregister receiver" + e);}
			
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		// After onPause the receiver is already unregistered, so unregisterReceiver throws. The
		// catch logs it and the timer lines are skipped.
		try{
			unregisterReceiver(mReceiver);
			timer.cancel();
			timer = null;
		}catch(Exception e){Util.log("failed to unregister receiver" + e);}
			
		super.onDestroy();
	}
	
	
	@Override
	public void onResume(){
		registerReceiver(mReceiver, new IntentFilter("com.fenlatec.rice.quick.UPDATE_VIEW"));
		fillList();
		// onPause sets the timer to null, so the per-minute refresh restarts here.
		if (timer == null)
			updateView(QuickSchedule.this);
		super.onResume();
	}
	
	private void createIfNotExist(){
		DBAdapter db = new DBAdapter(getApplicationContext());
		db.open();
		db.createNewQuickTableIfNotExists();
		db.close();
	}
	
    public class QuickItemAdapter extends ArrayAdapter<QuickData>
    {		
        /**
         * The same list is handed to the ArrayAdapter superclass; getView reads rows from it by
         * position.
         */
        private ArrayList<QuickData> quick;

           public QuickItemAdapter(Context context, int textViewResourceId, ArrayList<QuickData> items) {
                   super(context, textViewResourceId, items);
                   this.quick = items;
           }
           @Override
           public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            // Rows are recycled. A reused view keeps its layout, and every tag, listener and text
            // below is set again for the new position.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.adapter_quick, null);
            }
            final QuickData q = quick.get(position);
            if (q != null) {
            	// The tag carries the row's QuickData, so the click and long-click handlers read
            	// the row they were attached to.
            	v.setTag(q);
                
            	v.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                    	
                        final QuickData qd = (QuickData) v.getTag();
                        if(!fromWidgt){
	                        Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	    	 				v1.vibrate(50);
	    	 				
	    	 				Intent intent = new Intent(getApplicationContext(), QuickDialogActivity.class);
	    	 				Bundle extras = new Bundle();
	    	 				extras.putString("ID", qd.ID);
	    	 				// endTime is a decimal string of epoch milliseconds.
	    	 				// QuickDialogActivity compares it with the current time to decide
	    	 				// whether to cancel the alarm.
	    	 				extras.putLong("time", Long.parseLong(qd.endTime));
	    	 				intent.putExtras(extras);
							startActivity(intent);
                        }
                        // The long press that opens the dialog is consumed, so the row's click
                        // does not also start the quick when the finger lifts.
                        return !fromWidgt;
                    }
                });

	               TextView tv_time = (TextView) v.findViewById(R.id.tv_lv_time);
	               
	               v.setOnClickListener(new View.OnClickListener() {
	                   @Override
	                   public void onClick(View v) {
	                       final QuickData qd = (QuickData) v.getTag();
	
	                       if(!fromWidgt){
	                    	   
		                       ImageButton ib = (ImageButton) v.findViewById(R.id.ib_onOff);
		                       // The icon switches at once; fillList below rebuilds the rows from
		                       // the database anyway.
		                       ib.setImageResource(R.drawable.quick_on);
		                       
		                  		//calculate finish time
		                  		Calendar endCal = Calendar.getInstance();
		                  		// Example: tapped at 10:00 with hours "1" and minutes "30", endCal
		                  		// becomes 11:30 the same day. Calendar.add carries past midnight
		                  		// into the next day.
		                  		endCal.add(Calendar.HOUR_OF_DAY, Integer.parseInt(qd.hours));
		                  		endCal.add(Calendar.MINUTE, Integer.parseInt(qd.minutes));

		                  		//create DB entry
		       				DBAdapter db = new DBAdapter(getApplicationContext());
		       				db.open();
		       				// Clearing every end time first leaves this quick as the only running
		       				// one, which matches the single shared alarm request code.
		       				db.resetNewQuickEndTime();	//reset all possible active quicks
		                  	db.updateNewQuickEndTime(qd.ID, Long.toString(endCal.getTimeInMillis()));	//set new active quick
		       				db.close();
		                  	
	       				
		       				//set alarm
		       				Intent intent = new Intent(getApplicationContext(), QuickReceiver.class);
		       				intent.putExtra("endProfile", qd.endProfile);

		       				// Reuses the quick request code, so FLAG_CANCEL_CURRENT replaces any alarm
		       				// left by an earlier quick.
		       				PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), Util.QUICK_PENDING_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		       				AlarmManager al =  (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);

		       				//fire at the finish time, then repeat every 24 hours
		       				al.setRepeating(AlarmManager.RTC_WAKEUP, endCal.getTimeInMillis(), 86400000, pi);
		

		       				// The start profile applies now; QuickReceiver loads the end profile
		       				// when the alarm fires.
		       				applyStartProfile(qd.startProfile);
		                  	
		       				fillList();
		       				
		       				// Adds the per-minute refresh on the shared timer, creating the timer
		       				// if it was cancelled.
		       				updateView(getApplicationContext());
	       				
	                       }
	                       else {
	                    	   Util.log("0");
	                    	   // Widget mode: the chosen quick's ID, profiles, and hour and minute
	                    	   // strings go back to the caller, and nothing is scheduled here.
	                    	   Intent intent = new Intent();
	                    	   intent.putExtra("id", qd.ID);
	                    	   intent.putExtra("startProfile", qd.startProfile);
	                    	   intent.putExtra("endProfile", qd.endProfile);
	                    	   intent.putExtra("hour", qd.hours);
	                    	   intent.putExtra("minute", qd.minutes);
	                    	   
	                    	   setResult(RESULT_OK,intent);
	                    	   finish();
	                       }
	        			
	                    	
	                    	
	                   }
	               });
	               
	               ImageButton iButton = (ImageButton) v.findViewById(R.id.ib_onOff);
	               iButton.setTag(q);
	               iButton.setOnClickListener(new View.OnClickListener() {
	                   @Override
	                   public void onClick(View v) {

	                	   if(!fromWidgt){
		                	   Calendar calNow = Calendar.getInstance();
		          				Calendar calEnd = Calendar.getInstance();
		          				calEnd.setTimeInMillis(Long.parseLong(q.endTime));
		          				// Cancelling is offered only while a quick is running, that is,
		          				// while its end time has not passed. The answer arrives in
		          				// onActivityResult under YESNO.
		          				if(! calNow.after(calEnd))
		          				{
		          					Intent intent = new Intent(getApplicationContext(), YesNoDialog.class);
		          					intent.putExtra("title", getString(R.string.quick_cancel));
		          					startActivityForResult(intent, YESNO);
		          				}
	                	   }

	                   }
	               });
	               
	               TextView tv_startProfile = (TextView) v.findViewById(R.id.tv_lv_startProfile);
	               TextView tv_endProfile = (TextView) v.findViewById(R.id.tv_lv_endProfile);
	               ImageButton ib = (ImageButton) v.findViewById(R.id.ib_onOff);
	               
	               tv_startProfile.setText(q.startProfile);
	               tv_endProfile.setText(q.endProfile);
	               
	               Calendar now = Calendar.getInstance();
	  				Calendar then = Calendar.getInstance();
	  				then.setTimeInMillis(Long.parseLong(q.endTime));
	  				
	  				// h and m start as the configured duration, which is what an inactive quick
	  				// displays.
	  				int h = Integer.parseInt(q.hours);
	  				int m = Integer.parseInt(q.minutes);
	  				
	  				if(now.after(then))
	  				{
	  					ib.setImageResource(R.drawable.quick_off);
	  				}
	  				else {
	  					ib.setImageResource(R.drawable.quick_on);
	  					
	  					long timeLeft = then.getTimeInMillis() - now.getTimeInMillis();
	  					// toMinutes truncates, and the +1 rounds a partial minute up. Example: 90
	  					// minutes 30 seconds left gives 90 + 1 = 91, so h = 1, m = 31 and the row
	  					// reads 01:31.
	  					int minutesLeft = ((int)TimeUnit.MILLISECONDS.toMinutes(timeLeft)) + 1;
	  					if(minutesLeft == 0) { //all done

	  					} else {
	  						try {
	  							h = minutesLeft / 60;
	  							m = minutesLeft % 60;
	  						} catch (Exception e) { Util.log("error parsing quick time: " + e); } 
	  						
	  					}
	  				}
	  				
	               tv_time.setText(timeAsString(h, m));
            }
            return v;
           }
    }

    private void fillList()
    {
    	// Each call reloads all quicks from the database and replaces the adapter, so the list
    	// mirrors the stored end times.
    	QuickData quickData = new QuickData();
    	ArrayList<QuickData> quick = quickData.fillList(getApplicationContext());
    	
    	lv_item_list.setAdapter(new QuickItemAdapter(QuickSchedule.this, android.R.layout.simple_list_item_1, quick));
    }

    private String timeAsString(int h, int m)
    {
    	// Pads single digits to two: h = 1, m = 5 gives "01:05". Longer values are used as they
    	// are, so 125 hours shows as "125".
    	String hr  = Integer.toString(h);
    	String min  = Integer.toString(m);

    	if(min.length() == 0) {
    		min = "00";
    	} else if(min.length() == 1) {
    		min = "0" + min;
    	}
    	if(hr.length() == 1) {
    		hr = "0" + hr;
    	}
    	return hr + ":" + min;
    }

    private static void updateView(final Context context)
    {
    	if(timer==null)
    		timer = new Timer();
		
		// The first broadcast goes out at once, then one every MINUTE from the timer's thread.
		// mReceiver, registered without a handler, receives it on the main thread and reloads the
		// list there.
		timer.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {

				Intent intent = new Intent();
	    	    intent.setAction("com.fenlatec.rice.quick.UPDATE_VIEW");
	    	    context.sendBroadcast(intent);
				
			}
		}, 0, MINUTE);
    }
    
    @Override 
   	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
   	    super.onActivityResult(requestCode, resultCode, data); 
   	    // On yes, the shared quick alarm is cancelled, every stored end time is reset, the refresh
   	    // timer stops and the list is redrawn, so the row shows as off.
   	    if (requestCode == YESNO && resultCode == RESULT_OK) { //user says yes to cancelling quick

         	Intent intent = new Intent(getApplicationContext(), QuickReceiver.class);
			PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), Util.QUICK_PENDING_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager al =  (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
			al.cancel(pi);
			
			//reset db
			DBAdapter db = new DBAdapter(getApplicationContext());
			db.open();
			db.resetNewQuickEndTime();
			db.close();
			

			try{
				timer.cancel();
				timer = null;
			}catch(Exception e){Util.log("error canceling timer" + e);}
			fillList();
   	    }
   	}
    
    private void applyStartProfile(String startProfile)
    {
        //set volume
        VolumeManager volman = new VolumeManager(getApplicationContext());
        volman.loadProfile(startProfile, "QuickSchedule");
    }
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	       fillList();
	    }
	};

    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Item id 1 is the only menu entry and is matched in onOptionsItemSelected.
    	menu.add(0, 1, 1, "").setIcon(R.drawable.a_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        
            case 1:
            	// Opens CreateQuick with no ID extra, unlike the edit path in QuickDialogActivity,
            	// which passes one.
            	Intent i=new Intent(getApplicationContext(), CreateQuick.class);
			    startActivity(i);
			    return true;
        }
        return false;
    }
    
    @Override
    public void onBackPressed() {
    	finish();
    } 
}
