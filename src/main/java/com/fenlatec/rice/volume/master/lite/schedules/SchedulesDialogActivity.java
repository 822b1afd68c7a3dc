/*
 * Dialog-style activity that offers edit, delete or cancel for the schedule whose ID arrives in
 * the "profileKey" extra. Edit passes the key on to CreateSchedule and closes the dialog. Delete
 * removes the schedule's database row, cancels the AlarmManager broadcast registered under that
 * ID, shows a CustomToast and closes. Cancel and back just close.
 */
package com.fenlatec.rice.volume.master.lite.schedules;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenlatec.rice.volume.master.lite.CustomToast;
import com.fenlatec.rice.volume.master.lite.DBAdapter;
import com.fenlatec.rice.volume.master.lite.R;

public class SchedulesDialogActivity extends Activity {
	
	Button btn_edit_dialog;
    Button btn_delete_dialog;
    Button btn_cancel_dialog;
    
    /**
     * Stays as the empty string when the activity is started without extras.
     */
    String profileKey ="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_activity_layout);
		
		btn_edit_dialog = (Button)findViewById(R.id.btn_edit_dialog);
		btn_delete_dialog = (Button)findViewById(R.id.btn_delete_dialog);
		btn_cancel_dialog = (Button)findViewById(R.id.btn_cancel_dialog);
		
		Bundle extras = getIntent().getExtras();
  	   
		if(extras != null) {  
  		   
			profileKey = extras.getString("profileKey");
  		   
		}
		
		btn_edit_dialog.setOnClickListener(new View.OnClickListener() 
	    {   
	        @Override  
	        public void onClick(View v) {
	        	
	        	Intent i = new Intent(getApplicationContext(), CreateSchedule.class);
	        	i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	        	
	        	Bundle extras = new Bundle();
	        	
	        	extras.putString("profileKey", profileKey);
	        	
	        	i.putExtras(extras);
	        	
	        	startActivity(i);
	            
	        	// Finishing here removes the dialog from the back stack, so leaving CreateSchedule
	        	// does not return to it.
	        	finish();
	        }   
	    });
		
		btn_delete_dialog.setOnClickListener(new View.OnClickListener() 
	    {   
	        @Override  
	        public void onClick(View v) {
	        	
	        	deleteSchedule(profileKey);
	        	
	        	finish();
	        }   
	    });
		
		btn_cancel_dialog.setOnClickListener(new View.OnClickListener() 
	    {   
	        @Override  
	        public void onClick(View v) {  
	        	
	            finish();
	            
	        }   
	    });
		
	}
	
	private void deleteSchedule(String key) {
		
		DBAdapter db = new DBAdapter(this); 

		db.open();

		try {

			// The alarm is cancelled below even if this delete throws, because the catch only
			// closes the database.
			db.deleteScheduleByKey(key);

		} catch (Exception e) { 

			db.close();

		}

		db.close();
		
		Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
		
		intent.putExtra("profileKey", key);
		
		// This rebuilds a PendingIntent matching the AlarmReceiver broadcast. The request code is
		// the key parsed as an int, and extras are ignored when AlarmManager.cancel compares
		// intents.
		PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), Integer.parseInt(key), intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		AlarmManager al = (AlarmManager) getSystemService(ALARM_SERVICE);
		
		al.cancel(pi);
		
		// The toast object is created only for its effect and is not kept.
		new CustomToast(getApplicationContext().getString(R.string.common_delete_successful), getApplicationContext(), getLayoutInflater(), Color.WHITE, false);
		
	}
	
	@Override
	public void onBackPressed() {
		
		finish();
		
	}
	
}
