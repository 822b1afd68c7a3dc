/*
 * Lets the user pick one saved volume profile as a Locale plugin setting, and returns its name to
 * Locale in the result bundle and blurb. On create it checks the purchase state of feature group 5
 * and loads preferences. It then stores the device's stream maximums in static fields and fills a
 * name-sorted list whose rows show each profile's levels as progress bars. Tapping a row sets
 * profileName and calls finish(), which turns profileName and mIsCancelled into the activity
 * result. getMaxVolumes must run before fillList so the bars have the right scale.
 */
package com.fenlatec.rice.volume.master.lite;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlatec.rice.volume.master.lite.custom.ringer.CustomHelper;
import com.twofortyfouram.locale.BreadCrumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EditActivity extends Activity
{	
	/**
	 * Holds the chosen profile. It stays empty until a row is tapped or a saved bundle supplies a
	 * name, and while it is empty finish() returns RESULT_CANCELED.
	 */
	private String profileName = "";
	/**
	 * Set only by the "don't save" menu item, so finish() returns RESULT_CANCELED even when a
	 * profile name is held.
	 */
	private boolean mIsCancelled = false;
	/**
	 * Read in getView, where 0 hides the speakerphone bar and any other value shows it on devices
	 * with phone abilities.
	 */
	int useSpeakerphone = 0;
	boolean _custom_kernel_onoff = false;

	/**
	 * Filled by getMaxVolumes and used by VolumeItemAdapter as each bar's maximum, so rows drawn
	 * before they are set would have a maximum of 0.
	 */
	static int system_volume_MAX;
	static int ringer_volume_MAX;
	static int notification_volume_MAX;
	static int media_volume_MAX;
	static int alarm_volume_MAX;
	static int incall_volume_MAX;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Both the outer intent and its nested Locale bundle are scrubbed before any extra is read
		// from them.
		BundleScrubber.scrub(getIntent());
		BundleScrubber.scrub(getIntent().getBundleExtra(com.twofortyfouram.locale.Intent.EXTRA_BUNDLE));

		// When the group is locked, the purchase dialog starts and finish() runs while profileName
		// is still empty, so Locale receives RESULT_CANCELED. NEW_TASK is added because the intent
		// is started with flags set for the application context.
		if (!FeatureLock.isGroupUnlocked(getApplicationContext(), FeatureLock.GROUP_5))
		{
			Intent loadFeatureAct = new Intent(getApplicationContext(), PurchaseDialog.class);
			loadFeatureAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			loadFeatureAct.putExtra("group", FeatureLock.GROUP_5);
			startActivity(loadFeatureAct);
			
			finish();
		}

		setContentView(R.layout.locale_main);

		// Must run before fillList, because the adapter reads useSpeakerphone and
		// _custom_kernel_onoff while it draws rows.
		LoadPreferences();

		setTitle(BreadCrumber.generateBreadcrumb(getApplicationContext(), getIntent(), getString(R.string.plugin_name)));

		/*
		 * The non-variable, repetitious elements of the UI are separated out into a
		 * layout which is inflated in code.
		 */

		final FrameLayout frame = (FrameLayout) findViewById(R.id.frame);
		LayoutInflater li = getLayoutInflater();
		// The cloned inflater carries the Locale light theme, so the inflated frame is styled with
		// that theme and not the activity's own.
		li = li.cloneInContext(new ContextThemeWrapper(this, R.style.Theme_Locale_Light));

		View customView = li.inflate(R.layout.locale_frame, frame, false);

		frame.addView(customView);

		// get the device's max volumes
		getMaxVolumes();

		fillList();

		/*
		 * if savedInstanceState is null, then the Activity may have been started by
		 * Locale with a previously saved setting.
		 */
		if (null == savedInstanceState)
		{
			final Bundle forwardedBundle = getIntent().getBundleExtra(com.twofortyfouram.locale.Intent.EXTRA_BUNDLE);

			if (PluginBundleManager.isBundleValid(forwardedBundle))
			{
				// Restores an earlier choice. If the user then picks "save" without tapping a row,
				// the same name is returned to Locale again.
				profileName = forwardedBundle.getString("com.fenlatec.rice.volume.master.extra.STRING_MESSAGE");
			}
		}
	}

	public void LoadPreferences()
	{
		SharedPreferences sp = getSharedPreferences("key", MODE_PRIVATE);

		// A missing speakerphone key counts as 1, which shows the speakerphone bar, and a missing
		// custom-kernel flag counts as false.
		useSpeakerphone = sp.getInt("speakerphoneOnOff", 1);	
		_custom_kernel_onoff = sp.getBoolean("useCustomKernelRinger", false);
	}

	private void getMaxVolumes()
	{
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Each stream's maximum is a device-specific step count, and the matching progress bar
		// scales its value against it.
		EditActivity.system_volume_MAX = am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		EditActivity.ringer_volume_MAX = am.getStreamMaxVolume(AudioManager.STREAM_RING);
		EditActivity.notification_volume_MAX = am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		EditActivity.media_volume_MAX = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		EditActivity.alarm_volume_MAX = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		EditActivity.incall_volume_MAX = am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
	}

	@Override
	public void finish()
	{
		if (mIsCancelled)
		{
			setResult(RESULT_CANCELED);
		}
		else
		{
			final String message = profileName;

			// For example, pressing "save" before any row is tapped leaves profileName as "", so
			// nothing is stored.
			if (message.length() == 0)
			{
				/*
				 * If no profile is selected, there is nothing to save. Returning
				 * RESULT_CANCELED to Locale means that the Setting is not saved.
				 */
				setResult(RESULT_CANCELED);
			}
			else
			{
				/*
				 * Return the results back to Locale.
				 */
				final Intent returnIntent = new Intent();
				final Bundle returnBundle = new Bundle();

				returnBundle.putString("com.fenlatec.rice.volume.master.extra.STRING_MESSAGE", message);

				returnIntent.putExtra(com.twofortyfouram.locale.Intent.EXTRA_BUNDLE, returnBundle);

				/*
				 * The blurb is cut to Locale's maximum blurb length.
				 */
				if (message.length() > getResources().getInteger(R.integer.twofortyfouram_locale_maximum_blurb_length))
				{
					returnIntent.putExtra(com.twofortyfouram.locale.Intent.EXTRA_STRING_BLURB, message.substring(0, getResources().getInteger(R.integer.twofortyfouram_locale_maximum_blurb_length)));
				}
				else
				{
					returnIntent.putExtra(com.twofortyfouram.locale.Intent.EXTRA_STRING_BLURB, message);
				}

				setResult(RESULT_OK, returnIntent);
			}
		}

		super.finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.twofortyfouram_locale_help_save_dontsave, menu);
		return true;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			try
			{
				// android.R.id.home is read through reflection. If the field were missing or not
				// accessible, the exception is rethrown unchecked.
				if (item.getItemId() == android.R.id.class.getField("home").getInt(null))
				{
					// The user clicked the "up" button in the Action Bar.
					final Intent upIntent = new Intent(getPackageManager().getLaunchIntentForPackage(getCallingPackage()));
					// The caller's launch intent is opened with CLEAR_TOP, then this activity
					// finishes with a result decided by profileName.
					upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(upIntent);
					finish();
					return true;
				}
			}
			catch (final NoSuchFieldException e)
			{
				throw new RuntimeException(e);
			}
			catch (final IllegalAccessException e)
			{
				throw new RuntimeException(e);
			}
		}

		switch (item.getItemId())
		{
		case R.id.twofortyfouram_locale_menu_help:
		{
			try
			{          
				Intent startAct = new Intent(getApplicationContext(), About.class);
				startActivity(startAct); 
			}
			catch (final Exception e)
			{
				/*
				 * In an unexpected error, gracefully inform the user.
				 */
				Toast.makeText(getApplicationContext(), R.string.twofortyfouram_locale_application_not_available, Toast.LENGTH_LONG).show();
			}

			return true;
		}

		// The user backs out without saving, so RESULT_CANCELED is set.
		case R.id.twofortyfouram_locale_menu_dontsave:
		{
			mIsCancelled = true;
			finish();
			return true;
		}

		case R.id.twofortyfouram_locale_menu_save:
		{
			finish();
			return true;
		}
		}

		// Items not matched above, including "home" on older SDKs, fall through to the default
		// handling.
		return super.onOptionsItemSelected(item);
	}

	// fill profile listview
	private void fillList()
	{
		// load profiles
		VolumesData volumeData = new VolumesData();		
		// The profiles are sorted by name without regard to case before they reach the adapter, so
		// row order is alphabetical.
		ArrayList<VolumesData> volumes = volumeData.fillList(getApplicationContext());

		// sort
		Collections.sort(volumes, new nameComparator());

		// listview
		ListView lv_item_list = (ListView) findViewById(R.id.lv_localeProfiles);
		VolumeItemAdapter adapter = new VolumeItemAdapter(this, android.R.layout.simple_list_item_1, volumes);
		lv_item_list.setAdapter(adapter);	
	}

	/**
	 * Each row is tagged with its profile name, and its click listener writes that name to the
	 * activity's profileName and then finishes the activity.
	 */
	public class VolumeItemAdapter extends ArrayAdapter<VolumesData>
	{
		private ArrayList<VolumesData> volumes;

		public VolumeItemAdapter(Context context, int textViewResourceId, ArrayList<VolumesData> items) 
		{
			super(context, textViewResourceId, items);
			this.volumes = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			// Recycled rows are reused, so every visibility and progress value below is set again
			// for each position.
			if (v == null) 
			{
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.adapter_locale, null);
			}
			final VolumesData volume = volumes.get(position);
			if (volume != null)
			{
				v.setTag(volume.profileName);

				v.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						profileName = v.getTag().toString();
						finish();
					}
				});

				TextView tv_profileName = (TextView) v.findViewById(R.id.tv_profileName_adapter);
				tv_profileName.setText(volume.profileName);

				ProgressBar pb_system = (ProgressBar) v.findViewById(R.id.pb1);
				ProgressBar pb_ringer = (ProgressBar) v.findViewById(R.id.pb2);
				ProgressBar pb_notification = (ProgressBar) v.findViewById(R.id.pb3);
				ProgressBar pb_media = (ProgressBar) v.findViewById(R.id.pb4);
				ProgressBar pb_alarm = (ProgressBar) v.findViewById(R.id.pb5);
				ProgressBar pb_incall = (ProgressBar) v.findViewById(R.id.pb6);
				ProgressBar pb_speaker = (ProgressBar) v.findViewById(R.id.pb7);

				pb_system.setMax(system_volume_MAX);
				// Volume levels are stored as strings. A value that is not numeric makes
				// Integer.parseInt throw while the row is drawn.
				pb_system.setProgress(Integer.parseInt(volume.system));
				pb_ringer.setMax(ringer_volume_MAX);
				pb_ringer.setProgress(Integer.parseInt(volume.ringer));
				pb_notification.setMax(notification_volume_MAX);
				pb_notification.setProgress(Integer.parseInt(volume.notif));
				pb_media.setMax(media_volume_MAX);
				pb_media.setProgress(Integer.parseInt(volume.media));
				pb_alarm.setMax(alarm_volume_MAX);
				pb_alarm.setProgress(Integer.parseInt(volume.alarm));
				pb_incall.setMax(incall_volume_MAX);
				pb_incall.setProgress(Integer.parseInt(volume.incall));
				// The speaker bar has no maximum of its own and is scaled by the in-call maximum.
				pb_speaker.setMax(incall_volume_MAX); // use this from the incall
				pb_speaker.setProgress(Integer.parseInt(volume.speaker));
				
				// On ICS and later, the system bar shows only when "useCustomKernelSystem" is set.
				// The ringer bar shows the normal ringer value when _custom_kernel_onoff is true.
				// Otherwise it shows customRinger if CustomHelper reports the custom option, and
				// hides when neither applies.
				if (Util.getSDKVersion() >= Util.ICS)
				{
					boolean useCustom = getSharedPreferences("key", MODE_PRIVATE).getBoolean("useCustomKernelSystem", false);

					if (useCustom)
					{
						pb_system.setVisibility(View.VISIBLE);
					}
					else
					{
						pb_system.setVisibility(View.GONE);
					}
					
					if(_custom_kernel_onoff)
					{
						pb_ringer.setVisibility(View.VISIBLE);
						pb_ringer.setProgress(Integer.parseInt(volume.ringer));
					}		
					else
					{
						if(CustomHelper.LoadCustomCBPreferences(getApplicationContext()))
						{
							pb_ringer.setVisibility(View.VISIBLE);
							pb_ringer.setProgress(Integer.parseInt(volume.customRinger));
						}
						else
						{
							pb_ringer.setVisibility(View.GONE);
						}
					}
				}
				
				// Without phone abilities, both the in-call bar and the speaker bar are hidden
				// whatever the speakerphone preference says.
				if (VolumeManager.DoPhoneAbilitiesExist(getApplicationContext()))
				{
					pb_incall.setVisibility(View.VISIBLE);
					if (useSpeakerphone == 0)
					{
						pb_speaker.setVisibility(View.GONE);
					}
					else
					{
						pb_speaker.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					pb_incall.setVisibility(View.GONE);
					pb_speaker.setVisibility(View.GONE);
				}
			}

			return v;
		}
	}

	/**
	 * Compares names without regard to case, so "alarm" sorts before "Bed".
	 */
	public class nameComparator implements Comparator<VolumesData>
	{
		public int compare(VolumesData obj1, VolumesData obj2)
		{
			return obj1.profileName.compareToIgnoreCase(obj2.profileName);
		}
	}
}
