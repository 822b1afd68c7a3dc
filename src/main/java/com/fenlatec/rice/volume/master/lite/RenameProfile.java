/*
 * Renames a stored profile. The old name arrives in the "profileName" extra and prefills the
 * field; Save looks up that profile's ID, renames it in the database and closes. Tapping the outer
 * layout or pressing Back closes without saving.
 */
package com.fenlatec.rice.volume.master.lite;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class RenameProfile extends Activity {
	
	LinearLayout save_profile_layout;
	EditText etxt_profileName;
	Button btn_save;
	
	/**
	 * Stays empty when no extras arrive; it serves both as the lookup key for the ID and as the
	 * old name passed to RenameProfile.
	 */
	String _oldProfile = "";
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save_profile_layout);
		
		save_profile_layout = (LinearLayout) findViewById(R.id.save_profile_layout);
		
		etxt_profileName = (EditText) findViewById(R.id.etxt_profileName);
		btn_save = (Button) findViewById(R.id.btn_save);
		
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			
			_oldProfile = extras.getString("profileName");
			etxt_profileName.setText(_oldProfile);
		}
	
	   btn_save.setOnClickListener(new View.OnClickListener(){
       	
       	public void onClick(View v){
      		
       		String newProfile = etxt_profileName.getText().toString().trim();
         	        
         	 // Apostrophes are stripped, so "Car's" is saved as "Cars". A name made only of spaces
         	 // and apostrophes ends up empty, and the save is skipped.
         	 newProfile = newProfile.replace("'", ""); 
  
  		if(newProfile.length() > 0){
  			
	 			String id = DBAdapter.GetProfileIDHelper(getApplicationContext(), _oldProfile);
	 		
				// The adapter is opened only around the single rename and closed before the
				// activity finishes.
				DBAdapter db = new DBAdapter(getApplicationContext());
				db.open();
				db.RenameProfile(_oldProfile, newProfile, id);
				db.close();
				
    				finish();
   		}	
       	}
      });
      
   
   	// Tapping the background layout dismisses without saving.
   	save_profile_layout.setOnClickListener(new View.OnClickListener(){
   		
	      @Override
	      public void onClick(View v) {
	         finish();
	      }
	   	});
	}
	
   	@Override
   	public void onBackPressed(){
   	   finish();
   	}
}
