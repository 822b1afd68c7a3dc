/*
 * Lets the user assign a volume profile to each of five shortcut slots shown in the ongoing
 * notification. Tapping one of five image buttons selects a slot and highlights its row. Tapping a
 * profile in the sorted list stores that profile's name under the slot's "notification_profle_N"
 * key in the "notifications_key" preferences, shows its icon on the button and rebuilds the
 * notification. List rows also show each profile's stored volume levels as progress bars, with
 * some bars hidden by SDK version, preferences and phone capability.
 */
package com.fenlatec.rice.volume.master.lite.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VolumeManager;
import com.fenlatec.rice.volume.master.lite.VolumesData;
import com.fenlatec.rice.volume.master.lite.custom.ringer.CustomHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NotificationProfileSetup extends Activity {
	
	ListView lv_profiles;
	ImageButton ib_one, ib_two, ib_three, ib_four, ib_five;
	
	LinearLayout ll_one, ll_two, ll_three, ll_four, ll_five;
	
	// load preferences
	int useSpeakerphone = 0;
    /**
     * Read by getView to decide whether the ringer bar shows the plain ringer level.
     */
    boolean _custom_kernel_onoff = false;
    
    int _icon = -1;
    
    /**
     * Slot from 1 to 5 that the next profile tap writes to; it starts on the first slot.
     */
    int _currentSelection = 1;
    
    int color = Color.LTGRAY;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_profile_setup);
		
		lv_profiles = (ListView)findViewById(R.id.lv_profiles);
		ib_one = (ImageButton)findViewById(R.id.ib_one);
		ib_two = (ImageButton)findViewById(R.id.ib_two);
		ib_three = (ImageButton)findViewById(R.id.ib_three);
		ib_four = (ImageButton)findViewById(R.id.ib_four);
		ib_five = (ImageButton)findViewById(R.id.ib_five);
		
		ib_one.setOnClickListener(ibListener);
		ib_two.setOnClickListener(ibListener);
		ib_three.setOnClickListener(ibListener);
		ib_four.setOnClickListener(ibListener);
		ib_five.setOnClickListener(ibListener);
		
		ll_one = (LinearLayout)findViewById(R.id.ll_one);
		ll_two = (LinearLayout)findViewById(R.id.ll_two);
		ll_three = (LinearLayout)findViewById(R.id.ll_three);
		ll_four = (LinearLayout)findViewById(R.id.ll_four);
		ll_five = (LinearLayout)findViewById(R.id.ll_five);
		
		// Icons come only from stored assignments, so empty slots keep the layout's own image.
		loadIcons();	
		setSelection(1);
		
		// Preferences are loaded before fillList because getView reads useSpeakerphone and
		// _custom_kernel_onoff when rows are bound.
		LoadPreferences();
		fillList();
	}
	
	private void loadIcons(){
		SharedPreferences sp = getSharedPreferences("notifications_key", Context.MODE_PRIVATE);
		for(int i = 1; i < 6; i++){
			String profile = sp.getString("notification_profle_" + i, "");
			if(Util.validString(profile)){
				int icon = VolumeManager.GetNotificationIcon(getApplicationContext(), profile);
				switch(i){
				case 1:
					ib_one.setImageResource(icon);
					break;
				case 2:
					ib_two.setImageResource(icon);
					break;
				case 3:
					ib_three.setImageResource(icon);
					break;
				case 4:
					ib_four.setImageResource(icon);
					break;
				case 5:
					ib_five.setImageResource(icon);
					break;
				}
			}
		}
	}
	
	private void setSelection(int selection){
		_currentSelection = selection;
		
		// Clearing all five first leaves exactly one row highlighted; a value outside 1 to 5
		// leaves none highlighted.
		ll_one.setBackgroundColor(Color.TRANSPARENT);
		ll_two.setBackgroundColor(Color.TRANSPARENT);
		ll_three.setBackgroundColor(Color.TRANSPARENT);
		ll_four.setBackgroundColor(Color.TRANSPARENT);
		ll_five.setBackgroundColor(Color.TRANSPARENT);
		
		switch(selection){
		case 1:
			ll_one.setBackgroundColor(color);
			break;
		case 2:
			ll_two.setBackgroundColor(color);
			break;
		case 3:
			ll_three.setBackgroundColor(color);
			break;
		case 4:
			ll_four.setBackgroundColor(color);
			break;
		case 5:
			ll_five.setBackgroundColor(color);
			break;
		}
	}
	
	private android.view.View.OnClickListener ibListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// The button's tag must parse as an integer or this throws NumberFormatException; tags
			// 1 to 5 map to the slots.
			setSelection(Integer.parseInt(view.getTag().toString()));
		}
	};
	
	private void setIcon(int iconResource, String profile){
		// The choice is saved before the notification is rebuilt at the end, because the rebuild
		// reads every slot's key from preferences. A selection outside 1 to 5 saves nothing but
		// still rebuilds.
		switch(_currentSelection){
		case 1:
			ib_one.setImageResource(iconResource);
			Util.SaveNotificationPreference(this, "notification_profle_1", profile);
			break;
		case 2:
			ib_two.setImageResource(iconResource);
			Util.SaveNotificationPreference(this, "notification_profle_2", profile);
			break;
		case 3:
			ib_three.setImageResource(iconResource);
			Util.SaveNotificationPreference(this, "notification_profle_3", profile);
			break;
		case 4:
			ib_four.setImageResource(iconResource);
			Util.SaveNotificationPreference(this, "notification_profle_4", profile);
			break;
		case 5:
			ib_five.setImageResource(iconResource);
			Util.SaveNotificationPreference(this, "notification_profle_5", profile);
			break;
		}
		
		// resend notification
		new NotificationProfiles(getApplicationContext(), true);
	}
	
	// user selects profile -> icon is set, profile saved

	private void fillList() {
		VolumesData volumeData = new VolumesData();
		ArrayList<VolumesData> volumes = volumeData.fillList(getApplicationContext());
		
		// sort alphabetically		
		Collections.sort(volumes, new nameComparator());
		
		lv_profiles.setAdapter(new VolumeItemAdapter(this,
				android.R.layout.simple_list_item_1, volumes));
	}
	
	public class nameComparator implements Comparator<VolumesData> {
		public int compare(VolumesData obj1, VolumesData obj2) {
			// compareToIgnoreCase orders "alpha" before "Beta", where a plain compareTo would put
			// uppercase "Beta" first.
			return obj1.profileName.compareToIgnoreCase(obj2.profileName);
		}
	}
	
	public class VolumeItemAdapter extends ArrayAdapter<VolumesData> {
		private ArrayList<VolumesData> volumes;

		public VolumeItemAdapter(Context context, int textViewResourceId,
				ArrayList<VolumesData> volumes) {
			super(context, textViewResourceId, volumes);
			this.volumes = volumes;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Recycled rows are reused as given, so each bind below sets tag, click listener,
			// name, icon and bars for the current profile.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.adapter_profiles, null);
			}

			final VolumesData volume = volumes.get(position);
			if (volume != null) {
				v.setTag(volume.profileName);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tapped profile's icon goes to setIcon together with its name, which
						// writes it to whichever slot is selected at that moment.
						_icon = VolumeManager.GetNotificationIcon(getApplicationContext(), volume.profileName);
						setIcon(_icon, volume.profileName);
					}
				});
				
            	TextView tv_profileName = (TextView) v.findViewById(R.id.tv_profileName_adapter);
				tv_profileName.setText(volume.profileName);
				
				ImageView iv = (ImageView)v.findViewById(R.id.iv_icon);
				int icon = VolumeManager.GetNotificationIcon(getApplicationContext(), volume.profileName);
		        try {
		        	iv.setImageResource(icon);
		        } catch (Exception e) {
		        	Util.log("LoadProfile icon: " + e);
		        } 
		        
				ProgressBar pb1 = (ProgressBar) v.findViewById(R.id.pb1);
				ProgressBar pb2 = (ProgressBar) v.findViewById(R.id.pb2);
				ProgressBar pb3 = (ProgressBar) v.findViewById(R.id.pb3);
				ProgressBar pb4 = (ProgressBar) v.findViewById(R.id.pb4);
				ProgressBar pb5 = (ProgressBar) v.findViewById(R.id.pb5);
				ProgressBar pb6 = (ProgressBar) v.findViewById(R.id.pb6);
				ProgressBar pb7 = (ProgressBar) v.findViewById(R.id.pb7);

				pb1.setMax(Util.MAX_SYSTEM);
				// Stored levels are strings; a non-numeric value makes parseInt throw here.
				pb1.setProgress(Integer.parseInt(volume.system));
				pb2.setMax(Util.MAX_RINGER);
				pb2.setProgress(Integer.parseInt(volume.ringer));
				pb3.setMax(Util.MAX_NOTIFICATION);
				pb3.setProgress(Integer.parseInt(volume.notif));
				pb4.setMax(Util.MAX_MEDIA);
				pb4.setProgress(Integer.parseInt(volume.media));
				pb5.setMax(Util.MAX_ALARM);
				pb5.setProgress(Integer.parseInt(volume.alarm));
				pb6.setMax(Util.MAX_INCALL);
				pb6.setProgress(Integer.parseInt(volume.incall));
				// The speaker bar shares the in-call maximum.
				pb7.setMax(Util.MAX_INCALL);
				pb7.setProgress(Integer.parseInt(volume.speaker));
				
				//if ICS+, then show system volumes
				if(Util.getSDKVersion() >= Util.ICS){

					SharedPreferences sp = getSharedPreferences("key", Context.MODE_PRIVATE);
			    	if(sp.getBoolean("useCustomKernelSystem", false))
			    		pb1.setVisibility(View.VISIBLE);
			    	else
			    		pb1.setVisibility(View.GONE);
			    	
					// On ICS and later, the ringer bar shows the plain ringer level when the
					// custom-kernel ringer preference is on. Otherwise it shows customRinger if
					// the custom checkbox preference is set, and is hidden if neither is.
					if(_custom_kernel_onoff){
			    		pb2.setVisibility(View.VISIBLE);
			    		pb2.setProgress(Integer.parseInt(volume.ringer));
					} else if(CustomHelper.LoadCustomCBPreferences(getApplicationContext())){
						pb2.setVisibility(View.VISIBLE);
						pb2.setProgress(Integer.parseInt(volume.customRinger));
					} else
						pb2.setVisibility(View.GONE);
				} else {
					// Before ICS only the custom checkbox preference decides, and the system bar's
					// visibility is not set on this path.
					if(CustomHelper.LoadCustomCBPreferences(getApplicationContext())){
						pb2.setVisibility(View.VISIBLE);
						pb2.setProgress(Integer.parseInt(volume.customRinger));
					} else
						pb2.setVisibility(View.GONE);
				}

				if(VolumeManager.DoPhoneAbilitiesExist(getApplicationContext())){
					pb6.setVisibility(View.VISIBLE);
					// useSpeakerphone defaults to 1, so the speaker bar shows unless 0 was stored.
					if(useSpeakerphone == 0)
			    		pb7.setVisibility(View.GONE);
					else
			    		pb7.setVisibility(View.VISIBLE);
				} else {
					// Without phone abilities, both call bars are hidden regardless of the
					// speakerphone setting.
					pb6.setVisibility(View.GONE);
					pb7.setVisibility(View.GONE);
				}
			}
			return v;
		}
	}
	
	private void getMaxVolumes(){
		// Get Max System Volumes
		VolumeManager.SetStaticMaxVolumes(getApplicationContext());
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onResume(){
		// Runs before fillList, so whatever it sets is in place when rows are rebuilt on each
		// return to the screen, including right after onCreate.
		getMaxVolumes();
		fillList();
		super.onResume();
	}
	
	public void LoadPreferences() {
		SharedPreferences sp = getSharedPreferences("key", Context.MODE_PRIVATE);
		// A missing key defaults to 1, which shows the speaker bar; the custom-kernel ringer
		// defaults to off.
		useSpeakerphone = sp.getInt("speakerphoneOnOff", 1);

		_custom_kernel_onoff = sp.getBoolean("useCustomKernelRinger", false);
	}
}
