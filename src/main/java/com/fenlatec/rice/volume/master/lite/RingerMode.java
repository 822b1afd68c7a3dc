/*
 * Shows the device ringer mode as three radio rows and changes it through AudioManager when a row
 * is tapped, then re-reads the mode and refreshes the app's widgets. On Jelly Bean and later it
 * also shows a vibrate-and-ring checkbox backed by VolumeManager and returns the box's last state
 * to the caller on Back. On older versions that container is hidden and no result is set.
 */
package com.fenlatec.rice.volume.master.lite;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.actionbarsherlock.app.SherlockActivity;
import com.fenlatec.rice.volume.master.lite.widget.UpdateWidgets;

public class RingerMode extends SherlockActivity{
	
	RadioButton rb_silent, rb_vibrate, rb_normal;
	LinearLayout ll_ring_silent, ll_ring_vibrate, ll_ring_normal;
	
	CheckBox cb_vibrate_and_ring;
	
	AudioManager am;
	
	/**
	 * Last vibrate-and-ring state, returned in the "vibrateAndRing" extra; it keeps its starting
	 * value of 1 below JB, where it is never sent.
	 */
	int vibrateAndRingSelection = 1; // 1 ON, 0 OFF
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ringer_mode_layout);
		
		am = (AudioManager) getSystemService(AUDIO_SERVICE);
		
		ll_ring_silent = (LinearLayout) findViewById(R.id.ll_ring_silent);
		ll_ring_vibrate = (LinearLayout) findViewById(R.id.ll_ring_vibrate);
		ll_ring_normal = (LinearLayout) findViewById(R.id.ll_ring_normal);
		rb_silent = (RadioButton) findViewById(R.id.rb_silent);
		rb_vibrate = (RadioButton) findViewById(R.id.rb_vibrate);
		rb_normal = (RadioButton) findViewById(R.id.rb_normal);
		cb_vibrate_and_ring = (CheckBox) findViewById(R.id.cb_vibrateAndRing);
		
		LoadCurrentRingerMode();
		
		ll_ring_silent.setOnClickListener(new View.OnClickListener(){
    		
   			@Override
   			public void onClick(View v) {
    			am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    			// The radio buttons reflect the mode read back from AudioManager, not the tapped
    			// row, so they show what the system actually applied.
    			LoadCurrentRingerMode();
    			
    			// Widgets are refreshed after every mode change so they show the new mode.
    			UpdateWidgets.getInstance(getApplicationContext()).forceUpdate();
   			}
   		});
		
		ll_ring_vibrate.setOnClickListener(new View.OnClickListener(){
    		
   			@Override
   			public void onClick(View v) {
    			am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
    			LoadCurrentRingerMode();
    			
    			UpdateWidgets.getInstance(getApplicationContext()).forceUpdate();
   			}
   		});
		
		ll_ring_normal.setOnClickListener(new View.OnClickListener(){
    		
   			@Override
   			public void onClick(View v) {
    			am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    			LoadCurrentRingerMode();
    			
    			UpdateWidgets.getInstance(getApplicationContext()).forceUpdate();
   			}
   		});
		
		// vibrate-and-ring is only offered on Jelly Bean and later
		cb_vibrate_and_ring.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
				// Setting the box from VolumeManager below also fires this listener, so the
				// setting is written back once with the value it already has.
				if (Util.getSDKVersion() >= Util.JB){
			
					VolumeManager.SetVibratAndRing(getApplicationContext(), isChecked);

					vibrateAndRingSelection = isChecked? 1 : 0;
				}
							
        					}
	    });
		
		if (Util.getSDKVersion() >= Util.JB){
		
			boolean vibResult = VolumeManager.IsVibrateAndRingON(getApplicationContext());
			cb_vibrate_and_ring.setChecked(vibResult);
			// Seeds the returned value from the system, so pressing Back without touching the box
			// still reports the real state.
			vibrateAndRingSelection = (vibResult? 1 : 0);
		}
		else // lower than Jelly Bean
			
			((LinearLayout)findViewById(R.id.vibrate_and_ring_container)).setVisibility(View.GONE);
	}
	
	/**
	 * Only on JB and later, sends the vibrate-and-ring choice with result code
	 * Util.RINGER_MODE_SELECTION. For example, unchecking the box and pressing Back sends
	 * vibrateAndRing 0.
	 */
	@Override
	public void onBackPressed(){
		
		if(Util.getSDKVersion() >= Util.JB){

			Intent intent = new Intent();
			
			intent.putExtra("vibrateAndRing", vibrateAndRingSelection);
			setResult(Util.RINGER_MODE_SELECTION,intent);
		}
		
		finish();
		
	}
	
	/**
	 * Clears all three radio buttons first, so a mode matching none of the cases leaves none
	 * checked; otherwise only the matching button ends up checked.
	 */
	private void LoadCurrentRingerMode(){
		
		rb_silent.setChecked(false);
		rb_vibrate.setChecked(false);
		rb_normal.setChecked(false);
		
		int ringer = am.getRingerMode();
		
		switch(ringer){
		
		case AudioManager.RINGER_MODE_SILENT:
			rb_silent.setChecked(true);
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			rb_vibrate.setChecked(true);
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			rb_normal.setChecked(true);
			break;
		}
	}
}
