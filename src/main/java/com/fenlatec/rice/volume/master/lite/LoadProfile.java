/*
 * Shows the saved volume profiles as a sorted list and hands the user's choice back to the caller
 * through result codes. Each row is bound by VolumeItemAdapter, which applies a profile on tap,
 * opens DialogActivity on long press and ChooseIcon from the icon area. When DialogActivity
 * returns PROFILE_EDIT, the profile is loaded and EDITING_PROFILE is returned. The action-bar add
 * item returns CREATING_PROFILE. Before returning for an edit or a new profile, the shared static
 * flag VolumeMasterActivity._isEditing is set to true.
 */
package com.fenlatec.rice.volume.master.lite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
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
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenlatec.rice.volume.master.lite.custom.ringer.CustomHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LoadProfile extends SherlockActivity
{
	/**
	 * EDITING_PROFILE, CREATING_PROFILE and APPLYING_PROFILE are result codes sent back to the
	 * caller. PROFILE_LOAD is the request code for DialogActivity, and PROFILE_EDIT is the result
	 * code this activity expects back from it.
	 */
	static int EDITING_PROFILE = 512;
	static int PROFILE_LOAD = 3;
	static int PROFILE_EDIT = 11;
	static int CREATING_PROFILE = 326;
	static int APPLYING_PROFILE = 477;
	LinearLayout create_layout;
	ListView lv_item_list;
	/**
	 * Read from preferences in onCreate. Any nonzero value shows the speakerphone bar (pb7) on
	 * phone-capable devices.
	 */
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
		
		// Tapping this area closes the list without calling setResult, so the caller receives the
		// default RESULT_CANCELED and no intent.
		create_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		// The maxima are set before fillList binds rows, since every bar takes its max from the
		// Util limits.
		getMaxVolumes();
		fillList();
	}
	
	/**
	 * Builds a new adapter over a freshly loaded, sorted list each time it runs. On first launch
	 * it runs twice, once here via onCreate and again in onResume.
	 */
	private void fillList()
	{
		VolumesData volumeData = new VolumesData();
		ArrayList<VolumesData> volumes = volumeData.fillList(getApplicationContext());
		// Sorting ignores case, so "alarm" comes before "Work". Names that differ only in case
		// compare equal and keep their loaded order, because Collections.sort is stable.
		Collections.sort(volumes, new nameComparator());
		
		lv_item_list.setAdapter(new VolumeItemAdapter(LoadProfile.this, android.R.layout.simple_list_item_1, volumes));
	}
	
	/**
	 * Reacts only to result code PROFILE_EDIT (11), whatever the request code was. It loads the
	 * named profile, then passes its name on with EDITING_PROFILE so the caller opens it for
	 * editing.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (resultCode == PROFILE_EDIT)
        {
        	VolumeMasterActivity._isEditing = true;
        	String profileName = data.getStringExtra("newProfileName");
        	VolumeManager vm = new VolumeManager(getApplicationContext());
            vm.loadProfile(profileName, "LoadProfile");
            
            Intent i = new Intent(getApplicationContext(), VolumeMasterActivity.class);
            i.putExtra("profile", profileName);
            setResult(EDITING_PROFILE, i);
        	finish();
		}
    }
	
	private void getMaxVolumes()
	{
		VolumeManager.SetStaticMaxVolumes(getApplicationContext());
	}
	
	@Override
	public void onBackPressed() 
	{
		finish();
	}
	
	/**
	 * The list is rebuilt on every resume, so icon or profile changes made in ChooseIcon or
	 * DialogActivity show up on return.
	 */
	@Override
	public void onResume()
	{
		getMaxVolumes();
		fillList();
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Item id 1 is the only menu item, shown as an icon with no title. onOptionsItemSelected
		// matches on that id.
		menu.add(0, 1, 1, "").setIcon(R.drawable.a_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
   }
   
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// Returns CREATING_PROFILE with an intent that has no profile extra, so the caller
			// starts a new profile.
			case 1:
				VolumeMasterActivity._isEditing = true;
				Intent i = new Intent(getApplicationContext(), VolumeMasterActivity.class);
				setResult(CREATING_PROFILE, i);
				finish();
				return true;
			default:
				return false;
		}
	}
	
	public void LoadPreferences()
	{
		// The speakerphone default of 1 shows pb7 until the user turns it off.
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
			
			// Rows are recycled. Because every listener and bar below is set again on each bind, a
			// reused row never keeps the previous profile's handlers or values.
			if (v == null) 
			{
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.adapter_profiles, null);
			}
			final VolumesData volume = volumes.get(position);
			
			if (volume != null)
			{
				v.setTag(volume.profileName);
				
				// The profile name is read back from the row's tag, set just above. It goes to
				// DialogActivity under PROFILE_LOAD, and that activity's answer arrives in
				// onActivityResult.
				v.setOnLongClickListener(new View.OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View v) 
					{
						View view = v.findViewWithTag(v.getTag());
						((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
						Intent i = new Intent(getApplicationContext(), DialogActivity.class);
						i.putExtra("profileName", view.getTag().toString());
						
						startActivityForResult(i, PROFILE_LOAD);
						return true;
					}
				});
				// A plain tap applies the profile at once and returns APPLYING_PROFILE with its
				// name.
				v.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View view) 
					{
						VolumeManager vm = new VolumeManager(getApplicationContext());
						vm.loadProfile(volume.profileName, "LoadProfile");
						
						Intent i = new Intent(getApplicationContext(), VolumeMasterActivity.class);
						i.putExtra("profile", volume.profileName);
						setResult(APPLYING_PROFILE, i);
						finish();
					}
				});
				LinearLayout ll_icon_button = (LinearLayout) v.findViewById(R.id.ll_icon_button);
				ll_icon_button.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						Intent i = new Intent(getApplicationContext(), ChooseIcon.class);
						i.putExtra("profileName", volume.profileName);
						startActivity(i);
					}
				});
				TextView tv_profileName = (TextView) v.findViewById(R.id.tv_profileName_adapter);
				tv_profileName.setText(volume.profileName);
				
				ImageView iv = (ImageView) v.findViewById(R.id.iv_icon);
				int icon = VolumeManager.GetNotificationIcon(getApplicationContext(), volume.profileName);
				// A failure to set the icon is only logged, so the rest of the row still binds.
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
				
				// Each volume is stored as a string and parsed here. A non-numeric value makes
				// parseInt throw.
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
				// The speakerphone bar uses the in-call maximum, the same as pb6.
				pb7.setMax(Util.MAX_INCALL);
				pb7.setProgress(Integer.parseInt(volume.speaker));
				
				// On ICS and later, pb1 appears only when useCustomKernelSystem is set. pb2 shows
				// the ringer value when the custom-kernel ringer is on, otherwise customRinger if
				// CustomHelper reports its option enabled, otherwise pb2 is hidden. Below ICS, pb2
				// always shows the ringer.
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
				
				// Without phone abilities, both the in-call and speakerphone bars are hidden,
				// whatever the speakerphone setting is.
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
	
	public class nameComparator implements Comparator<VolumesData>
	{
		@Override
		public int compare(VolumesData obj1, VolumesData obj2)
		{
			return obj1.profileName.compareToIgnoreCase(obj2.profileName);
		}
	}
}
