/*
 * Lists the saved volume profiles for another component to pick from, and returns the chosen
 * profile's ID and name with RESULT_OK. The caller's extras decide the behaviour: only when
 * callingFromWidget is "widget" is the chosen profile applied before returning. Back returns
 * RESULT_CANCELED. Rows have only a tap action and show the same volume bars as the main profile
 * list.
 */
package com.fenlatec.rice.volume.master.lite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.fenlatec.rice.volume.master.lite.custom.ringer.CustomHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LoadProfileFromOther extends SherlockActivity
{	
	LinearLayout create_layout;
	ListView lv_item_list;
	boolean _from_shortcut = false;
	/**
	 * Static, so it is shared by every instance and reset on each onCreate. Row click handlers
	 * read it when they run.
	 */
	static String callingFromOther;
	int useSpeakerphone = 0;
	boolean _custom_kernel_onoff = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
        setContentView(R.layout.list_layout);
        
        LoadPreferences();
		
		create_layout = (LinearLayout) findViewById(R.id.create_layout);
		lv_item_list = (ListView) findViewById(R.id.lv_item_list);
		
		// Reset first so a value from an earlier launch cannot carry over when this launch has no
		// extras.
		callingFromOther = "";
		
		// If the key is absent, getString gives null and getBoolean gives false. The "widget"
		// check below compares with equals on the literal, so a null value is simply treated as
		// not coming from a widget.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			callingFromOther = extras.getString("callingFromWidget");
			_from_shortcut = extras.getBoolean("fromShortcut");
		}
		
		create_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		getMaxVolumes();
		fillList();
	}
	
	private void fillList()
	{
		VolumesData volumeData = new VolumesData();
		ArrayList<VolumesData> volumes = volumeData.fillList(getApplicationContext());
		Collections.sort(volumes, new nameComparator());
		
		lv_item_list.setAdapter(new VolumeItemAdapter(LoadProfileFromOther.this, android.R.layout.simple_list_item_1, volumes));
	}
	
	private void getMaxVolumes()
	{
		VolumeManager.SetStaticMaxVolumes(getApplicationContext());
	}
	
	/**
	 * Sets RESULT_CANCELED explicitly so the caller can tell that no profile was picked.
	 */
	@Override
	public void onBackPressed() 
	{
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	public void onResume()
	{
		getMaxVolumes();
		fillList();
		super.onResume();
	}
	
	public void LoadPreferences()
	{
		SharedPreferences sp = getSharedPreferences("key", Context.MODE_PRIVATE);
		useSpeakerphone = sp.getInt("speakerphoneOnOff", 1);
		_custom_kernel_onoff = sp.getBoolean("useCustomKernelRinger", false);
	}
	
	public class VolumeItemAdapter extends ArrayAdapter<VolumesData> 
	{
		private ArrayList<VolumesData> volumes;
		
		public VolumeItemAdapter(Context context, int textViewResourceId, ArrayList<VolumesData> volumes) 
		{
			super(context, textViewResourceId, volumes);
			this.volumes = volumes;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v = convertView;
			
			if (v == null) 
			{
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.adapter_profiles, null);
			}
			final VolumesData volume = volumes.get(position);
			
			if (volume != null)
			{
				v.setTag(volume.profileName);
				
				// Only a widget caller has the profile applied here. Any other caller receives
				// only the ID and name and decides what to do with them.
				v.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View view) 
					{
						if ("widget".equals(callingFromOther))
						{
							VolumeManager vm = new VolumeManager(getApplicationContext());
							vm.loadProfile(volume.profileName, "LoadProfile");
						}
						
						// The result intent has no target. It just carries the "id" and "profile"
						// extras back to whoever started this activity.
						Intent i = new Intent();
						i.putExtra("id", volume.ID);
						i.putExtra("profile", volume.profileName);
						setResult(RESULT_OK, i);
						finish();
					}
				});
				TextView tv_profileName = (TextView) v.findViewById(R.id.tv_profileName_adapter);
				tv_profileName.setText(volume.profileName);
				
				ImageView iv = (ImageView) v.findViewById(R.id.iv_icon);
				int icon = VolumeManager.GetNotificationIcon(getApplicationContext(), volume.profileName);
				
				try
				{
					iv.setImageResource(icon);
				}
				catch (Exception e)
				{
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
				pb7.setMax(Util.MAX_INCALL);
				pb7.setProgress(Integer.parseInt(volume.speaker));
				
				// pb1 is shown only when useCustomKernelSystem is set. pb2 shows the ringer value,
				// or customRinger when only CustomHelper's option is on, and is hidden otherwise.
				// Below ICS this block does not touch the visibility of pb1 or pb2.
				if (Util.getSDKVersion() >= Util.ICS)
				{
					pb1.setVisibility(View.GONE);
					
					if (Util.getSDKVersion() >= Util.ICS)
					{
						SharedPreferences sp = getSharedPreferences("key", Context.MODE_PRIVATE);
						if (sp.getBoolean("useCustomKernelSystem", false))
							pb1.setVisibility(View.VISIBLE);
						else
							pb1.setVisibility(View.GONE);
						if (_custom_kernel_onoff)
						{
							pb2.setVisibility(View.VISIBLE);
							pb2.setProgress(Integer.parseInt(volume.ringer));
						}
						else if (CustomHelper.LoadCustomCBPreferences(getApplicationContext()))
						{
							pb2.setVisibility(View.VISIBLE);
							pb2.setProgress(Integer.parseInt(volume.customRinger));
						}
						else
							pb2.setVisibility(View.GONE);
					}
					else
					{
						pb2.setVisibility(View.VISIBLE);
						pb2.setProgress(Integer.parseInt(volume.ringer));
					}
				}
				
				// The phone check decides the call bars: without phone abilities, pb6 and pb7 are
				// hidden; with them, pb7 is shown only when useSpeakerphone is nonzero.
				if (VolumeManager.DoPhoneAbilitiesExist(getApplicationContext()) == true)
				{
					pb6.setVisibility(View.VISIBLE);
					if (useSpeakerphone == 0)
						pb7.setVisibility(View.GONE);
					else
						pb7.setVisibility(View.VISIBLE);
				}
				else
				{
					pb6.setVisibility(View.GONE);
					pb7.setVisibility(View.GONE);
				}
			}
			return v;
		}
	}
	
	/**
	 * Orders profiles by name, ignoring case, the same way as the main profile list.
	 */
	public class nameComparator implements Comparator<VolumesData>
	{
		@Override
		public int compare(VolumesData obj1, VolumesData obj2)
		{
			return obj1.profileName.compareToIgnoreCase(obj2.profileName);
		}
	}
}
