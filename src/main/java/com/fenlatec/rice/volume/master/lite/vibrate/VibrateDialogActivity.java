package com.fenlatec.rice.volume.master.lite.vibrate;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenlatec.rice.volume.master.lite.DBAdapter;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.Util;

/**
 * Edit, delete or cancel for one app's pattern. Opened by a long press on a row in VibrateCustom.
 */
public class VibrateDialogActivity extends Activity{
	
	Button btn_edit_dialog, btn_delete_dialog, btn_cancel_dialog;
	String profile = "";
	String appName = "";
	String packageName = "";
	String pattern = "";
	String onoff = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity_layout);

		btn_edit_dialog = (Button) findViewById(R.id.btn_edit_dialog);
		btn_delete_dialog = (Button) findViewById(R.id.btn_delete_dialog);
		btn_cancel_dialog = (Button) findViewById(R.id.btn_cancel_dialog);
		
		// The profile comes from the preferences, not from the intent: the one being created, as
		// VibrateSetup saves under it, or else the current one.
		LoadPreferences();
		
		Bundle extras = getIntent().getExtras();
		if(extras !=null ){
		    appName = extras.getString("appName");
		    packageName = extras.getString("packageName");
		    pattern = extras.getString("pattern");
		}
		
		btn_edit_dialog.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//GO TO EDIT ACTIVITY WHERE YOU CAN CHECK OPTIONS
				Intent intent = new Intent(getApplicationContext(), VibrateSetup.class);
				intent.putExtra("appName", appName);  
				intent.putExtra("packageName", packageName);  
				intent.putExtra("pattern", pattern); 
				// onoff is only ever the empty string here, because no extra sets it.
				intent.putExtra("onoff", onoff);
				startActivity(intent);
				finish();
			}
        });
	
		btn_delete_dialog.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//DELETE ROW FROM DB
				DBAdapter db = new DBAdapter(getApplicationContext());
				db.open();
				// The row is found by profile and package. A null or empty id means there
				// is nothing to delete.
				String id = db.vibrateSetupExists(profile, packageName);
				if(id != null && id.length() > 0){
					db.deleteVibrateByID(id);
				}
				db.close();
				// VibrateCustom refills its list in onResume, so the deleted row disappears on
				// return.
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
	
    @Override
    public void onBackPressed() {
    	finish();
    }

	public void LoadPreferences() {
		SharedPreferences sp = getSharedPreferences("key",MODE_PRIVATE);
		profile = sp.getString(Util.VIBRATE_CURRENT_PROFILE, "");
		String createProfile = sp.getString(Util.VIBRATE_CREATE_PROFILE, "");
		if (createProfile.length() > 0) {
			profile = createProfile;
		}
    }
}
