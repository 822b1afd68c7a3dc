/*
 * Runs the app's settings screen: feature on/off toggles, widget color choosers with a live
 * preview, headset and car dock profile pickers, and database backup and restore. onCreate binds
 * the views and loads stored values from the "key" and "notifications_key" preference files into
 * fields. LoadState then copies those fields into the views, and only after that are the listeners
 * attached. Each listener reads an integer from the tag of the view it fires for, saves the change
 * through Util, and often forces a widget refresh. The fields color_changed_tag and
 * selected_profile_button record which button opened a color dialog or the profile picker, so the
 * later callback knows where the result belongs. Group 2 features are checked through
 * isGroup2Purchased, which opens the purchase screen when they are locked.
 */
package com.fenlatec.rice.volume.master.lite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenlatec.rice.volume.master.lite.backup.Backup;
import com.fenlatec.rice.volume.master.lite.colorpicker.ColorSelectorDialog;
import com.fenlatec.rice.volume.master.lite.notifications.NotificationProfileSetup;
import com.fenlatec.rice.volume.master.lite.notifications.NotificationProfiles;
import com.fenlatec.rice.volume.master.lite.notifications.NotificationShortcuts;
import com.fenlatec.rice.volume.master.lite.schedules.RestorePendingIntents;
import com.fenlatec.rice.volume.master.lite.widget.UpdateWidgets;

/**
 * Extends SherlockActivity, so the options menu methods below use the ActionBarSherlock Menu and
 * MenuItem types.
 */
public class SettingsActivity extends SherlockActivity {

	ToggleButton tb_useCarmode;
	ToggleButton tb_useHeadset;
	ToggleButton tb_useNotifications;
	ToggleButton tb_useSpeakerphone;
	ToggleButton tb_useCustomRinger;
	ToggleButton tb_skipCustomRinger;
	ToggleButton tb_useNotificationProfiles;
	ToggleButton tb_useNotificationShortcuts;

	Button btn_widget_foreground;
	Button btn_widget_background;
	Button btn_widget_background_color;
	Button btn_widget_text;
	Button btn_widget_divider;
	Button btn_headset_profile;
	Button btn_car_profile;
	Button btn_backup;
	Button btn_restore;

	ProgressBar pb_back1, pb_back2, pb_back3, pb_back4;
	ProgressBar pb_fore1, pb_fore2, pb_fore3, pb_fore4;

	LinearLayout custom_ringer_container;
	LinearLayout speakerphone_container;
	LinearLayout notification_shortcuts_container;
	LinearLayout notification_profiles_container;
	LinearLayout notification_profiles_edit;
	LinearLayout ll_widget_update;

	Vibrator vib;

	VolumeManager vm;
	Context context;

	int color_key_fore;
	int color_key_back;
	int color_key_profile;
	int color_key_divider;
	int color_key_background_color;

	/**
	 * Color slot that the open ColorSelectorDialog edits: 1 foreground, 2 background, 3 profile
	 * text, 4 divider, 14 full background. colorListener sets it before showing the dialog, and
	 * each pick resets it to 0, so a pick with no slot set matches no case.
	 */
	int color_changed_tag = 0;
	/**
	 * Tag of the profile button that opened the picker, 1 for headset and 2 for car dock.
	 * onActivityResult reads it to choose which button and which preference key receive the
	 * result.
	 */
	int selected_profile_button = 1;
	
	// actual storage
	int useSound = 0;
	boolean timeFormat = false;
	int useSpeakerphone = 0;
	boolean useCustomRinger = true;
	int useNotifications = 0;
	int useHeadset = 0;
	boolean useCarMode = false;
	/**
	 * An empty string means no profile is chosen, and LoadState then shows the generic profile
	 * label.
	 */
	String headsetProfile = "";
	String carModeProfile = "";
	boolean _skipCustomRinger = false;
	boolean _notificationShortcut = false;
	boolean _notificationProfile = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity_layout);

		// The application context is kept here and passed to every Util save below.
		context = getApplicationContext();
		vm = new VolumeManager(getApplicationContext());

		vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		tb_useSpeakerphone = (ToggleButton) findViewById(R.id.tb_useSpeakerphone);
		tb_useNotifications = (ToggleButton) findViewById(R.id.tb_useNotifications);
		tb_useHeadset = (ToggleButton) findViewById(R.id.tb_useHeadset);
		tb_useCarmode = (ToggleButton) findViewById(R.id.tb_useCarmode);
		tb_useCustomRinger = (ToggleButton) findViewById(R.id.tb_useCustomRinger);
		tb_skipCustomRinger = (ToggleButton) findViewById(R.id.tb_skipCustomRinger);
		tb_useNotificationProfiles = (ToggleButton) findViewById(R.id.tb_useNotificationProfiles);
		tb_useNotificationShortcuts = (ToggleButton) findViewById(R.id.tb_useNotificationShortcuts);

		btn_widget_foreground = (Button) findViewById(R.id.btn_widget_foreground);
		btn_widget_background = (Button) findViewById(R.id.btn_widget_background);
		btn_widget_background_color = (Button) findViewById(R.id.btn_widget_background_color);
		btn_widget_text = (Button) findViewById(R.id.btn_widget_text);
		btn_widget_divider = (Button) findViewById(R.id.btn_widget_divider);

		btn_headset_profile = (Button) findViewById(R.id.btn_headset_profile);
		btn_car_profile = (Button) findViewById(R.id.btn_car_profile);
		btn_backup = (Button) findViewById(R.id.btn_backup);
		btn_restore = (Button) findViewById(R.id.btn_restore);

		ll_widget_update = (LinearLayout) findViewById(R.id.ll_widget_update);

		custom_ringer_container = (LinearLayout) findViewById(R.id.custom_ringer_container);
		speakerphone_container = (LinearLayout) findViewById(R.id.speakerphone_container);
		notification_profiles_edit = (LinearLayout) findViewById(R.id.notification_profiles_edit);
		notification_shortcuts_container = (LinearLayout) findViewById(R.id.notification_shortcuts_container);
		notification_profiles_container = (LinearLayout) findViewById(R.id.notification_profiles_container);

		// The notification shortcut and profile rows are shown only from Util.JB upward; below
		// that they are GONE, so the toggles tagged 21 and 22 cannot be reached.
		if (Util.getSDKVersion() < Util.JB) {
			notification_shortcuts_container.setVisibility(View.GONE);
			notification_profiles_container.setVisibility(View.GONE);
		} else {
			notification_shortcuts_container.setVisibility(View.VISIBLE);
			notification_profiles_container.setVisibility(View.VISIBLE);
		}

		// Order matters: LoadPreferences fills the fields, LoadState pushes them into the views,
		// and TabletSetup then hides the phone-only rows that hideCustomRinger may have made
		// visible.
		LoadPreferences();
		LoadState();
		TabletSetup();

		btn_widget_foreground.setOnClickListener(colorListener);
		btn_widget_background.setOnClickListener(colorListener);
		btn_widget_background_color.setOnClickListener(colorListener);
		btn_widget_text.setOnClickListener(colorListener);
		btn_widget_divider.setOnClickListener(colorListener);

		btn_headset_profile.setOnClickListener(selectProfileListener);
		btn_car_profile.setOnClickListener(selectProfileListener);

		btn_backup.setOnClickListener(backupRestoreListener);
		btn_restore.setOnClickListener(backupRestoreListener);

		// The checked-change listeners are attached only after LoadState has set every toggle, so
		// restoring saved state does not fire onOffListener and write the same values back.
		tb_useSpeakerphone.setOnCheckedChangeListener(onOffListener);
		tb_useNotifications.setOnCheckedChangeListener(onOffListener);
		tb_useHeadset.setOnCheckedChangeListener(onOffListener);
		tb_useCarmode.setOnCheckedChangeListener(onOffListener);
		tb_useCustomRinger.setOnCheckedChangeListener(onOffListener);
		tb_skipCustomRinger.setOnCheckedChangeListener(onOffListener);
		tb_useNotificationProfiles.setOnCheckedChangeListener(onOffListener);
		tb_useNotificationShortcuts.setOnCheckedChangeListener(onOffListener);

		ll_widget_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateWidgets.getInstance(getApplicationContext()).forceUpdate();
				Toast.makeText(getApplicationContext(), getString(R.string.pref_widget_update), Toast.LENGTH_SHORT).show();
			}
		});

		notification_profiles_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When group 2 is locked, isGroup2Purchased opens the purchase dialog itself and
				// the click does nothing more.
				if (isGroup2Purchased()) {
					Intent intent = new Intent(getApplicationContext(), NotificationProfileSetup.class);
					startActivity(intent);
				}
			}
		});
	}

	private void TabletSetup() {
		// Without phone abilities, both the speakerphone row and the custom ringer row are hidden.
		// With them, only the speakerphone row is shown here and the custom ringer row keeps
		// whatever hideCustomRinger set.
		if (VolumeManager.DoPhoneAbilitiesExist(getApplicationContext())) {
			speakerphone_container.setVisibility(View.VISIBLE);
		} else {
			// no phone abilities: hide the phone-only options
			speakerphone_container.setVisibility(View.GONE);
			custom_ringer_container.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (Util.getSDKVersion() >= Util.ICS) {
			// The cog item with id 1 is added only on ICS and later; onOptionsItemSelected handles
			// that id by running setupVolumes.
			menu.add(Menu.NONE, 1, 1, "").setIcon(R.drawable.ic_cog).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1:
				setupVolumes(getApplicationContext());
				return true;
		}
		// Any other item id is reported as not handled.
		return false;
	}

	/**
	 * Just checks to see which sound types exist
	 */
	private void setupVolumes(Context context) {
		// This local VolumeManager shadows the vm field, and only the context passed in is used.
		VolumeManager vm = new VolumeManager(context);

		vm.DoesSystemVolumeExist(context);
		vm.DoSeperateRingerNotificationsExist(context);

		// hideCustomRinger runs after these checks and re-reads useCustomKernelRinger, so the
		// custom ringer row matches the stored flag.
		hideCustomRinger();
	}

	private void SetHeadset(boolean isChecked) {
		// setup intent to start service
		Intent serviceIntent = new Intent(getApplicationContext(), HeadphoneService.class);
		// Called from LoadState as well as from the headset toggle, so each opening of this screen
		// starts or stops HeadphoneService to match the saved headphone setting.
		if (isChecked) {
			startService(serviceIntent);
		} else {
			stopService(serviceIntent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (resultCode == RESULT_OK) {
				// 1234 is the request code that selectProfileListener passes when it starts
				// LoadProfileFromOther.
				if (requestCode == 1234) {
					// returning from selected profile
					String profile = "";
					// If data is null, profile stays empty and the button falls back to the
					// generic label. If the extra is missing, profile becomes null, the length
					// check throws, and the catch below logs the error.
					if (data != null) {
						profile = data.getStringExtra("profile");
					}

					if (selected_profile_button == 1) {
						if (profile.length() > 0) {
							btn_headset_profile.setText(profile);
						} else {
							btn_headset_profile.setText(getString(R.string.common_profile));
						}

						// An empty profile is saved as is, and LoadState later treats an empty
						// stored value as no profile.
						Util.SavePreference(context, "headphonePluggedProfile", profile);
					}

					if (selected_profile_button == 2) {
						if (profile.length() > 0) {
							btn_car_profile.setText(profile);
						} else {
							btn_car_profile.setText(getString(R.string.common_profile));
						}

						Util.SavePreference(context, "carDockDocked", profile);
					}
				}
			}
		} catch (Exception e) {
			Util.log("error choosing profile: " + e);
		}
	}

	public void LoadPreferences() {
		// Each value falls back to its default when its key is absent. For example,
		// speakerphoneOnOff defaults to 1 so that toggle starts on, while notif_key and headphone
		// default to 0.
		SharedPreferences sp = getSharedPreferences("key", Context.MODE_PRIVATE);

		// flags and vib_onoff are written as 0 on every load, before any of the reads below.
		Util.SavePreference(context, "flags", 0);
		Util.SavePreference(context, "vib_onoff", 0);

		useSpeakerphone = sp.getInt("speakerphoneOnOff", 1);
		useCustomRinger = sp.getBoolean("cbCustomRinger", false);
		useNotifications = sp.getInt("notif_key", 0);
		useHeadset = sp.getInt("headphone", 0);
		useCarMode = sp.getBoolean("carDockKey", false);
		_skipCustomRinger = sp.getBoolean("customRingerSkipVibSilent", false);

		headsetProfile = sp.getString("headphonePluggedProfile", "");
		carModeProfile = sp.getString("carDockDocked", "");

		// Colors are read as ARGB ints. Foreground and profile text default to white; the other
		// three default to resource colors.
		color_key_fore = sp.getInt("colorKey", Color.WHITE);
		color_key_back = sp.getInt("colorKeyBack", getResources().getColor(R.color.widget_default));
		color_key_profile = sp.getInt("colorKeyProfile", Color.WHITE);
		color_key_divider = sp.getInt("colorKeyDivider", getResources().getColor(R.color.widget_default));
		color_key_background_color = sp.getInt("widgetBackgroundColor", getResources().getColor(R.color.actionbar_gray));

		// The notification settings live in the separate "notifications_key" file.
		LoadNotificationPrefs();

		// check to see if custom kernel ringer exists
		hideCustomRinger();
	}

	public void LoadNotificationPrefs() {
		SharedPreferences sp = getSharedPreferences("notifications_key", Context.MODE_PRIVATE);

		_notificationProfile = sp.getBoolean("notificationProfileOnOff", false);
		_notificationShortcut = sp.getBoolean("notificationShortcutOnOff", false);
	}

	private void hideCustomRinger() {
		// check to see if custom kernel ringer exists
		final SharedPreferences sp = getSharedPreferences("key", Context.MODE_PRIVATE);
		final boolean kernelRingerExists = sp.getBoolean("useCustomKernelRinger", false);
		// The custom ringer row is hidden when the kernel ringer flag is set. Otherwise it is made
		// visible only on devices with phone abilities, and without them it is left unchanged.
		if (kernelRingerExists) {
			// kernel ringer exists, hide this option
			custom_ringer_container.setVisibility(View.GONE);
		} else {
			// only show the custom ringer option on devices with phone abilities
			if (VolumeManager.DoPhoneAbilitiesExist(getApplicationContext())) {
				custom_ringer_container.setVisibility(View.VISIBLE);
			}
		}
	}

	public void LoadState() {
		// Settings stored as ints count as on only when the value is exactly 1; any other stored
		// value shows the toggle off.
		if (useSpeakerphone == 1) {
			tb_useSpeakerphone.setChecked(true);
			setCheckBox(tb_useSpeakerphone, true);
		} else {
			tb_useSpeakerphone.setChecked(false);
			setCheckBox(tb_useSpeakerphone, false);
		}

		tb_useCustomRinger.setChecked(useCustomRinger);
		setCheckBox(tb_useCustomRinger, useCustomRinger);

		tb_skipCustomRinger.setChecked(_skipCustomRinger);
		setCheckBox(tb_skipCustomRinger, _skipCustomRinger);
		// The skip option can be changed only while the custom ringer is on. Case 7 of
		// onOffListener keeps this in step after later changes.
		tb_skipCustomRinger.setEnabled(useCustomRinger);

		if (useNotifications == 1) {
			tb_useNotifications.setChecked(true);
			setCheckBox(tb_useNotifications, true);
		} else {
			tb_useNotifications.setChecked(false);
			setCheckBox(tb_useNotifications, false);
		}

		if (useHeadset == 1) {
			tb_useHeadset.setChecked(true);
			setCheckBox(tb_useHeadset, true);

			SetHeadset(true);
		} else {
			tb_useHeadset.setChecked(false);
			setCheckBox(tb_useHeadset, false);

			SetHeadset(false);
		}

		tb_useCarmode.setChecked(useCarMode);
		setCheckBox(tb_useCarmode, useCarMode);

		if (headsetProfile.length() > 0) {
			btn_headset_profile.setText(headsetProfile);
		} else {
			btn_headset_profile.setText(getString(R.string.common_profile));
		}

		if (carModeProfile.length() > 0) {
			btn_car_profile.setText(carModeProfile);
		} else {
			btn_car_profile.setText(getString(R.string.common_profile));
		}

		// coloring
		btn_widget_foreground.setBackgroundColor(color_key_fore);
		btn_widget_background.setBackgroundColor(color_key_back);
		btn_widget_text.setBackgroundColor(color_key_profile);
		btn_widget_divider.setBackgroundColor(color_key_divider);
		btn_widget_background_color.setBackgroundColor(color_key_background_color);
		
		// notifications
		tb_useNotificationShortcuts.setChecked(_notificationShortcut);
		setCheckBox(tb_useNotificationShortcuts, _notificationShortcut);
		
		tb_useNotificationProfiles.setChecked(_notificationProfile);
		setCheckBox(tb_useNotificationProfiles, _notificationProfile);

		// widget example coloring
		setWidgetExampleBackColor(color_key_back);
		setWidgetExampleForeColor(color_key_fore);
		setWidgetTextColor(color_key_profile);
		setWidgetDividerColor(color_key_divider);
		setWidgetFullBackgroundColor(color_key_background_color);
	}

	/**
	 * Listens for a change in the selected color
	 */
	public ColorSelectorDialog.OnColorChangedListener colorChangedListener = new ColorSelectorDialog.OnColorChangedListener() {
		@Override
		public void colorChanged(int color) {
			// Each case updates the preview, the stored preference, the chooser button and the
			// cached field. The cached field is what colorListener passes as the starting color
			// the next time that dialog opens.
			switch (color_changed_tag) {
				case 1:
					setWidgetExampleForeColor(color);
					Util.SavePreference(context, "colorKey", color);
					btn_widget_foreground.setBackgroundColor(color);
					color_key_fore = color;
					break;
				case 2:
					setWidgetExampleBackColor(color);
					Util.SavePreference(context, "colorKeyBack", color);
					btn_widget_background.setBackgroundColor(color);
					color_key_back = color;
					break;
				case 3:
					setWidgetTextColor(color);
					Util.SavePreference(context, "colorKeyProfile", color);
					btn_widget_text.setBackgroundColor(color);
					color_key_profile = color;
					break;
				case 4:
					setWidgetDividerColor(color);
					Util.SavePreference(context, "colorKeyDivider", color);
					btn_widget_divider.setBackgroundColor(color);
					color_key_divider = color;
					break;
				case 14:
					setWidgetFullBackgroundColor(color);
					Util.SavePreference(context, "widgetBackgroundColor", color);
					btn_widget_background_color.setBackgroundColor(color);
					color_key_background_color = color;
					break;
			}

			// The tag is cleared and the widgets are refreshed after every pick, including a pick
			// that matched no case.
			color_changed_tag = 0;
			UpdateWidgets.getInstance(getApplicationContext()).forceUpdate();
		}
	};

	private void setWidgetExampleBackColor(int color) {
		// The four sample buttons in the preview take the widget background color;
		// setWidgetExampleForeColor does the same for its own four buttons.
		Button btn1 = (Button) findViewById(R.id.btn_back1);
		Button btn2 = (Button) findViewById(R.id.btn_back2);
		Button btn3 = (Button) findViewById(R.id.btn_back3);
		Button btn4 = (Button) findViewById(R.id.btn_back4);
		btn1.setBackgroundColor(color);
		btn2.setBackgroundColor(color);
		btn3.setBackgroundColor(color);
		btn4.setBackgroundColor(color);
	}

	private void setWidgetExampleForeColor(int color) {
		Button btn1 = (Button) findViewById(R.id.btn_fore1);
		Button btn2 = (Button) findViewById(R.id.btn_fore2);
		Button btn3 = (Button) findViewById(R.id.btn_fore3);
		Button btn4 = (Button) findViewById(R.id.btn_fore4);
		btn1.setBackgroundColor(color);
		btn2.setBackgroundColor(color);
		btn3.setBackgroundColor(color);
		btn4.setBackgroundColor(color);
	}

	private void setWidgetTextColor(int color) {
		TextView tv1 = (TextView) findViewById(R.id.tv_profile1);
		TextView tv2 = (TextView) findViewById(R.id.tv_profile2);
		tv1.setTextColor(color);
		tv2.setTextColor(color);
	}

	private void setWidgetDividerColor(int color) {
		LinearLayout ll_divider = (LinearLayout) findViewById(R.id.ll_divider_color);
		ll_divider.setBackgroundColor(color);
	}

	private void setWidgetFullBackgroundColor(int color) {
		RelativeLayout rl_background_color = (RelativeLayout) findViewById(R.id.rl_background_color);
		LinearLayout ll_background_color = (LinearLayout) findViewById(R.id.ll_background_color);
		rl_background_color.setBackgroundColor(color);
		ll_background_color.setBackgroundColor(color);
	}

	/**
	 * Styles a toggle button by shifting its text with padding to show the on/off state.
	 *
	 * @param tb the toggle button to style
	 * @param isLeft true for the checked state (left padding), false for unchecked (right padding)
	 */
	public void setCheckBox(ToggleButton tb, boolean isLeft) {
		// 50 is in density-independent pixels, scaled and rounded to real pixels. For example,
		// density 2.0 gives 50 * 2.0 + 0.5 = 100.5, which the cast turns into 100 px.
		int padding = 50;

		// get the pixels for the xml size
		float scale = getResources().getDisplayMetrics().density;
		padding = (int) ((padding * scale) + 0.5f);

		tb.setTextColor(Color.BLACK);

		// The padding goes on the side opposite the text, which pushes the label over: unchecked
		// pads the right side and checked pads the left.
		if (!isLeft) {
			// right padding
			tb.setPadding(0, 0, padding, 0);
		} else if (isLeft) {
			// left padding
			tb.setPadding(padding, 0, 0, 0);
		}
	}

	/**
	 * Same styling as setCheckBox(tb, false), but it also clears the checked state. Because
	 * setChecked(false) changes the state, it fires the toggle's OnCheckedChangeListener again
	 * with isChecked false.
	 */
	public void toggleUnchecked(ToggleButton tb) {
		int padding = 50;

		// get the pixels for the xml size
		float scale = getResources().getDisplayMetrics().density;
		padding = (int) ((padding * scale) + 0.5f);

		tb.setTextColor(Color.BLACK);
		tb.setChecked(false);

		// right padding
		tb.setPadding(0, 0, padding, 0);
	}

	/**
	 * Listener for on/off events for each feature
	 */
	private CompoundButton.OnCheckedChangeListener onOffListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			final ToggleButton tb = (ToggleButton) buttonView;
			// Each toggle's layout tag holds a number that picks the case below; a tag that is not
			// a number makes parseInt throw. Settings kept as ints store result, which is 1 or 0,
			// and the rest store the boolean itself.
			int tag = Integer.parseInt(tb.getTag().toString());
			int result = isChecked ? 1 : 0;
			switch (tag) {
				case 6:
					// on/off speakerphone
					setCheckBox(tb, isChecked);
					Util.SavePreference(context, "speakerphoneOnOff", result);
					// The speakerphone and custom ringer changes force a widget refresh so the
					// widgets show the new setting at once.
					UpdateWidgets.getInstance(getApplicationContext()).forceUpdate();
					break;
				case 7:
					// on/off custom ringer
					setCheckBox(tb, isChecked);
					Util.SavePreference(context, "cbCustomRinger", isChecked);
					UpdateWidgets.getInstance(getApplicationContext()).forceUpdate();
					// Keeps the skip option usable only while the custom ringer is on, the same
					// rule LoadState applies at load.
					tb_skipCustomRinger.setEnabled(isChecked);
					break;
				case 8:
					// use notifications on/off
					setCheckBox(tb, isChecked);
					Util.SavePreference(context, "notif_key", result);
					break;
				case 9:
					// use headset on/off
					setCheckBox(tb, isChecked);
					Util.SavePreference(context, "headphone", result);
					// Starts or stops HeadphoneService right away to match the new setting.
					SetHeadset(isChecked);
					break;
				case 10:
					// onoff carmode
					setCheckBox(tb, isChecked);
					Util.SavePreference(context, "carDockKey", isChecked);
					break;
				case 20:
					// use vibrate/silent on/off for custom ringer
					setCheckBox(tb, isChecked);
					Util.SavePreference(context, "customRingerSkipVibSilent", isChecked);
					break;
                case 21:
                    // notification shortcut enable
	                if (isGroup2Purchased()) {
		                setCheckBox(tb, isChecked);

		                Util.SaveNotificationPreference(context, "notificationShortcutOnOff", isChecked);
		                new NotificationShortcuts(context, isChecked);
	                } else {
		                // turn off the toggle button since the user didn't buy the proper version
		                toggleUnchecked(tb);
		                Util.SaveNotificationPreference(context, "notificationShortcutOnOff", false);
		                new NotificationShortcuts(context, false);
	                }
                    break;
				case 22:
					// notification profiles enable
					if (isGroup2Purchased()) {
						setCheckBox(tb, isChecked);

						// The enable state is saved to the notifications file through
						// SaveNotificationPreference, the file LoadNotificationPrefs reads.
						Util.SaveNotificationPreference(context, "notificationProfileOnOff", isChecked);
						new NotificationProfiles(context, isChecked);
					} else {
						// turn off the toggle button since the user didn't buy the proper version
						toggleUnchecked(tb);
						Util.SaveNotificationPreference(context, "notificationProfileOnOff", false);
						new NotificationProfiles(context, false);
					}
					break;
			}
		}
	};

	/**
	 * Listeners for choosing colors for the widget visual
	 */
	private View.OnClickListener colorListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tags 1 and 2 open the dialog freely, while 3, 4 and 14 need group 2. The slot goes
			// into color_changed_tag before show, so colorChangedListener knows which color to
			// update, and the dialog starts from that slot's current color.
			int tag = Integer.parseInt(v.getTag().toString());
			switch (tag) {
				case 1:
					color_changed_tag = 1;
					new ColorSelectorDialog(SettingsActivity.this, colorChangedListener, color_key_fore).show();
					break;
				case 2:
					color_changed_tag = 2;
					new ColorSelectorDialog(SettingsActivity.this, colorChangedListener, color_key_back).show();
					break;
				case 3:
					if (isGroup2Purchased()) {
						color_changed_tag = 3;
						new ColorSelectorDialog(SettingsActivity.this, colorChangedListener, color_key_profile).show();
					}
					break;
				case 4:
					if (isGroup2Purchased()) {
						color_changed_tag = 4;
						new ColorSelectorDialog(SettingsActivity.this, colorChangedListener, color_key_divider).show();
					}
					break;
				case 14:
					if (isGroup2Purchased()) {
						color_changed_tag = 14;
						new ColorSelectorDialog(SettingsActivity.this, colorChangedListener, color_key_background_color).show();
					}
					break;
			}
		}
	};

	/**
	 * Listener for pressing headset and carmode profile buttons,
	 * start new activity and get the selected profile
	 */
	private View.OnClickListener selectProfileListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Util.log("here");
			// The button's tag, 1 for headset or 2 for car dock, is stored before the picker
			// opens, because the result arrives later in onActivityResult.
			selected_profile_button = Integer.parseInt(v.getTag().toString());
			Intent i = new Intent(getApplicationContext(), LoadProfileFromOther.class);
			// The request code must match the 1234 that onActivityResult checks, or the chosen
			// profile is ignored.
			startActivityForResult(i, 1234);
		}
	};

	/**
	 * Performs a database restore or backup depending on the pressed button
	 */
	private View.OnClickListener backupRestoreListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int tag = Integer.parseInt(v.getTag().toString());
			// Tag 45 restores and tag 46 backs up; any other tag does nothing. Both report the
			// boolean result from Backup with a toast.
			final Backup backup = new Backup(getApplicationContext());
			if (tag == 45) {
				// restore
				if (backup.restoreDatabase()) {
					Toast.makeText(getApplicationContext(), getString(R.string.pref_restore_complete), Toast.LENGTH_SHORT).show();
					// restore the pending intents
					Intent intent = new Intent(getApplicationContext(), RestorePendingIntents.class);
					// After a successful restore, RestorePendingIntents is started as a service; a
					// failed restore skips it.
					startService(intent);
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.pref_restore_error), Toast.LENGTH_SHORT).show();
				}
			} else if (tag == 46) {
				// backup
				if (backup.backupDatabase()) {
					Toast.makeText(getApplicationContext(), getString(R.string.pref_backup_complete), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.pref_backup_error), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Back simply finishes this activity.
		finish();
	}

	/**
	 * Checks whether feature group 2 is unlocked; if not, opens the purchase dialog
	 * @return boolean
	 */
	private boolean isGroup2Purchased() {
		// Returns true when group 2 is unlocked. When it is locked, this also launches
		// PurchaseDialog for GROUP_2 with FLAG_ACTIVITY_NEW_TASK, so callers only need to skip
		// their action on false.
		boolean result = true;
		if (!FeatureLock.isGroupUnlocked(getApplicationContext(), FeatureLock.GROUP_2)) {
			result = false;

			Intent intent = new Intent(getApplicationContext(), PurchaseDialog.class);
			intent.putExtra("group", FeatureLock.GROUP_2);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

		return result;
	}
}
