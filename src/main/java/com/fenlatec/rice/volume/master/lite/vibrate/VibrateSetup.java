/*
 * Lets the user edit the vibration pattern stored for one app under the active profile. onCreate
 * fills the screen from the intent's appName, packageName and pattern extras and loads the profile
 * from preferences. It then wires three listeners that share the pattern and isTextValid fields:
 * the text watcher validates each edit, the test button plays the pattern once, and the save
 * button writes it to the database and closes the activity.
 */
package com.fenlatec.rice.volume.master.lite.vibrate;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlatec.rice.volume.master.lite.DBAdapter;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.Util;

public class VibrateSetup extends Activity {

	
	ImageView iv_icon;
	TextView txt_appName;
	Button btn_save;
	EditText etxt_pattern;
	ImageButton btn_test;
	String profile = "";
	String appName = "";
	String packageName ="";
	String pattern = "";
	String createProfile = "";
	boolean isTextValid = false;
	/**
	 * Must match the whole string: one or more digit groups joined by single commas. For example
	 * "100,200,300" passes, while "", "100," and "100 200" fail.
	 */
	String REGEX = "[0-9]+(,[0-9]+)*";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vibrate_setup_activity);

		btn_save = (Button) findViewById(R.id.btn_save);
		btn_test = (ImageButton) findViewById(R.id.btn_test);
		etxt_pattern = (EditText) findViewById(R.id.etxt_pattern);
		txt_appName = (TextView) findViewById(R.id.txt_appName);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		
		Bundle extras = getIntent().getExtras();
		// Without extras packageName stays empty, so the save check below never passes.
		if (extras != null) {
		    appName = extras.getString("appName");
		    packageName = extras.getString("packageName");
		    pattern = extras.getString("pattern");
		    
		    PackageManager pm = getPackageManager();
		    Drawable icon;
			try {
				icon = pm.getApplicationIcon(packageName);
				iv_icon.setImageDrawable(icon);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				Util.log("error finding drawable image name: " + e);
			}
		    
		    
		    // The text watcher is attached later, so the pre-filled text is checked here: a valid
		    // stored pattern can be tested or saved without an edit.
		    etxt_pattern.setText(pattern);
		    isTextValid = etxt_pattern.getText().toString().matches(REGEX);
		    txt_appName.setText(appName);
		}
		
		LoadPreferences();
		
		
		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                
				// All three must hold: a profile from preferences, a valid pattern and a target
				// package. Otherwise the click does nothing and the activity stays open.
				if (profile.length() > 0 && isTextValid && packageName.length() > 0){
					DBAdapter db = new DBAdapter(getApplicationContext());

					db.open();
					String result = "";
					// A non-empty result is used as the id of the existing row for this profile
					// and package, which is then updated. A null or empty result leads to an
					// insert.
					result = db.vibrateSetupExists(profile, packageName);
					
					  if(result!=null && result.length()>0){ 
					  db.updateVibrate(result,
					  profile, packageName, pattern, Boolean.toString(true), appName); } else
					  { db.insertVibrate(profile, packageName, pattern,
					  Boolean.toString(true), appName); }
					  
					  db.close();
					
					finish();
				}
			}
			
		
		});
		
		
		btn_test.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the raw text even when it is invalid, so isTextValid, kept by the watcher,
				// is what gates playback.
				pattern = etxt_pattern.getText().toString();
				
				if (isTextValid && pattern.length() > 0){
					makeVibrate(NotificationServiceHelper.parseVibrate(pattern));
				}
				
			}
			
		
		});
		
		etxt_pattern.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				
				if(str.matches(REGEX)) {
					etxt_pattern.setTextColor(Color.BLACK);
					// pattern only takes valid text; after an invalid edit it keeps the last valid
					// value while isTextValid blocks saving and testing.
					pattern = str;
					isTextValid = true;
				} else {
					etxt_pattern.setTextColor(Color.RED);
					isTextValid = false;
				}
			}
		});

	}
	
	private void makeVibrate(long[] pattern){
		if (pattern != null && pattern.length > 0) {
			Vibrator vibrator ;
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// A repeat index of -1 plays the pattern once without looping.
			vibrator.vibrate(pattern, -1);
		}
		
	}
	
	public void LoadPreferences() {
		SharedPreferences sp = getSharedPreferences("key", MODE_PRIVATE);
		profile = sp.getString(Util.VIBRATE_CURRENT_PROFILE, "");
		createProfile = sp.getString(Util.VIBRATE_CREATE_PROFILE, "");

		// A non-empty create-profile value wins over the current profile, so the pattern is saved
		// under the profile being created.
		if (createProfile.length() > 0) {
			profile = createProfile;
		}
	}


}
