/*
 * Drives the launcher-shortcut activities under Robolectric. For each one it checks two things:
 * the shortcut it hands back to a launcher, and what it does when that shortcut is launched. setUp
 * fixes a baseline of music at 9 with a normal ringer, plus a profile named Quiet, so the tests
 * can spot a profile or silence being applied. picker builds the shortcut container with the
 * create-shortcut action. A button click then sets that activity's result intent, and shortcut
 * unpacks the result into a name and a target class. Robo helpers supply the audio manager,
 * started intents and services, purchases, toasts and database row counts.
 */
package com.fenlatec.rice.volume.master.lite.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.widget.ListView;

import com.fenlatec.rice.volume.master.lite.ContextExit;
import com.fenlatec.rice.volume.master.lite.DBAdapter;
import com.fenlatec.rice.volume.master.lite.PurchaseDialog;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.Robo;
import com.fenlatec.rice.volume.master.lite.VolumeMasterActivity;
import com.fenlatec.rice.volume.master.lite.quick.QuickReceiver;
import com.fenlatec.rice.volume.master.lite.quick.QuickSchedule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Launcher shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {
	/**
	 * Package prefix ending in a dot; expected class names below are relative to it, so P +
	 * "RingerMode" is the full name a shortcut intent must start.
	 */
	static final String P = "com.fenlatec.rice.volume.master.lite.";

	@Before
	public void setUp() {
		// The main activity goes through its whole lifecycle before the fixtures below are
		// written, so those writes come after anything it sets on start.
		Robolectric.buildActivity(VolumeMasterActivity.class).setup();
		Robo.profile("Quiet", 1, AudioManager.RINGER_MODE_SILENT);
		// Music at 9 and a normal ringer are the baseline: loading Quiet is expected to bring
		// music to 1 and total silence to 0, so an unchanged 9 means the action did not run.
		Robo.audio().setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		Robo.audio().setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	}

	/**
	 * A fresh container is built on every call, so one button's result can never be read by the
	 * next check.
	 */
	private static ShortcutContainer picker() {
		return Robolectric.buildActivity(ShortcutContainer.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
	}

	/** The shortcut a picker button returns: its name and the class its intent starts. */
	private static String[] shortcut(Activity a) {
		// A launcher expects the shortcut's name, icon resource and launch intent as
		// EXTRA_SHORTCUT_* extras on the result; if a click set no result, the getParcelableExtra
		// call throws NullPointerException here.
		Intent result = shadowOf(a).getResultIntent();
		Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		// P ends with a dot, so adding ".R" to the icon's package and comparing with P + "R"
		// checks that the icon resource comes from this app's own package.
		assertEquals(P + "R", icon.packageName + ".R");
		Intent target = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		return new String[] {result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME), target.getComponent().getClassName()};
	}

	@Test
	public void pickerReturnsEachShortcut() throws Exception {
		// Each row is button number, expected shortcut name and target class relative to P; for
		// example button 9 must return a shortcut named Ringer mode that starts P + RingerMode.
		String[][] expected = {
				{"1", "Volume Master", "VolumeMasterActivity"}, {"3", "Exceptions", "exceptions.Exceptions"},
				{"7", "Quick", "quick.QuickSchedule"}, {"9", "Ringer mode", "RingerMode"}, {"10", "Ringtone", "RingtoneChooser"},
				{"11", "Schedules", "schedules.Schedules"}, {"13", "Vibrate", "vibrate.VibrateCustom"}};
		for (String[] e : expected) {
			ShortcutContainer p = picker();
			// The button is looked up by the resource name imageButtonN at run time, so one loop
			// covers every numbered button without naming each R.id.
			p.findViewById(p.getResources().getIdentifier("imageButton" + e[0], "id", p.getPackageName())).performClick();
			// The button number is passed as the assertion message, so a failure names the button
			// that returned the wrong shortcut.
			assertEquals(e[0], e[1], shortcut(p)[0]);
			assertEquals(e[0], P + e[2], shortcut(p)[1]);
			// the launcher starts it as another app
			assertTrue(e[0], p.getPackageManager().getActivityInfo(new ComponentName(p, P + e[2]), 0).exported);
		}

		// 5, 6 and 12 are behind group 2
		Robo.click(picker(), R.id.imageButton12);
		// Before group 2 is bought, the click starts the purchase dialog instead of setting a
		// shortcut result.
		assertEquals(PurchaseDialog.class.getName(), Robo.nextStarted().getComponent().getClassName());
		// After the purchase a new picker is built, because the earlier one already took its
		// click.
		Robo.buy("2");
		ShortcutContainer p = picker();
		Robo.click(p, R.id.imageButton12);
		assertEquals(P + "shortcuts.TotalSilenceStartupActivity", shortcut(p)[1]);
		p = picker();
		Robo.click(p, R.id.imageButton6);
		// For button 6 only the launch intent's callingFromWidget extra is checked, and it must be
		// the string widget.
		assertEquals("widget", ((Intent) shadowOf(p).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getStringExtra("callingFromWidget"));

		// one profile, chosen from the picker
		p = picker();
		Robo.click(p, R.id.imageButton5);
		// Button 5 asks for a profile, and the chosen profile's name becomes the shortcut's name.
		Robo.pickProfile(p, "Quiet");
		assertEquals("Quiet", shortcut(p)[0]);
		assertEquals(P + "shortcuts.ProfileShortcutStartupActivity", shortcut(p)[1]);

		// one quick timer, chosen in QuickSchedule's pick mode
		DBAdapter db = new DBAdapter(Robo.app());
		db.open();
		// The fourth and fifth values are the hour and minute, so this timer is 1 h 30 min and the
		// shortcut is named 01:30.
		db.insertNewQuick("Quiet", "Quiet", "false", "1", "30", "0");
		db.close();
		p = picker();
		Robo.click(p, R.id.imageButton8);
		// The choice happens inside QuickSchedule: its first list row, the timer just stored, is
		// clicked there, and the picker's result becomes the shortcut for it.
		Robo.answer(p, QuickSchedule.class, q -> Robo.row((ListView) q.findViewById(R.id.lv_item_list), 0).performClick());
		assertEquals("01:30", shortcut(p)[0]);
		assertEquals(P + "shortcuts.QuickOneStartupActivity", shortcut(p)[1]);
	}

	@Test
	public void pluginButtonsOpenThePluginOrItsStorePage() {
		// With no plugin installed, the button opens the plugin's store page instead of returning
		// a shortcut.
		Robo.click(picker(), R.id.imageButton14);
		assertEquals("market://details?id=" + ContextExit.WIFI_PLUGIN_PACKAGE_NAME, Robo.nextStarted().getDataString());
		android.content.pm.PackageInfo plugin = new android.content.pm.PackageInfo();
		plugin.packageName = ContextExit.WIFI_PLUGIN_PACKAGE_NAME;
		// Registering a package under the plugin's name in the shadow package manager is enough
		// for the next click to return a shortcut to its MainActivity.
		shadowOf(Robo.app().getPackageManager()).installPackage(plugin);
		ShortcutContainer p = picker();
		Robo.click(p, R.id.imageButton14);
		assertEquals(ContextExit.WIFI_PLUGIN_PACKAGE_NAME + ".MainActivity", shortcut(p)[1]);
	}

	private static long vibrated() {
		// Returns the duration of the last vibrate call rather than a running total, which is why
		// the loop below can expect 50 on every pass.
		return shadowOf((Vibrator) Robo.app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	@Test
	public void singleShortcutsReturnThemselvesAndOpenTheirTarget() {
		// Each single-purpose shortcut activity, paired with the screen it opens when launched
		// from the home screen.
		Object[][] all = {
				{AudioControlShortcuts.class, "VolumeMasterActivity"}, {ExceptionsShortcuts.class, "exceptions.Exceptions"},
				{QuickShortcuts.class, "quick.QuickSchedule"}, {RingerModeShortcuts.class, "RingerMode"},
				{SchedulesShortcuts.class, "schedules.Schedules"}, {AllProfilesShortcuts.class, "LoadProfileFromOther"}};
		for (Object[] s : all) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) s[0];
			// Started with the create-shortcut action, the activity returns a shortcut that points
			// at its own class.
			Activity create = Robolectric.buildActivity(cls, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
			assertEquals(cls.getName(), shortcut(create)[1]);
			// Started with a plain intent, it instead opens its target screen and vibrates for 50
			// ms.
			Robolectric.buildActivity(cls, new Intent()).setup();
			Intent opened = Robo.nextStarted();
			assertEquals(cls.getName(), P + s[1], opened.getComponent().getClassName());
			assertEquals(50, vibrated());
		}
	}

	@Test
	public void oneProfileShortcutsApplyTheirProfile() {
		// When the shortcut is created it asks for a profile; its launch intent is then fed back
		// to the same class to show that it applies Quiet, taking music from 9 to 1.
		Activity create = Robolectric.buildActivity(ProfilesShortcuts.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		Robo.pickProfile(create, "Quiet");
		Intent launch = shadowOf(create).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		Robolectric.buildActivity(ProfilesShortcuts.class, launch).setup();
		assertEquals(1, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));

		// Music goes back to 9 so the next check measures only the startup activity's own effect.
		Robo.audio().setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		// The profile to load comes from the profileName extra, and success is confirmed with a
		// "<name> loaded" toast.
		Robolectric.buildActivity(ProfileShortcutStartupActivity.class, new Intent().putExtra("profileName", "Quiet")).setup();
		assertEquals(1, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("Quiet loaded", Robo.toastText());
	}

	@Test
	public void oneQuickTimerShortcutStartsTheTimer() {
		DBAdapter db = new DBAdapter(Robo.app());
		db.open();
		// Hour 2 and minute 5, giving a 125-minute timer.
		db.insertNewQuick("Quiet", "Quiet", "false", "2", "5", "0");
		db.close();
		// Every value travels as a string extra: the row id, the start and end profiles, and the
		// duration.
		Intent launch = new Intent().putExtra("id", "1").putExtra("startProfile", "Quiet").putExtra("endProfile", "Quiet")
				.putExtra("hour", "2").putExtra("minute", "5");
		Robolectric.buildActivity(QuickOneStartupActivity.class, launch).setup();
		// The start profile Quiet is applied at once, so music drops from 9 to 1.
		assertEquals(1, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		// The alarm that ends the timer must deliver its intent to QuickReceiver.
		org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm end = shadowOf(Robo.alarms()).getNextScheduledAlarm();
		assertEquals(QuickReceiver.class.getName(), shadowOf(end.operation).getSavedIntent().getComponent().getClassName());
		// 2 h 5 min is 125 × 60000 = 7,500,000 ms from now, and the 5 s margin covers the time
		// between scheduling and this check.
		assertTrue(Math.abs(end.triggerAtTime - System.currentTimeMillis() - 125 * 60000L) < 5000);
		// The toast has the form start -> HH:MM -> end, with both fields padded to two digits.
		assertEquals("Quiet -> 02:05 -> Quiet", Robo.toastText());
	}

	@Test
	public void totalSilenceSilencesEverything() {
		DBAdapter db = new DBAdapter(Robo.app());
		db.open();
		// An active schedule and an enabled exception are stored first, so the test can see total
		// silence switch both off.
		db.insertSchedule("Quiet", "true", "true", "true", "true", "true", "true", "true", "8", "0", "true");
		db.insertNewException("true", "true", "true", "Quiet", "", "", "Bob", "555", "", "", "", "", "true", "true", "true", "true", "true", "true", "true", "true", "", "", "", "false");
		db.close();
		Robolectric.buildActivity(TotalSilenceStartupActivity.class).setup();
		Intent service;
		// Other services started along the way are drained and ignored until the total-silence
		// service's intent turns up.
		while (!(service = Robo.nextService()).getComponent().getClassName().equals(TotalSilenceIntentService.class.getName())) { }
		// Robolectric does not run started services by itself, so the intent service is created
		// and handed that intent directly.
		Robolectric.buildIntentService(TotalSilenceIntentService.class, service).create().handleIntent();
		// Music and alarm streams must both reach 0 and the ringer must be silent.
		assertEquals(0, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(0, Robo.audio().getStreamVolume(AudioManager.STREAM_ALARM));
		assertEquals(AudioManager.RINGER_MODE_SILENT, Robo.audio().getRingerMode());
		// Every schedule flagged cxbx = 'true' and every exception flagged _onoff = 'true' must
		// end up switched off.
		assertEquals(0, Robo.count("select * from schedules where cxbx = 'true'"));
		assertEquals(0, Robo.count("select * from exceptionsTable where _onoff = 'true'"));
		java.util.List<Intent> sent = shadowOf(Robo.app()).getBroadcastIntents();
		// The last broadcast sent must be the total-silence action, so other components can react
		// to it.
		assertEquals("com.example.dev.audio.control.TOTAL_SILENCE", sent.get(sent.size() - 1).getAction());

		// the single total-silence shortcut does the same itself
		Activity create = Robolectric.buildActivity(TotalSilence.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		assertEquals(TotalSilence.class.getName(), shortcut(create)[1]);
		// Music goes back to 9 so the single shortcut's own launch has something to silence.
		Robo.audio().setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		Robolectric.buildActivity(TotalSilence.class, new Intent()).setup();
		assertEquals(0, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
