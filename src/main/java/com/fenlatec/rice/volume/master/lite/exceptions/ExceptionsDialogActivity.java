/*
 * Shows edit, delete and cancel buttons for one exception passed in as a Parcelable under "obj",
 * and each button finishes the activity. Edit forwards the same object to CreateExceptions, and
 * delete removes its row by _id through DBAdapter. The list screen's onResume then reloads to
 * reflect the change.
 */
package com.fenlatec.rice.volume.master.lite.exceptions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenlatec.rice.volume.master.lite.DBAdapter;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.Util;

/**
 * This activity is launched when a user long presses on
 * an exceptions item. Offers edit, delete and cancel.
 */
public class ExceptionsDialogActivity extends Activity{
	
	Button btn_edit_dialog;
	Button btn_delete_dialog;
	Button btn_cancel_dialog;
	
	/**
	 * Stays null when there are no extras or the parcel cannot be read; delete then skips the
	 * database call and edit forwards null.
	 */
	ExceptionsObject eo = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_layout);
        
        Bundle extras = getIntent().getExtras();
        if(extras != null){
			// get parcel
			try{
				// Must match the "obj" key the list adapter writes.
				eo = (ExceptionsObject) getIntent().getExtras().getParcelable("obj");
			} catch (Exception e) {
				Util.log("error updatedeletedialog " + e);
			}  
        }
        
        btn_edit_dialog = (Button) findViewById(R.id.btn_edit_dialog);
        btn_delete_dialog = (Button) findViewById(R.id.btn_delete_dialog);
        btn_cancel_dialog = (Button) findViewById(R.id.btn_cancel_dialog);
        
        btn_edit_dialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// open the exception for editing
				Intent i = new Intent(getApplicationContext(), CreateExceptions.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				Bundle extras = new Bundle();
				extras.putParcelable("obj", eo);
				i.putExtras(extras);
				startActivity(i);
				// Finishing after starting the editor means back from the editor returns to the
				// list, not to this dialog.
				finish();
			}
		});
        
        btn_delete_dialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DBAdapter db = new DBAdapter(getApplicationContext());
				db.open();
				try{
					// Without an object there is no _id to delete, so the button just closes.
					if(eo != null)
						db.deleteNewExceptions(eo._id);
				} catch (Exception e){
					db.close();
				}
				db.close();
				finish();
			}
		});
        
        btn_cancel_dialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
