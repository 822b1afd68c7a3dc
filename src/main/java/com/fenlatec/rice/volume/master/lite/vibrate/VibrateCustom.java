/*
 * Shows and switches the per-app vibration settings of one profile: the current one, or the one
 * being created when a create profile is stored. onCreate redirects to a purchase dialog or to the
 * accessibility settings when the feature is locked or the service is off. It then makes sure the
 * vibrate table exists, picks the profile, and asks for one through LoadProfileFromOther when none
 * is usable. The master toggle saves a per-profile switch, which the accessibility services read,
 * and a global one. fillList rereads preferences, which also resets the toggle, and rebuilds the
 * list on create, on each toggle change and on resume.
 */
package com.fenlatec.rice.volume.master.lite.vibrate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenlatec.rice.volume.master.lite.CustomToast;
import com.fenlatec.rice.volume.master.lite.DBAdapter;
import com.fenlatec.rice.volume.master.lite.FeatureLock;
import com.fenlatec.rice.volume.master.lite.LoadProfileFromOther;
import com.fenlatec.rice.volume.master.lite.PurchaseDialog;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VolumeMasterActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VibrateCustom extends SherlockActivity{
	
	LinearLayout ll_parent;
	ListView lv_vibrate_setup;
	TextView txt_currentProfile;
	ToggleButton tb_onOff;
		
	private boolean _isServiceActive = false;
	String _profile = "";
	String _createProfile = "";
	boolean _isOnOff = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vibrate_custom);
				
		// finish() doesn't end this method, so when either branch runs, the rest of onCreate still
		// runs on the closing activity.
		if(!FeatureLock.isGroupUnlocked(getApplicationContext(), FeatureLock.GROUP_4)){
			Intent intent = new Intent(getApplicationContext(), PurchaseDialog.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("group", FeatureLock.GROUP_4);
			startActivity(intent);
			finish();
		}else if(!NotificationServiceHelper.isServiceActive(getApplicationContext())){
			Intent intent = new Intent();
			intent.setAction(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
			startActivity(intent);
			finish();
			new CustomToast(getString(R.string.vibrate_service_required), getApplicationContext(), getLayoutInflater(), Color.GRAY, true);
		}
		
		//SET ID'S 
		ll_parent = (LinearLayout)findViewById(R.id.ll_parent);
		lv_vibrate_setup = (ListView)findViewById(R.id.lv_vibrate_setup);
		txt_currentProfile = (TextView)findViewById(R.id.txt_currentProfile);
		tb_onOff = (ToggleButton)findViewById(R.id.tb_onOff);
		
		//SET TABLE IF IT DOESN'T EXIST
		DBAdapter db = new DBAdapter(this);
		
		db.open();
		// The table is created before fillList reads vibrate rows from it.
		db.createVibrateTableIfNotExists();
		db.close();
		
		//LOAD PREFERENCES 
		LoadPreferences();
		
		//CHECK IF PROFILE IS OK BEFORE LAUNCHING SERVICE
		db.open();
		boolean doesProfileExist = db.doesProfileExist(_profile);
		db.close();

		// A profile counts as usable when its name is non-empty and it either exists in the
		// database or VolumeMasterActivity is in editing mode.
		if(_profile != null && _profile.length() >= 1 && (doesProfileExist || VolumeMasterActivity._isEditing)){
			if(VolumeMasterActivity._isEditing){
				// While editing, the switch is turned off and the profile being created is shown.
				// If none is stored, the "profile" intent extra is used. A profile being created
				// keeps the switch off under its own key, which fillList reads.
				setServiceActive(false);
				if(_createProfile.length() > 0)
					Util.SavePreference(getApplicationContext(), _createProfile + Util.VIBRATE_GLOBAL_ONOFF, false);
				SharedPreferences sp = getSharedPreferences("key",MODE_PRIVATE);
				_profile = sp.getString(Util.VIBRATE_CREATE_PROFILE, "");
				if(_profile == null || _profile.length() == 0){
					//MANAGE PROFILES
					try{
						_profile = getIntent().getStringExtra("profile");
					}catch (Exception e){
						Util.log("problem getting profile: " + e);
					}
				}
				txt_currentProfile.setText(_profile);
			}else{
				txt_currentProfile.setText(_profile);
			}
		}else{
			// With no usable profile, the screen shows a placeholder and turns the switch off, under
			// the key fillList reads. If the service is enabled, it asks for a profile, and
			// onActivityResult applies the choice.
			txt_currentProfile.setText("*****");
			setServiceActive(false);
			Util.SavePreference(getApplicationContext(), _profile + Util.VIBRATE_GLOBAL_ONOFF, false);
			if(NotificationServiceHelper.isServiceActive(getApplicationContext())){
				Intent intent = new Intent(this, LoadProfileFromOther.class);
				startActivityForResult(intent, PROFILE_OTHER);
			}
		}

        //SET ONCLICK LISTENERS
        ll_parent.setOnClickListener(new View.OnClickListener(){
			// Tapping the parent layout closes the screen.
			public void onClick(View v) {
	        	finish();
	        }
        });
        
        tb_onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
				// The new state is the one the toggle now has, whether a tap or setServiceActive
				// changed it. The per-profile key is saved first, then the list is rebuilt, then
				// the global key and toggle are updated.
				boolean z = isChecked;
				SharedPreferences sp = getSharedPreferences("key",MODE_PRIVATE);
				_isServiceActive = sp.getBoolean(Util.VIBRATE_GLOBAL_ONOFF, false);
				Util.SavePreference(getApplicationContext(), _profile + Util.VIBRATE_GLOBAL_ONOFF, z);
				fillList();
				// When _profile matches what LoadPreferences resolves, fillList reads back z and
				// sets the toggle to the state it already has, which doesn't fire this listener
				// again; setServiceActive(z) then stores z under the global key.
				setServiceActive(z);
			}
        });
        
        
        fillList();
	}
			
	/**
	 * Sets the field, the toggle, its padding and the global key, but not the per-profile key.
	 * setChecked fires the toggle listener only when the state actually changes, and only once
	 * that listener is attached.
	 */
	private void setServiceActive(boolean isActive) {
		_isServiceActive = isActive;
		tb_onOff.setChecked(isActive);
		setCheckBox(tb_onOff, isActive);
		Util.SavePreference(getApplicationContext(), Util.VIBRATE_GLOBAL_ONOFF, isActive);
	}
	
	@Override
	protected void onResume() {
		// Refilling here makes changes made on screens started from this one show on return.
		fillList();
		super.onResume();
	}
	
	private void fillList(){
		// LoadPreferences also resets _isOnOff and the toggle, and the adapter reads _isOnOff when
		// it binds each row.
		LoadPreferences();
		VibrateData vibrateData = new VibrateData();
		ArrayList<VibrateData> vibrate = vibrateData.fillList(getApplicationContext(), _profile);
		// Rows are ordered by app name, ignoring case.
		Collections.sort(vibrate, new nameComparator());
		lv_vibrate_setup.setAdapter(new VibrateItemAdapter(this, android.R.layout.simple_list_item_1, vibrate));
	}
	
	static int PROFILE_OTHER = 541;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK result is handled, and the request code isn't checked; the chosen name
		// comes in the "profile" extra.
		if(resultCode == RESULT_OK){
            //WHAT TO DO WITH PROFILE OTHER
			Bundle extras = data.getExtras();
            if (extras != null) {
				_profile = extras.getString("profile");
				// A non-empty choice becomes the current profile and turns the switch on, which
				// also saves the global key.
				if(_profile.length() > 0){
					Util.SavePreference(getApplicationContext(), Util.VIBRATE_CURRENT_PROFILE, _profile);
					txt_currentProfile.setText(_profile);
					setServiceActive(true);
				}
            }
		}
	}
	
    @Override
    public void onBackPressed() {
    	finish();
    	// Zero animation ids close the screen without a transition.
    	overridePendingTransition(0, 0);
    }

	/**
	 * A non-empty create profile replaces the current profile, so the list shows the profile being
	 * created. _isOnOff and the toggle follow that profile's flag, the key the toggle saves.
	 */
	public void LoadPreferences() {
		SharedPreferences sp = getSharedPreferences("key",MODE_PRIVATE);
		 _profile = sp.getString(Util.VIBRATE_CURRENT_PROFILE, "");
		 _createProfile = sp.getString(Util.VIBRATE_CREATE_PROFILE,"");
		 if(_createProfile.length() > 0){
			 _profile = _createProfile;
		 }
		 _isOnOff = sp.getBoolean(_profile + Util.VIBRATE_GLOBAL_ONOFF, true);
		 // Once the toggle listener is attached, this call fires it when the loaded state differs
		 // from the toggle's.
		 setServiceActive(_isOnOff);
    }
	    
	public class nameComparator implements Comparator<VibrateData> {
		public int compare(VibrateData obj1, VibrateData obj2) {
			return obj1.appName.compareToIgnoreCase(obj2.appName);
		}
	}

	/**
	 * Converts 50 dp to pixels and pads the side opposite the state. At density 2.0, 50 * 2.0 +
	 * 0.5 = 100.5 truncates to 100 px, put on the right when off and on the left when on.
	 */
	public void setCheckBox(ToggleButton tb, boolean isChecked){
		int padding = 50;
		final float scale = this.getResources().getDisplayMetrics().density;
		padding = (int) (padding * scale + 0.5f);
		tb.setTextColor(Color.BLACK);
		if(!isChecked){
			tb.setPadding(0, 0, padding, 0);
		}else{
			tb.setPadding(padding, 0, 0, 0);
		}
	}
	
	@Override
	/** Creates the menu items */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a single always-visible add item with id 2; no item with id 1 is added here.
		menu.add(0, 2, 2, "").setIcon(R.drawable.a_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	@Override
	/** Handles item selections */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			return true;
		case 2:
			// Picking apps needs a profile; with none, a toast explains instead.
			if(_profile != null && _profile.length() > 0 ){
				Intent intent = new Intent(getApplicationContext(), VibrateAppPicker.class);
				startActivity(intent);
			}else{
				new CustomToast(getString(R.string.vibrate_no_profile_found), getApplicationContext(), getLayoutInflater(), Color.GRAY, true);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Binds each VibrateData to the row layout, with a checkbox that writes the row's active flag
	 * straight to the database.
	 */
	public class VibrateItemAdapter extends ArrayAdapter<VibrateData> {

		private ArrayList<VibrateData> vibrate;
        private ArrayList<Boolean> itemChecked = new ArrayList<Boolean>();

		public VibrateItemAdapter(Context context, int textViewResourceId, ArrayList<VibrateData> vibrate) {
			super(context, textViewResourceId, vibrate);
            this.vibrate = vibrate;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
				if (v == null) {
					LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.adapter_vibrate, null);
                }
                final VibrateData vib = vibrate.get(position);
                
				// Each call inserts getCount() entries at the front, all holding this row's flag,
				// so itemChecked.get(position) below returns this row's own stored flag.
				for(int i = 0; i < this.getCount(); ++i){
					if(vib.onOff.equals("true")){
						itemChecked.add(i, true);
					}else{
						itemChecked.add(i, false);
					}
				}

				if (vib != null) {
					// A long press gives a 50 ms vibration as feedback and opens
					// VibrateDialogActivity with the row's app name, package and pattern;
					// returning false leaves the event unconsumed.
					v.setOnLongClickListener(new View.OnLongClickListener(){
						public boolean onLongClick(View v) {
							v.findViewWithTag(v.getTag());
							Vibrator v2;
								v2 = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		        					v2.vibrate(50);
		        					Intent intent = new Intent(getApplicationContext(), VibrateDialogActivity.class);
		        					intent.putExtra("appName", vib.appName);  
		        					intent.putExtra("packageName", vib.packageName);  
		        					intent.putExtra("pattern", vib.pattern); 
		        					startActivity(intent);
			    			return false;
						}
					});

					TextView txt_appName = (TextView) v.findViewById(R.id.txt_appName);
					TextView txt_vibratePattern = (TextView) v.findViewById(R.id.txt_vibratePattern);
					ImageView iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
					final CheckBox cb_onOff = (CheckBox) v.findViewById(R.id.cb_onOff);
					
					txt_appName.setText(vib.appName);
					txt_vibratePattern.setText(vib.pattern);
					

					PackageManager packageManager = getPackageManager();
					Drawable icon;
					try {
						// If the package is no longer installed, the error is logged and the image
						// view keeps whatever it showed before.
						icon = packageManager.getApplicationIcon(vib.packageName);
						iv_icon.setImageDrawable(icon);
					} catch (PackageManager.NameNotFoundException e) {
				 		e.printStackTrace();
				 		Util.log("error with finding drawable name: " + e);
					}
					
					// The row ID on the tag is what the listener below sends to
					// updateActiveVibrate.
					cb_onOff.setTag(vib.ID);
					
					// This listener is attached before setChecked below, so a state change during
					// binding, as on a recycled view, also runs it and writes to the database.
					cb_onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							String id = buttonView.getTag().toString();
							if(isChecked){
								itemChecked.set(position, true);
								DBAdapter db = new DBAdapter(getApplicationContext());
								db.open();
								try{
									// The flag is stored as the text "true" or "false", the form
									// the accessibility services read with Boolean.parseBoolean;
									// setSwitch then keeps the in-memory row in step for later
									// rebinding.
									db.updateActiveVibrate(id, "true");
								}catch(Exception e){
									db.close();
								}
								db.close();
								vib.setSwitch("true");
							}else{
								itemChecked.set(position, false);
								DBAdapter db = new DBAdapter(getApplicationContext());
								db.open();
								try{
									db.updateActiveVibrate(id, "false");
								}catch(Exception e){
									db.close();
								}
								db.close();
								vib.setSwitch("false");
							}
						}
					});
						
					// With the profile switch off, every box is shown unchecked and disabled,
					// whatever the stored flag.
					if(_isOnOff){
						cb_onOff.setChecked(itemChecked.get(position));
						cb_onOff.setEnabled(true);
					}else{
						cb_onOff.setChecked(false);
						cb_onOff.setEnabled(false);
					}
					if (vib != null) {
						v.setTag(vib.ID);
					}
				}
			return v;
		}
		
	}
}
