/*
 * Tests per-app vibration under Robolectric: the list screen and its switches, adding and editing
 * an app's pattern, and the long-press edit/delete dialog. It also covers the accessibility
 * service that vibrates on notifications and the older vibrate-settings screen. setUp clears the
 * static editing flag, buys group 4, defines and loads the Quiet profile and installs a labelled
 * fake package. Each test therefore starts with Quiet current and one app available to pick. Rows
 * are written into vibrateTable through DBAdapter and read back with Robo.count, while the shadow
 * vibrator records the last pattern played. Creation mode is driven by
 * VolumeMasterActivity._isEditing together with the VIBRATE_CREATE_PROFILE preference, and the
 * tests set and clear both themselves.
 */
package com.fenlatec.rice.volume.master.lite.vibrate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenlatec.rice.volume.master.lite.DBAdapter;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.Robo;
import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VibrateSettings;
import com.fenlatec.rice.volume.master.lite.VolumeMasterActivity;
import com.fenlatec.rice.volume.master.lite.shortcuts.VibrateModeShortcuts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;

/** Per-app vibration. */
@RunWith(RobolectricTestRunner.class)
public class VibrationTest {

	@Before
	public void setUp() {
		// The flag is static and tests switch it on, so it is cleared before each test.
		VolumeMasterActivity._isEditing = false;
		Robolectric.buildActivity(VolumeMasterActivity.class).setup();
		Robo.buy("4");
		Robo.profile("Quiet", 1, AudioManager.RINGER_MODE_SILENT);
		// A fake installed package with a label, so the app picker and the list rows can show the
		// name Mail.
		PackageInfo mail = new PackageInfo();
		mail.packageName = "com.example.mail";
		mail.applicationInfo = new ApplicationInfo();
		mail.applicationInfo.packageName = "com.example.mail";
		mail.applicationInfo.nonLocalizedLabel = "Mail";
		shadowOf(Robo.app().getPackageManager()).installPackage(mail);
		// Loading Quiet makes it the current profile before any vibrate screen opens.
		new com.fenlatec.rice.volume.master.lite.VolumeManager(Robo.app()).loadProfile("Quiet", "LoadProfile");
	}

	private static void serviceOn() {
		// The service counts as enabled only when accessibility is on and its component is listed
		// as package/class in the enabled-services setting.
		Settings.Secure.putInt(Robo.app().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
		Settings.Secure.putString(Robo.app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
				"com.fenlatec.rice.volume.master.lite/com.fenlatec.rice.volume.master.lite.vibrate.NotificationAccessibilityService");
	}

	/**
	 * Writes one Mail row for profile Quiet, creating the vibrate table first if it is absent.
	 */
	private static void row(String pattern, String onOff) {
		DBAdapter db = new DBAdapter(Robo.app());
		db.open();
		db.createVibrateTableIfNotExists();
		db.insertVibrate("Quiet", "com.example.mail", pattern, onOff, "Mail");
		db.close();
	}

	@Test
	public void listNeedsTheServiceAndTogglesRows() {
		// With the service not enabled, the screen opens accessibility settings, shows the
		// service-required toast and finishes.
		VibrateCustom locked = Robolectric.buildActivity(VibrateCustom.class).setup().get();
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, Robo.nextStarted().getAction());
		assertTrue(locked.isFinishing());
		assertEquals(Robo.app().getString(R.string.vibrate_service_required), Robo.toastText());
		// so does the vibrate shortcut, opening nothing over the settings
		Robolectric.buildActivity(VibrateModeShortcuts.class, new Intent()).setup();
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, Robo.nextStarted().getAction());
		// A null here proves the shortcut started the settings screen and nothing after it.
		assertEquals(null, Robo.nextStarted());

		serviceOn();
		// The current profile is set to a name that has no profile, which makes the screen ask for
		// one.
		Util.SavePreference(Robo.app(), Util.VIBRATE_CURRENT_PROFILE, "Gone");
		// the current profile is gone: the switch stays off while it asks for one, and the chosen one's vibration is on
		VibrateCustom ask = Robolectric.buildActivity(VibrateCustom.class).setup().get();
		assertFalse(((ToggleButton) ask.findViewById(R.id.tb_onOff)).isChecked());
		Robo.pickProfile(ask, "Quiet");
		assertEquals("Quiet", ((TextView) ask.findViewById(R.id.txt_currentProfile)).getText().toString());
		// The flag is stored under the profile name plus VIBRATE_GLOBAL_ONOFF; the default here is
		// false, so true proves it was written.
		assertTrue(Robo.prefs().getBoolean("Quiet" + Util.VIBRATE_GLOBAL_ONOFF, false));
		row("100,200", "true");
		// With the profile flag on and an enabled row, a notification from the package plays the
		// stored pattern.
		assertArrayEquals(new long[] {100, 200}, notificationFrom("com.example.mail"));

		// opening it while a profile is being created leaves the current one's switch as it was;
		// the new one's starts off, and a tap on it stays after the screen comes back
		VolumeMasterActivity._isEditing = true;
		// In creation mode the screen works on the VIBRATE_CREATE_PROFILE name, here New, instead
		// of the current profile.
		Util.SavePreference(Robo.app(), Util.VIBRATE_CREATE_PROFILE, "New");
		org.robolectric.android.controller.ActivityController<VibrateCustom> creating = Robolectric.buildActivity(VibrateCustom.class).setup();
		ToggleButton newSwitch = (ToggleButton) creating.get().findViewById(R.id.tb_onOff);
		assertFalse(newSwitch.isChecked());
		// The first tap turns New's flag on; the second turns it off again before pause and resume
		// make the screen read it back.
		newSwitch.performClick();
		assertTrue(Robo.prefs().getBoolean("New" + Util.VIBRATE_GLOBAL_ONOFF, false));
		newSwitch.performClick();
		creating.pause().resume();
		// After resume the switch shows the stored off state and not a stale checked state.
		assertFalse(newSwitch.isChecked());
		// Quiet's flag, set earlier, is left alone by taps made in creation mode.
		assertTrue(Robo.prefs().getBoolean("Quiet" + Util.VIBRATE_GLOBAL_ONOFF, false));
		VolumeMasterActivity._isEditing = false;
		// Leaving creation mode here lets the next screen work on Quiet again.
		Util.SavePreference(Robo.app(), Util.VIBRATE_CREATE_PROFILE, "");

		VibrateCustom list = Robolectric.buildActivity(VibrateCustom.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_vibrate_setup);
		assertEquals("Mail", ((TextView) Robo.row(lv, 0).findViewById(R.id.txt_appName)).getText().toString());
		assertEquals("100,200", ((TextView) Robo.row(lv, 0).findViewById(R.id.txt_vibratePattern)).getText().toString());
		// the profile toggle switches the profile's vibration off and on, the row's box the app's
		list.findViewById(R.id.tb_onOff).performClick();
		// The default passed here is true, so a false result proves a stored false rather than a
		// missing key.
		assertFalse(Robo.prefs().getBoolean("Quiet" + Util.VIBRATE_GLOBAL_ONOFF, true));
		((Vibrator) Robo.app().getSystemService(Context.VIBRATOR_SERVICE)).cancel();
		// The vibrator was cancelled just before, so isVibrating reflects only this notification,
		// and with the profile flag off nothing plays.
		notificationFrom("com.example.mail");
		assertFalse(shadowOf((Vibrator) Robo.app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		list.findViewById(R.id.tb_onOff).performClick();
		assertTrue(Robo.prefs().getBoolean("Quiet" + Util.VIBRATE_GLOBAL_ONOFF, false));
		((CheckBox) Robo.row(lv, 0).findViewById(R.id.cb_onOff)).performClick();
		// The row's checkbox changes only that app's onoff column from true to false.
		assertEquals(1, Robo.count("select * from vibrateTable where appName = 'Mail' and onoff = 'false'"));
	}

	@Test
	public void addAnAppWithACheckedPattern() {
		serviceOn();
		VibrateCustom list = Robolectric.buildActivity(VibrateCustom.class).setup().get();
		// Menu item 2 opens the app picker.
		Robo.menu(list, 2);
		Intent picker = Robo.nextStarted();
		VibrateAppPicker apps = Robolectric.buildActivity(VibrateAppPicker.class, picker).setup().get();
		// The picker's list is taken as the first child of the content view.
		ListView lv = (ListView) ((android.view.ViewGroup) apps.findViewById(android.R.id.content)).getChildAt(0);
		// Rows are searched by label because other installed packages may be listed before Mail;
		// mail stays -1 if no row matches.
		int mail = -1;
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if ("Mail".equals(((TextView) Robo.row(lv, i).findViewById(R.id.txt_appName)).getText().toString())) mail = i;
		lv.performItemClick(Robo.row(lv, mail), mail, mail);
		Intent setupIntent = Robo.nextStarted();
		assertEquals("com.example.mail", setupIntent.getStringExtra("packageName"));
		// A newly picked app starts with an empty pattern.
		assertEquals("", setupIntent.getStringExtra("pattern"));
		VibrateSetup setup = Robolectric.buildActivity(VibrateSetup.class, setupIntent).setup().get();

		((EditText) setup.findViewById(R.id.etxt_pattern)).setText("100,,x");
		// A pattern with an empty field and a non-number is rejected, so nothing is saved.
		Robo.click(setup, R.id.btn_save);
		assertEquals(0, Robo.count("select * from vibrateTable"));
		((EditText) setup.findViewById(R.id.etxt_pattern)).setText("100,200,300");
		// The test button plays the typed pattern without saving it.
		Robo.click(setup, R.id.btn_test);
		assertArrayEquals(new long[] {100, 200, 300}, shadowOf((Vibrator) Robo.app().getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		Robo.click(setup, R.id.btn_save);
		// Saving stores the row under the current profile Quiet with the pattern as typed.
		assertEquals(1, Robo.count("select * from vibrateTable where profile = 'Quiet' and packageName = 'com.example.mail' and pattern = '100,200,300'"));
	}

	@Test
	public void editAndDeleteThroughTheLongPressDialog() {
		serviceOn();
		row("100,200", "true");
		VibrateCustom list = Robolectric.buildActivity(VibrateCustom.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_vibrate_setup);
		// A long press opens the edit/delete choice as a separate activity.
		Robo.row(lv, 0).performLongClick();
		VibrateDialogActivity dialog = Robolectric.buildActivity(VibrateDialogActivity.class, Robo.nextStarted()).setup().get();
		Robo.click(dialog, R.id.btn_edit_dialog);
		VibrateSetup edit = Robolectric.buildActivity(VibrateSetup.class, Robo.nextStarted()).setup().get();
		assertEquals("100,200", ((EditText) edit.findViewById(R.id.etxt_pattern)).getText().toString());
		Robo.click(edit, R.id.btn_test); // the stored pattern plays without an edit
		assertArrayEquals(new long[] {100, 200}, shadowOf((Vibrator) Robo.app().getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		((EditText) edit.findViewById(R.id.etxt_pattern)).setText("50,50");
		Robo.click(edit, R.id.btn_save);
		// Editing replaces the pattern in place: there is still exactly one row, now holding
		// 50,50.
		assertEquals(1, Robo.count("select * from vibrateTable where pattern = '50,50'"));
		assertEquals(1, Robo.count("select * from vibrateTable"));

		// while a profile is being created, the dialog deletes that profile's row
		DBAdapter db = new DBAdapter(Robo.app());
		db.open();
		// A second row for the same app under profile New, the profile being created.
		db.insertVibrate("New", "com.example.mail", "300", "true", "Mail");
		db.close();
		VolumeMasterActivity._isEditing = true;
		Util.SavePreference(Robo.app(), Util.VIBRATE_CREATE_PROFILE, "New");
		// In creation mode for New the list shows only New's rows, so row 0 is New's row.
		VibrateCustom creating = Robolectric.buildActivity(VibrateCustom.class).setup().get();
		Robo.row((ListView) creating.findViewById(R.id.lv_vibrate_setup), 0).performLongClick();
		dialog = Robolectric.buildActivity(VibrateDialogActivity.class, Robo.nextStarted()).setup().get();
		Robo.click(dialog, R.id.btn_delete_dialog);
		assertEquals(0, Robo.count("select * from vibrateTable where profile = 'New'"));
		// Quiet's row is left untouched by the delete.
		assertEquals(1, Robo.count("select * from vibrateTable where profile = 'Quiet'"));
		VolumeMasterActivity._isEditing = false;
		Util.SavePreference(Robo.app(), Util.VIBRATE_CREATE_PROFILE, "");

		// lv belongs to the first list screen, which still shows Quiet's row, so this delete
		// empties the table.
		Robo.row(lv, 0).performLongClick();
		dialog = Robolectric.buildActivity(VibrateDialogActivity.class, Robo.nextStarted()).setup().get();
		Robo.click(dialog, R.id.btn_delete_dialog);
		assertEquals(0, Robo.count("select * from vibrateTable"));
	}

	private static long[] notificationFrom(String pkg) {
		// A notification-state event for the package is sent straight to a freshly created
		// service. The method returns the last pattern the shadow vibrator recorded, which is an
		// earlier one if this event played nothing.
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
		event.setPackageName(pkg);
		Robolectric.buildService(NotificationAccessibilityService.class).create().get().onAccessibilityEvent(event);
		return shadowOf((Vibrator) Robo.app().getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
	}

	@Test
	public void notificationVibratesTheAppsPattern() throws Exception {
		// The stored comma-separated milliseconds are parsed in order into the same long[] that
		// the vibrator receives.
		row("0,300,100,300", "true");
		assertArrayEquals(new long[] {0, 300, 100, 300}, notificationFrom("com.example.mail"));
		// only the Jelly Bean service runs here; the older one is for older systems
		PackageManager pm = Robo.app().getPackageManager();
		assertTrue(pm.getServiceInfo(new ComponentName(Robo.app(), NotificationAccessibilityService.class), 0).enabled);
		// MATCH_DISABLED_COMPONENTS is passed so that info for the disabled service can be looked
		// up at all.
		assertFalse(pm.getServiceInfo(new ComponentName(Robo.app(), NotificationAccessibilityServicePreJB.class), PackageManager.MATCH_DISABLED_COMPONENTS).enabled);
	}

	/** The device's own ringer and notification vibrate settings, which the emulated system no longer keeps. */
	@Implements(AudioManager.class)
	public static class OlderSystemAudio extends ShadowAudioManager {
		/**
		 * Vibrate setting per type. A type never set reads back as VIBRATE_SETTING_ONLY_SILENT, so
		 * the settings screen opens with ringer_silent checked.
		 */
		private final java.util.Map<Integer, Integer> vibrate = new java.util.HashMap<Integer, Integer>();

		@Implementation
		protected void setVibrateSetting(int type, int setting) {
			vibrate.put(type, setting);
		}

		@Implementation
		protected int getVibrateSetting(int type) {
			return vibrate.containsKey(type) ? vibrate.get(type) : AudioManager.VIBRATE_SETTING_ONLY_SILENT;
		}
	}

	@Test
	@Config(shadows = OlderSystemAudio.class)
	public void belowIceCreamSandwichTheVibrateSettingsScreenIsUsed() {
		// SDK_INT is set to 10 through reflection and restored in finally, so later tests see the
		// real level.
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 10);
		try {
			Robolectric.buildActivity(VibrateModeShortcuts.class, new Intent()).setup();
			Intent opened = Robo.nextStarted();
			assertEquals(VibrateSettings.class.getName(), opened.getComponent().getClassName());
			VibrateSettings screen = Robolectric.buildActivity(VibrateSettings.class, opened).setup().get();
			// No setting has been stored yet, so the shadow reports only-silent and that radio
			// button starts checked.
			assertTrue(((RadioButton) screen.findViewById(R.id.ringer_silent)).isChecked());
			((RadioButton) screen.findViewById(R.id.ringer_never)).setChecked(true);
			((RadioButton) screen.findViewById(R.id.notif_always)).setChecked(true);
			// Checking a radio button writes the setting at once with no save step: never maps to
			// VIBRATE_SETTING_OFF and always to VIBRATE_SETTING_ON.
			assertEquals(AudioManager.VIBRATE_SETTING_OFF, Robo.audio().getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER));
			assertEquals(AudioManager.VIBRATE_SETTING_ON, Robo.audio().getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}
}
