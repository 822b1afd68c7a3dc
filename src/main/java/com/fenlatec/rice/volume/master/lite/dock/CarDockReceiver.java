/*
 * Switches to a chosen profile when the device enters car mode and returns to the earlier volumes
 * when it leaves. Nothing happens unless the "carDockKey" preference is on and "carDockDocked"
 * names a non-empty profile. These are read again on every broadcast, so both must still hold at
 * exit for the restore to run.
 */
package com.fenlatec.rice.volume.master.lite.dock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;

import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VolumeManager;

public class CarDockReceiver extends BroadcastReceiver{
	AudioManager am;
	Context c;
	String _profile = "";
	boolean _isCarDockSettingActive = false;
	int systemVolume = 0;
	int ringerVolume = 0;
	int notificationVolume = 0;
    int mediaVolume = 0;
    int alarmVolume = 0;
    int incallVolume = 0;
    int speakerphoneVolume = 0;
    int ringerSetting = 0;
    int callVibrateSetting = 0;
    int notificationVibrateSetting = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		// The context must be stored before LoadPreferences runs, because it reads preferences
		// through this field.
		c = context;
		
		//load preferences
		LoadPreferences();
		
		//check if we care about this event
		if(_isCarDockSettingActive && _profile != null && _profile.length() > 0){
            VolumeManager vm = new VolumeManager(context);

			am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

			// Volumes are saved under the "carDock_" prefix before the profile is applied, so the
			// exit branch can read the pre-dock values back.
			if(action.equals(Util.ENTER_CAR_MODE)){
				//store current volume
				vm.SaveShortTermVolumes("carDock_");

				//apply profile
	    		vm.loadProfile(_profile, "CarDockReceiver");
				
			}else if(action.equals(Util.EXIT_CAR_MODE)){
				//set current volumes to whatever they were before car dock
	            vm.LoadShortTermVolumes("carDock_");
			}
		}
	}

	public void LoadPreferences() {
	    SharedPreferences prefs = c.getSharedPreferences("key", Context.MODE_PRIVATE);
	    //carDockDocked
	    _profile = prefs.getString("carDockDocked", "");
	    //carDockKey
	    _isCarDockSettingActive = prefs.getBoolean("carDockKey", false);
	}
}
