/*
 * Shows a popup menu and returns the picked entry to the caller as a "choice" extra with result
 * code Util.BUBBLE_ID, then closes. The location, wifi, NFC and charging plugin rows each have a
 * remove button. Their tap counts persist in the "key" preferences, and LoadPreferences must run
 * before setupPlugins reads them. setupPlugins runs in onCreate and again on each onResume. It
 * sets row visibility from the installed plugin packages, the per-row counts, the caller's
 * "editing" extra and the SDK level.
 */
package com.fenlatec.rice.volume.master.lite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class Bubble extends Activity {
	
	RelativeLayout rl_menu;
	LinearLayout ll_location;
	LinearLayout ll_wifi;
	LinearLayout ll_nfc;
	LinearLayout ll_charging;
	Button btn_exceptions;
	Button btn_vibrate;
	Button btn_ringtone;
	Button btn_remove_location;
	Button btn_remove_wifi;
	Button btn_remove_nfc;
	Button btn_remove_charging;
	
	/**
	 * Per-row dismiss counters loaded from preferences; a row is hidden once its count exceeds 1.
	 */
	int removeLocationButton = 0;
	int removeWifiButton = 0;
	int removeNFCButton = 0;
	int removeChargingButton = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bubble_menu_layout);
		rl_menu = (RelativeLayout) findViewById(R.id.rl_menu);
		ll_location = (LinearLayout) findViewById(R.id.ll_location);
		ll_wifi = (LinearLayout) findViewById(R.id.ll_wifi);
		ll_nfc = (LinearLayout) findViewById(R.id.ll_nfc);
		ll_charging = (LinearLayout) findViewById(R.id.ll_charging);
		btn_exceptions = (Button) findViewById(R.id.btn_exceptions);
		btn_vibrate = (Button) findViewById(R.id.btn_vibrate);
		btn_ringtone = (Button) findViewById(R.id.btn_ringtone);
		btn_remove_location = (Button) findViewById(R.id.btn_remove_location);
		btn_remove_wifi = (Button) findViewById(R.id.btn_remove_wifi);
		btn_remove_nfc = (Button) findViewById(R.id.btn_remove_nfc);
		btn_remove_charging = (Button) findViewById(R.id.btn_remove_charging);

		btn_exceptions.setOnClickListener(btnListener);
		btn_vibrate.setOnClickListener(btnListener);
		btn_ringtone.setOnClickListener(btnListener);
		ll_location.setOnClickListener(btnListener);
		ll_wifi.setOnClickListener(btnListener);
		ll_nfc.setOnClickListener(btnListener);
		ll_charging.setOnClickListener(btnListener);
		
		LoadPreferences();

		rl_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Tapping the background returns choice -1, so the caller can tell a dismissal
				// from a real pick.
				data.putExtra("choice", -1);
				setResult(Util.BUBBLE_ID, data);
				finish();
			}
		});
		
		btn_remove_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count persists across launches. The first tap saves 1 and keeps the row; the
				// second saves 2 and hides it.
				removeLocationButton++;
				Util.SavePreference(getApplicationContext(), "removeLocationButton", removeLocationButton);
				if (removeLocationButton > 1)
					ll_location.setVisibility(View.GONE);
			}
		});
		btn_remove_wifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeWifiButton++;
				Util.SavePreference(getApplicationContext(), "removeWifiButton", removeWifiButton);
				if (removeWifiButton > 1)
					ll_wifi.setVisibility(View.GONE);
			}
		});
		btn_remove_nfc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeNFCButton++;
				Util.SavePreference(getApplicationContext(), "removeNFCButton", removeNFCButton);
				if (removeNFCButton > 1)
					ll_nfc.setVisibility(View.GONE);
			}
		});
		btn_remove_charging.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeChargingButton++;
				Util.SavePreference(getApplicationContext(), "removeChargingButton", removeChargingButton);
				if (removeChargingButton > 1)
					ll_charging.setVisibility(View.GONE);
			}
		});


		// Hides exceptions when phone abilities are missing or the main activity is editing.
		// isEditing, which runs later, shows it again only where phone abilities exist.
		if (!VolumeManager.DoPhoneAbilitiesExist(getApplicationContext()) || VolumeMasterActivity._isEditing)
			btn_exceptions.setVisibility(View.GONE);
		
		setupPlugins();
	}
	
	private View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The choice number comes from the tapped view's tag, which must parse as an integer
			// or parseInt throws.
			int tag = Integer.parseInt(v.getTag().toString());
			Intent data = new Intent();
			data.putExtra("choice", tag);
			
			// Tags 1 through 9 all return the tag and close; any other tag sets no result and
			// leaves the menu open.
			switch (tag) {
				case 1:
					setResult(Util.BUBBLE_ID, data);
					finish();
					break;
	
				case 2:
					setResult(Util.BUBBLE_ID, data);
					finish();
					break;
	
				case 3:
					setResult(Util.BUBBLE_ID, data);
					finish();
					break;
	
				case 4:
					setResult(Util.BUBBLE_ID, data);
					finish();
					break;
	
				case 5:
					setResult(Util.BUBBLE_ID, data);
					finish();
					break;
					
				case 6:
					setResult(Util.BUBBLE_ID, data);
					finish();
					break;
					
				case 7:
					setResult(Util.BUBBLE_ID, data);
					finish();
					break;
					
				case 8:
					setResult(Util.BUBBLE_ID, data);
					finish();
					break;
					
				case 9:
					setResult(Util.BUBBLE_ID, data);
					finish();
					break;
			}
		}
	};
	
	/**
	 * An "editing" extra hides exceptions and all plugin rows. Extras without it make exceptions
	 * visible on a device with phone abilities.
	 */
	private void isEditing() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			boolean editing = extras.getBoolean("editing");
			if (editing) {
		    	btn_exceptions.setVisibility(View.GONE);
				ll_charging.setVisibility(View.GONE);
		    	ll_location.setVisibility(View.GONE);
		    	ll_nfc.setVisibility(View.GONE);
		    	ll_wifi.setVisibility(View.GONE);
			}
			else if (VolumeManager.DoPhoneAbilitiesExist(getApplicationContext()))
				btn_exceptions.setVisibility(View.VISIBLE);
		}
	}
	
	private void setupPlugins() {
		// An installed plugin resets its saved counter to 0, forces its row visible and hides its
		// remove button, since there is nothing to dismiss.
		if (Util.isPackageInstalled(this, ContextExit.LOCATION_PLUGIN_PACKAGE_NAME)) {
			Util.SavePreference(getApplicationContext(), "removeLocationButton", 0);
			ll_location.setVisibility(View.VISIBLE);
			btn_remove_location.setVisibility(View.GONE);
		} else {
			// Without the plugin, the row is shown unless its saved count is above 1.
			ll_location.setVisibility(View.VISIBLE);
			if (removeLocationButton > 1)
				ll_location.setVisibility(View.GONE);
		}
		if (Util.isPackageInstalled(this, ContextExit.WIFI_PLUGIN_PACKAGE_NAME)) {
			Util.SavePreference(getApplicationContext(), "removeWifiButton", 0);
			ll_wifi.setVisibility(View.VISIBLE);
			btn_remove_wifi.setVisibility(View.GONE);
		} else {
			ll_wifi.setVisibility(View.VISIBLE);
			if (removeWifiButton > 1)
				ll_wifi.setVisibility(View.GONE);
		}
		if (Util.isPackageInstalled(this, ContextExit.CHARGING_PLUGIN_PACKAGE_NAME)) {
			Util.SavePreference(getApplicationContext(), "removeChargingButton", 0);
			ll_charging.setVisibility(View.VISIBLE);
			btn_remove_charging.setVisibility(View.GONE);
		} else {
			ll_charging.setVisibility(View.VISIBLE);
			if (removeChargingButton > 1)
				ll_charging.setVisibility(View.GONE);
		}
		if (Util.isPackageInstalled(this, ContextExit.NFC_PLUGIN_PACKAGE_NAME)) {
			Util.SavePreference(getApplicationContext(), "removeNFCButton", 0);
			ll_nfc.setVisibility(View.VISIBLE);
			btn_remove_nfc.setVisibility(View.GONE);
		}
		else {
			ll_nfc.setVisibility(View.VISIBLE);
			if (removeNFCButton > 1)
				ll_nfc.setVisibility(View.GONE);
		}
		// Runs after the plugin checks, so an "editing" extra hides rows those checks just made
		// visible.
		isEditing();
		// Below ICS_MR1 no plugin rows are offered, overriding both the plugin and the editing
		// results.
		if (Util.getSDKVersion() < Util.ICS_MR1) {
			ll_location.setVisibility(View.GONE);
			ll_wifi.setVisibility(View.GONE);
			ll_nfc.setVisibility(View.GONE);
			ll_charging.setVisibility(View.GONE);
		}
		
		// Runs last, so the NFC row stays hidden whatever the earlier checks decided.
		ll_nfc.setVisibility(View.GONE);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-running on resume reflects plugins installed or removed while the activity was
		// paused.
		setupPlugins();
	}
	
	
	private void LoadPreferences() {
		SharedPreferences sp = getSharedPreferences("key", android.content.Context.MODE_PRIVATE);
		// Missing keys default to 0, so a fresh install starts with no dismissed rows.
		removeLocationButton = sp.getInt("removeLocationButton", 0);
		removeWifiButton = sp.getInt("removeWifiButton", 0);
		removeNFCButton = sp.getInt("removeNFCButton", 0);
		removeChargingButton = sp.getInt("removeChargingButton", 0);
	}

}
