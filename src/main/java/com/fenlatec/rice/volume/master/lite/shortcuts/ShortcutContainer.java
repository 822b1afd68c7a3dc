/*
 * Lets the user pick one of fourteen image buttons and answers a launcher's create-shortcut
 * request with the matching shortcut. onCreate builds the chooser only when the launching intent
 * carries ACTION_CREATE_SHORTCUT, and every button is routed by its tag through one shared
 * listener. Many buttons call setupLocalShortcut at once, which sets the result and finishes.
 * Buttons 5 and 8 instead open a picker for result, and onActivityResult turns the picker's answer
 * into a profile or quick-schedule shortcut. Group 2 features are checked first by
 * isGroupTwoPurchased, which opens a purchase dialog and blocks the shortcut while the group is
 * locked.
 */
package com.fenlatec.rice.volume.master.lite.shortcuts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.fenlatec.rice.volume.master.lite.ContextExit;
import com.fenlatec.rice.volume.master.lite.FeatureLock;
import com.fenlatec.rice.volume.master.lite.LoadProfileFromOther;
import com.fenlatec.rice.volume.master.lite.PurchaseDialog;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.RingerMode;
import com.fenlatec.rice.volume.master.lite.RingtoneChooser;
import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VibrateSettings;
import com.fenlatec.rice.volume.master.lite.VolumeMasterActivity;
import com.fenlatec.rice.volume.master.lite.exceptions.Exceptions;
import com.fenlatec.rice.volume.master.lite.quick.QuickSchedule;
import com.fenlatec.rice.volume.master.lite.schedules.Schedules;
import com.fenlatec.rice.volume.master.lite.vibrate.VibrateCustom;

public class ShortcutContainer extends SherlockActivity {
	public static final String ACTION_SCHEDULES = "actionSchedules";
	public static final String ACTION_QUICK = "actionQuick";
	/**
	 * Request codes for the two pickers started for result; onActivityResult tells their answers
	 * apart by these values.
	 */
	private static int QUICK_ONE = 321321;
	private static int PROFILE_OTHER = 541;
	
	/**
	 * Set only when the create-shortcut layout is inflated, so it stays null for any other launch,
	 * which the version check at the end of onCreate allows for.
	 */
	LinearLayout plugin_container;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String action = intent.getAction();
		
		// Any other action, or none, skips the layout, so no buttons exist and no result is ever
		// set.
		if (action != null) {
			if (action.equals(Intent.ACTION_CREATE_SHORTCUT)) {
				setContentView(R.layout.shortcut_container_layout);
				
				plugin_container = (LinearLayout) findViewById(R.id.plugin_container);
				
				imageButton1 = (ImageButton) findViewById(R.id.imageButton1);
				imageButton2 = (ImageButton) findViewById(R.id.imageButton2);
				imageButton3 = (ImageButton) findViewById(R.id.imageButton3);
				imageButton4 = (ImageButton) findViewById(R.id.imageButton4);
				imageButton5 = (ImageButton) findViewById(R.id.imageButton5);
				imageButton6 = (ImageButton) findViewById(R.id.imageButton6);
				imageButton7 = (ImageButton) findViewById(R.id.imageButton7);
				imageButton8 = (ImageButton) findViewById(R.id.imageButton8);
				imageButton9 = (ImageButton) findViewById(R.id.imageButton9);
				imageButton10 = (ImageButton) findViewById(R.id.imageButton10);
				imageButton11 = (ImageButton) findViewById(R.id.imageButton11);
				imageButton12 = (ImageButton) findViewById(R.id.imageButton12);
				imageButton13 = (ImageButton) findViewById(R.id.imageButton13);
				imageButton14 = (ImageButton) findViewById(R.id.imageButton14);
				
				
				imageButton1.setOnClickListener(btnListener);
				imageButton2.setOnClickListener(btnListener);
				imageButton3.setOnClickListener(btnListener);
				imageButton4.setOnClickListener(btnListener);
				imageButton5.setOnClickListener(btnListener);
				imageButton6.setOnClickListener(btnListener);
				imageButton7.setOnClickListener(btnListener);
				imageButton8.setOnClickListener(btnListener);
				imageButton9.setOnClickListener(btnListener);
				imageButton10.setOnClickListener(btnListener);
				imageButton11.setOnClickListener(btnListener);
				imageButton12.setOnClickListener(btnListener);
				imageButton13.setOnClickListener(btnListener);
				imageButton14.setOnClickListener(btnListener);
			}
		}
		
		// Below ICS_MR1 the plugin container is hidden; the null check covers launches that never
		// inflated the layout.
		if (Util.getSDKVersion() < Util.ICS_MR1 && plugin_container != null)
			plugin_container.setVisibility(View.GONE);
	}
	
	private View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// the button's tag selects which shortcut to create
			final int  btnId  = Integer.parseInt(v.getTag().toString());
			
	  	  	// Tags must parse as integers, or parseInt throws NumberFormatException; a number
	  	  	// outside 1 to 14 matches no case and the chooser stays open.
	  	  	switch (btnId) {
	  	  	case 1:
	  	  		Intent masterIntent = new Intent(getApplicationContext(), VolumeMasterActivity.class);
	  	  		
	  			setupLocalShortcut(getString(R.string.app_name), masterIntent );
	  	  		break;
	  	  		
	  	  	case 2:
	  	  		
	  			// With the plugin installed, the shortcut names its MainActivity by explicit
	  			// package and class; otherwise ContextExit is called, no result is set, and this
	  			// chooser stays open.
	  			if (Util.isPackageInstalled(getApplicationContext(), "com.example.dev.charging.plugin")) {
	  				Intent chargingIntent = new Intent();
	  				chargingIntent.setClassName("com.example.dev.charging.plugin", "com.example.dev.charging.plugin.MainActivity");
	  				setupLocalShortcut(getString(R.string.plugin_charging), chargingIntent);
	  	  		}
	  			else {
	  				ContextExit.goChargingPlugin(getApplicationContext());
	  			}
	  			
	  	  		break;
	  	  		
	  	  	case 3:
	  	  		Intent exceptionsIntent = new Intent(getApplicationContext(), Exceptions.class);
	  	  		Util.log("exceptions class name: " + Exceptions.class.getName());
	  	  		setupLocalShortcut(getString(R.string.common_exceptions), exceptionsIntent);
	  	  		
	  	  		break;
	  	  		
			case 4:
				// Same installed-or-not split as case 2, here for the location plugin.
				if (Util.isPackageInstalled(getApplicationContext(), "com.example.dev.location.plugin")) {
					Intent locationIntent = new Intent();
					locationIntent.setClassName("com.example.dev.location.plugin", "com.example.dev.location.plugin.MainActivity");
					setupLocalShortcut(getString(R.string.plugin_location), locationIntent);
		  		}
				else {
					ContextExit.goLocationPlugin(getApplicationContext());
				}

			break;
			
			case 5:
				// Opens the profile picker for result; its RESULT_OK answer returns under
				// PROFILE_OTHER and becomes a shortcut for that single profile. When group 2 is
				// locked, the purchase dialog has already been shown and nothing else happens.
				if (isGroupTwoPurchased()) {
					Intent i = new Intent(getApplicationContext(), LoadProfileFromOther.class);
					startActivityForResult(i, PROFILE_OTHER);
				}
			break;
			
			case 6:
				if (isGroupTwoPurchased()) {
					Intent profileNoAppIntent = new Intent(getApplicationContext(), LoadProfileFromOther.class);
					// Unlike case 5, this shortcut opens the profile screen itself, and this extra
					// marks such launches for LoadProfileFromOther.
					profileNoAppIntent.putExtra("callingFromWidget", "widget");
					setupLocalShortcut(getString(R.string.common_profiles), profileNoAppIntent );
				}
			break;
			
			case 7:
				Intent myQuickIntent = new Intent(getApplicationContext(), QuickSchedule.class);
				setupLocalShortcut(getString(R.string.common_quick), myQuickIntent);
			break;

			case 8:
				
				Intent i = new Intent(getApplicationContext(), QuickSchedule.class);
				// QuickSchedule gets this extra, and its RESULT_OK answer under QUICK_ONE becomes
				// a one-tap quick shortcut in onActivityResult.
				i.putExtra("fromQuickWidget", "yep");
				startActivityForResult(i, QUICK_ONE);
				
			break;
			
			case 9:
				Intent ringerIntent = new Intent(getApplicationContext(), RingerMode.class);
				setupLocalShortcut(getString(R.string.common_ringer_mode), ringerIntent);
			break;
			
			case 10:
				Intent ringtoneIntent = new Intent(getApplicationContext(), RingtoneChooser.class);
				setupLocalShortcut(getString(R.string.common_ringtone), ringtoneIntent);
			break;
			
			case 11:
				Intent schedulesIntent = new Intent(getApplicationContext(), Schedules.class);	
	  			setupLocalShortcut(getString(R.string.common_schedules), schedulesIntent);
			break;
			
			case 12:
				
				if (isGroupTwoPurchased()) {
					// The shortcut targets the startup activity, which only starts
					// TotalSilenceIntentService and finishes.
					Intent totalSilenceIntent = new Intent(getApplicationContext(), TotalSilenceStartupActivity.class);	
		  			setupLocalShortcut(getString(R.string.common_total_silence), totalSilenceIntent);
				}
			break;
				
			case 13:
				
				// Both branches use the same label; only the target screen depends on the SDK
				// level.
				if (Util.getSDKVersion() >= Util.ICS) {
				  	Intent vibrateCustomIntent = new Intent(getApplicationContext(), VibrateCustom.class);	
				  	setupLocalShortcut(getString(R.string.common_vibrate), vibrateCustomIntent);
				}
				else {
					Intent vibrateSettingsIntent = new Intent(getApplicationContext(), VibrateSettings.class);	
					setupLocalShortcut(getString(R.string.common_vibrate), vibrateSettingsIntent);
				}
			break;
			
			case 14:
				// Same installed-or-not split as case 2, here for the wifi plugin.
				if (Util.isPackageInstalled(getApplicationContext(), "com.example.dev.wifi.plugin")) {
					Intent wifiIntent = new Intent();
					wifiIntent.setClassName("com.example.dev.wifi.plugin", "com.example.dev.wifi.plugin.MainActivity");
					setupLocalShortcut(getString(R.string.plugin_wifi), wifiIntent);
		  		}
				else {
					ContextExit.goWifiPlugin(getApplicationContext());
				}
			break;
	  		}
		}
	};
	
	/**
	 * Packs the launcher intent, label and shared icon into the create-shortcut result, returns
	 * RESULT_OK to the caller and finishes, so every shortcut made through it ends the chooser.
	 */
	private void setupLocalShortcut(String name, Intent launcher) {
		Intent.ShortcutIconResource icon = 
				Intent.ShortcutIconResource.fromContext(
						this, R.drawable.audio_shortcut);

		Intent shortcutIntent = new Intent();
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcher);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// Of the three builders, only this one also sets the install-shortcut action on its
		// result.
		shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		setResult(RESULT_OK, shortcutIntent);
		finish();
	}
	
	/**
	 * Builds a shortcut that starts QuickOneStartupActivity with the quick schedule's id, profiles
	 * and time as string extras. Its label is the padded time: hour "9" and minute "0" give
	 * "09:00".
	 */
	private void setupQuickOneShortcut(String ID, String startProfile, String endProfile, String hour, String min) {
		Intent.ShortcutIconResource icon = 
				Intent.ShortcutIconResource.fromContext(
						this, R.drawable.audio_shortcut);

		Intent shortcutIntent = new Intent( this, QuickOneStartupActivity.class);
		
		shortcutIntent.putExtra("id", ID);
		shortcutIntent.putExtra("startProfile", startProfile);
		shortcutIntent.putExtra("endProfile", endProfile);
		shortcutIntent.putExtra("hour", hour);
		shortcutIntent.putExtra("minute", min);
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, timeAsString(hour, min));
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Builds a shortcut that starts ProfileShortcutStartupActivity with the chosen profile name,
	 * which also serves as the label.
	 */
	private void setupProfileShortcut(String startProfile) {
		Intent.ShortcutIconResource icon = 
				Intent.ShortcutIconResource.fromContext(
						this, R.drawable.audio_shortcut);

		Intent shortcutIntent = new Intent( this, ProfileShortcutStartupActivity.class);
		
		shortcutIntent.putExtra("profileName", startProfile);
		
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, startProfile);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK answers act; a cancelled picker leaves this chooser open with no result
		// set. Every extra is read as a string, which is also how the shortcut builders store it.
		if (requestCode == QUICK_ONE && resultCode == RESULT_OK) {
			String id = data.getStringExtra("id");
			String startProfile = data.getStringExtra("startProfile");
			String endProfile = data.getStringExtra("endProfile");
			String hour = data.getStringExtra("hour");
			String minute = data.getStringExtra("minute");
			
			
			setupQuickOneShortcut(id, startProfile, endProfile, hour, minute);
		}
		else if (requestCode == PROFILE_OTHER && resultCode == RESULT_OK) {
			String profile = data.getStringExtra("profile");
			setupProfileShortcut(profile);
		}
	}
	
	/**
	 * Builds the label with zero padding. Hour "7" and minute "5" give "07:05"; minute "30" gives
	 * "07:30"; hour "12" stays "12". Minute must not be null.
	 */
	private String timeAsString(String hour, String minute) {
		String time = "";
		if (hour.length() == 1) {
			hour = "0" + hour;
		}
		if (minute.length() > 1) {
			time = hour + ":" + minute;
		}
		else {
			time = hour + ":0" + minute;
		}
		
		return time;
	}
	
	/**
	 * Returns true when group 2 is unlocked. Otherwise it opens PurchaseDialog for that group and
	 * returns false, so callers skip the shortcut and the chooser stays open.
	 */
	private boolean isGroupTwoPurchased() {
		boolean result = true;
		if (! FeatureLock.isGroupUnlocked(getApplicationContext(), FeatureLock.GROUP_2)) {
			result = false;
			
			Intent intent = new Intent(getApplicationContext(), PurchaseDialog.class);
			intent.putExtra("group", FeatureLock.GROUP_2);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		return result;
	}
	
	/**
	 * Bound only on the create-shortcut path; all fourteen share btnListener, which tells them
	 * apart by tag rather than by field.
	 */
	ImageButton imageButton1;
	ImageButton imageButton2;
	ImageButton imageButton3;
	ImageButton imageButton4;
	ImageButton imageButton5;
	ImageButton imageButton6;
	ImageButton imageButton7;
	ImageButton imageButton8;
	ImageButton imageButton9;
	ImageButton imageButton10;
	ImageButton imageButton11;
	ImageButton imageButton12;
	ImageButton imageButton13;
	ImageButton imageButton14;
}
