/*
 * Shows a three-button dialog for one quick, which QuickSchedule opens on a long press and passes
 * the quick's ID and end time as extras. Edit hands the ID to CreateQuick and closes. Delete
 * cancels the pending quick alarm while the quick is still running, then removes its database row.
 * Cancel only closes.
 */
package com.fenlatec.rice.volume.master.lite.quick;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenlatec.rice.volume.master.lite.DBAdapter;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.Util;

import java.util.Calendar;

public class QuickDialogActivity extends Activity {

	Button btn_edit_dialog;
	Button btn_delete_dialog;
	Button btn_cancel_dialog;
	/**
	 * Database key of the quick; stays empty if the activity starts without extras.
	 */
	String ID = "";
	String startProfile = "";
	String endProfile = "";
	int minutes = 0;
	/**
	 * Holds the quick's absolute end time in epoch milliseconds, which QuickSchedule parses from
	 * the stored endTime, not a remaining duration. It is 0 when no "time" extra arrives, since
	 * getLong defaults to 0.
	 */
	long _remainingTime = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_layout);
        
        
		Bundle extras = getIntent().getExtras(); 
		if(extras != null)
		{
			ID = extras.getString("ID");
			_remainingTime = extras.getLong("time");
		}
        
		btn_edit_dialog = (Button) findViewById(R.id.btn_edit_dialog);
		btn_delete_dialog = (Button) findViewById(R.id.btn_delete_dialog);
		btn_cancel_dialog = (Button) findViewById(R.id.btn_cancel_dialog);

		
		btn_edit_dialog.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				Intent i=new Intent(getApplicationContext(), CreateQuick.class);
				// The dialog finishes after starting CreateQuick, so leaving the editor goes back
				// to the list rather than to this dialog.
				i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				Bundle extras = new Bundle();
				extras.putString("ID", ID);
				i.putExtras(extras);
				
				startActivity(i);
				finish();
			}
			
		});
		
		btn_delete_dialog.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				DBAdapter db = new DBAdapter(getApplicationContext());
				db.open();
				try {
					Calendar cal = Calendar.getInstance();	//current time
					
					Calendar endCal = Calendar.getInstance();	//end time of this alarm
					// Example: for a quick ending in 20 minutes, endCal is after cal, so the alarm
					// is cancelled below. A quick that has already ended, or a time of 0, skips
					// the cancel and only its row is deleted.
					endCal.setTimeInMillis(_remainingTime);
					
					//if before alarm time, delete alarm
					if(cal.before(endCal) && _remainingTime != 0){
						//cancel alarm in AlarmManager
						Intent i = new Intent(getApplicationContext(), QuickReceiver.class);
						// The request code and the QuickReceiver target must match the ones
						// used when scheduling. Extras are not part of the match, so this bare
						// intent still finds the scheduled alarm.
						PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), Util.QUICK_PENDING_CODE, i, PendingIntent.FLAG_CANCEL_CURRENT);

						AlarmManager al =  (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
						al.cancel(pi);
					}
					
					//delete quick from DB
					db.deleteNewQuickByID(ID);
				}
				catch(Exception e) {
					db.close();
				}
				db.close();
				
				// The dialog closes after delete even if the database call threw. QuickSchedule
				// reloads its list in onResume or on its next minute refresh.
				finish();
			}
			
		});
		
		btn_cancel_dialog.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				finish();
				
			}
			
		});

	}

}
