/*
 * Shows a screen of two radio groups that read and set the ringer and notification vibrate
 * settings through AudioManager, and it stays open only on API levels below ICS. onCreate finds
 * the views and attaches the listeners, then getVibrateSettings checks the buttons that match the
 * current settings. Each change writes the new setting and asks UpdateWidgets to refresh. Tapping
 * the outer layout or pressing back closes the screen.
 */
package com.fenlatec.rice.volume.master.lite;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenlatec.rice.volume.master.lite.widget.UpdateWidgets;

public class VibrateSettings extends Activity {
	LinearLayout vibe_layout;
	RadioGroup rg_ringer, rg_notification;
	RadioButton ringer_always, ringer_never, ringer_silent;
	RadioButton notif_always, notif_never, notif_silent;
	AudioManager am;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vibrate_settings_layout);

		vibe_layout = (LinearLayout) findViewById(R.id.vibe_layout);
		rg_ringer = (RadioGroup) findViewById(R.id.rg_ringer);
		rg_notification = (RadioGroup) findViewById(R.id.rg_notification);

		ringer_always = (RadioButton) findViewById(R.id.ringer_always);
		ringer_never = (RadioButton) findViewById(R.id.ringer_never);
		ringer_silent = (RadioButton) findViewById(R.id.ringer_silent);

		notif_always = (RadioButton) findViewById(R.id.notif_always);
		notif_never = (RadioButton) findViewById(R.id.notif_never);
		notif_silent = (RadioButton) findViewById(R.id.notif_silent);

		// finish() only schedules the close; the rest of onCreate still runs before the activity
		// goes away.
		if (Util.getSDKVersion() >= Util.ICS) {
			finish();
		}

		am = (AudioManager) getSystemService(AUDIO_SERVICE);

		vibe_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Each radio button's tag must parse as an int. 1, 2 and 3 map to on, off and
		// only-when-silent, a non-numeric tag throws NumberFormatException, and any other number
		// changes nothing but still refreshes the widgets.
		rg_ringer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb = (RadioButton) findViewById(checkedId);
				int TAG = Integer.parseInt(rb.getTag().toString());
				switch (TAG) {
				case 1:
					am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
					break;
				case 2:
					am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
					break;
				case 3:
					am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ONLY_SILENT);
					break;
				}
				UpdateWidgets.getInstance(getApplicationContext()).forceUpdate();
			}
		});

		// Same tag mapping as the ringer group, applied to the notification vibrate type.
		rg_notification.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb = (RadioButton) findViewById(checkedId);
				int TAG = Integer.parseInt(rb.getTag().toString());
				switch (TAG) {
				case 1:
					am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
					break;
				case 2:
					am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
					break;
				case 3:
					am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
							AudioManager.VIBRATE_SETTING_ONLY_SILENT);
					break;
				}
				UpdateWidgets.getInstance(getApplicationContext()).forceUpdate();
			}
		});
		// Runs after the listeners are attached, so each setChecked call inside it fires them,
		// writes the current setting back and triggers a widget update.
		getVibrateSettings();
	}

	@SuppressWarnings("deprecation")
	public void getVibrateSettings() {
		int vibrateRinger = am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);

		if (vibrateRinger == AudioManager.VIBRATE_SETTING_ON) {
			ringer_always.setChecked(true);
		} else if (vibrateRinger == AudioManager.VIBRATE_SETTING_OFF) {
			ringer_never.setChecked(true);
		} else if (vibrateRinger == AudioManager.VIBRATE_SETTING_ONLY_SILENT) {
			ringer_silent.setChecked(true);
		}

		int vibrateNotification = am.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION);

		if (vibrateNotification == AudioManager.VIBRATE_SETTING_ON) {
			notif_always.setChecked(true);
		} else if (vibrateNotification == AudioManager.VIBRATE_SETTING_OFF) {
			notif_never.setChecked(true);
		} else if (vibrateNotification == AudioManager.VIBRATE_SETTING_ONLY_SILENT) {
			notif_silent.setChecked(true);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
