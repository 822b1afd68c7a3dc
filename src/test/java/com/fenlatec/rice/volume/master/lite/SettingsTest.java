/*
 * Drives the settings screen, the notification bars it posts and the app's system receivers and
 * services. Each test then checks the effect on saved preferences, on AudioManager stream levels
 * and ringer mode, and on the services, alarms and notifications the app starts. Every test begins
 * with one stored profile, "Quiet" (media 1, ringer silent), while the live audio is media 9 with
 * a normal ringer. Applying the profile therefore shows as media 1 and a restore as media 9.
 * Started services are drained in setUp and again before steps whose starts are checked, because
 * reading Robolectric's queue removes what it returns.
 */
package com.fenlatec.rice.volume.master.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenlatec.rice.volume.master.lite.colorpicker.ColorSelectorDialog;
import com.fenlatec.rice.volume.master.lite.dock.CarDockReceiver;
import com.fenlatec.rice.volume.master.lite.exceptions.PhoneReceiver;
import com.fenlatec.rice.volume.master.lite.exceptions.PhoneService;
import com.fenlatec.rice.volume.master.lite.notifications.NotificationProfileSetup;
import com.fenlatec.rice.volume.master.lite.notifications.NotificationProfilesService;
import com.fenlatec.rice.volume.master.lite.quick.QuickReceiver;
import com.fenlatec.rice.volume.master.lite.schedules.RestorePendingIntents;
import com.fenlatec.rice.volume.master.lite.widget.BufferedService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Settings, notification bars and system receivers. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() throws Exception {
		// The flag is static, so it keeps its value across tests in one run; each test starts with
		// it false.
		Util.PHONE_RECEIVER_ACTIVE = false;
		// Widget state is static too, so it is reset before any screen refreshes the widgets.
		Robo.freshWidgets();
		Robolectric.buildActivity(VolumeMasterActivity.class).setup();
		// Saved with media 1 and ringer silent, then the live levels are moved away, so applying
		// Quiet shows as media going from 9 to 1 and the ringer from normal to silent.
		Robo.profile("Quiet", 1, AudioManager.RINGER_MODE_SILENT);
		Robo.audio().setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		Robo.audio().setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// Discards the service starts made during setup.
		while (Robo.nextService() != null) { }
	}

	/** As the first start's probe records on a phone whose ringer follows the notification volume. */
	private static void noSeparateRinger() {
		// Both keys false, so the settings screen treats the ringer as not separate and offers the
		// custom ringer options.
		Util.SavePreference(Robo.app(), "useCustomKernelRinger", false);
		Util.SavePreference(Robo.app(), "cbCustomRinger", false);
	}

	private SettingsActivity settings() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private static void toggle(SettingsActivity s, int id) {
		((ToggleButton) s.findViewById(id)).performClick();
	}

	private static boolean started(Class<?> cls) {
		Intent i;
		boolean found = false;
		// Reads and empties the whole service queue; true when any start named the class. Later
		// checks see only starts made after this call.
		while ((i = Robo.nextService()) != null)
			found |= i.getComponent().getClassName().equals(cls.getName());
		return found;
	}

	@Test
	public void togglesSaveTheirPreferenceAndTakeEffect() {
		noSeparateRinger();
		SettingsActivity s = settings();
		// With no separate ringer recorded, the custom ringer options are visible.
		assertEquals(View.VISIBLE, s.findViewById(R.id.custom_ringer_container).getVisibility());
		toggle(s, R.id.tb_useSpeakerphone);
		// One click saves 0, so the speakerphone toggle was on before it.
		assertEquals(0, Robo.prefs().getInt("speakerphoneOnOff", -1));
		toggle(s, R.id.tb_useCustomRinger);
		assertTrue(Robo.prefs().getBoolean("cbCustomRinger", false));
		toggle(s, R.id.tb_skipCustomRinger);
		assertTrue(Robo.prefs().getBoolean("customRingerSkipVibSilent", false));
		toggle(s, R.id.tb_useNotifications);
		assertEquals(1, Robo.prefs().getInt("notif_key", 0));
		toggle(s, R.id.tb_useCarmode);
		assertTrue(Robo.prefs().getBoolean("carDockKey", false));
		// A new main screen reads the saved toggles: speakerphone off hides its row and the custom
		// ringer on shows its row.
		VolumeMasterActivity main = Robolectric.buildActivity(VolumeMasterActivity.class).setup().get();
		assertEquals(View.GONE, main.findViewById(R.id.speakerphone_container).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.customRinger_container).getVisibility());

		// Drained so started() sees only the HeadphoneService start caused by the headset toggle.
		while (Robo.nextService() != null) { }
		toggle(s, R.id.tb_useHeadset);
		assertEquals(1, Robo.prefs().getInt("headphone", 0));
		assertTrue(started(HeadphoneService.class));
		// Toggling back saves 0 and stops a service, which getNextStoppedService reports.
		toggle(s, R.id.tb_useHeadset);
		assertEquals(0, Robo.prefs().getInt("headphone", 1));
		assertNotNull(shadowOf(Robo.app()).getNextStoppedService());
	}

	@Test
	public void colourButtonsSaveAndPreviewThePickedColour() {
		SettingsActivity s = settings();
		Robo.click(s, R.id.btn_widget_foreground);
		ColorSelectorDialog picker = (ColorSelectorDialog) ShadowDialog.getLatestDialog();
		// The picker's content view is its first child. Children 1 to 4 are seek bars set to 255,
		// 0, 255, 0; read as alpha, red, green, blue this gives 0xFF00FF00, which is Color.GREEN,
		// the value asserted below.
		android.view.ViewGroup content = (android.view.ViewGroup) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		((SeekBar) content.getChildAt(1)).setProgress(255); // alpha
		((SeekBar) content.getChildAt(2)).setProgress(0);
		((SeekBar) content.getChildAt(3)).setProgress(255);
		((SeekBar) content.getChildAt(4)).setProgress(0);
		// Child 5 confirms the choice: the colour is saved, previewed on btn_fore1, the picker
		// closes and a widget refresh service is started.
		content.getChildAt(5).performClick();
		assertEquals(Color.GREEN, Robo.prefs().getInt("colorKey", 0));
		assertEquals(Color.GREEN, ((android.graphics.drawable.ColorDrawable) s.findViewById(R.id.btn_fore1).getBackground()).getColor());
		assertFalse(picker.isShowing());
		assertTrue(started(BufferedService.class));

		// the divider colour is behind group 2
		Robo.click(s, R.id.btn_widget_divider);
		assertEquals(PurchaseDialog.class.getName(), Robo.nextStarted().getComponent().getClassName());
	}

	@Test
	public void headsetAndCarProfilesAreChosenAndShown() {
		SettingsActivity s = settings();
		Robo.click(s, R.id.btn_headset_profile);
		// pickProfile answers the screen's for-result start with the profile list, so the button
		// label and the saved preference both come from that result.
		Robo.pickProfile(s, "Quiet");
		assertEquals("Quiet", ((TextView) s.findViewById(R.id.btn_headset_profile)).getText().toString());
		assertEquals("Quiet", Robo.prefs().getString("headphonePluggedProfile", ""));
		Robo.click(s, R.id.btn_car_profile);
		Robo.pickProfile(s, "Quiet");
		assertEquals("Quiet", Robo.prefs().getString("carDockDocked", ""));
		// A freshly built settings screen shows the saved car profile on its button.
		assertEquals("Quiet", ((TextView) settings().findViewById(R.id.btn_car_profile)).getText().toString());
	}

	private static BluetoothDevice headset() throws Exception {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		// The BluetoothClass constructor taking the class bits is reached by reflection; the
		// device is given a hands-free audio class, so it counts as a headset.
		java.lang.reflect.Constructor<BluetoothClass> c = BluetoothClass.class.getDeclaredConstructor(int.class);
		c.setAccessible(true);
		shadowOf(device).setBluetoothClass(c.newInstance(BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE));
		return device;
	}

	@Test
	public void headsetPlugAndBluetoothApplyTheHeadsetProfile() throws Exception {
		Util.SavePreference(Robo.app(), "headphone", 1);
		Util.SavePreference(Robo.app(), "headphonePluggedProfile", "Quiet");
		// The service is running before the plug broadcast is sent; idling 300 ms then runs what
		// the broadcast caused.
		Robo.runService(HeadphoneService.class, new Intent());
		Robo.app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		Robo.idle(300);
		// Media goes from 9 to Quiet's 1.
		assertEquals(1, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));

		// Reset to 9 so the Bluetooth connect shows as a fresh change to 1.
		Robo.audio().setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		// Android hands the app these broadcasts, and the device's class, only with this permission
		assertTrue(java.util.Arrays.asList(Robo.app().getPackageManager().getPackageInfo(Robo.app().getPackageName(),
				android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions).contains(android.Manifest.permission.BLUETOOTH));
		Robo.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset()));
		Robo.idle(300);
		assertEquals(1, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		Robo.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset()));
		Robo.idle(300);
		// Disconnecting brings back the level held before the connect, 9.
		assertEquals(9, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void carModeAppliesTheCarProfileAndRestoresOnExit() {
		Util.SavePreference(Robo.app(), "carDockKey", true);
		Util.SavePreference(Robo.app(), "carDockDocked", "Quiet");
		// The receiver is called directly with the app's enter and exit actions; entering applies
		// Quiet (media 1, silent) and exiting brings back media 9 and ringer normal.
		new CarDockReceiver().onReceive(Robo.app(), new Intent(Util.ENTER_CAR_MODE));
		assertEquals(1, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(AudioManager.RINGER_MODE_SILENT, Robo.audio().getRingerMode());
		new CarDockReceiver().onReceive(Robo.app(), new Intent(Util.EXIT_CAR_MODE));
		assertEquals(9, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, Robo.audio().getRingerMode());
	}

	@Test
	public void backupAndRestoreCopyTheDatabase() {
		SettingsActivity s = settings();
		Robo.click(s, R.id.btn_backup);
		// Before any storage state is set, backup shows the error toast.
		assertEquals(Robo.app().getString(R.string.pref_backup_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// mounted, but its directory can't be written: neither copy reports success
		java.nio.file.Path card = android.os.Environment.getExternalStorageDirectory().toPath();
		ShadowEnvironment.setExternalStorageDirectory(card.resolve("unwritable"));
		Robo.click(s, R.id.btn_backup);
		assertEquals(Robo.app().getString(R.string.pref_backup_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		Robo.click(s, R.id.btn_restore);
		assertEquals(Robo.app().getString(R.string.pref_restore_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// the first backup makes its folder
		ShadowEnvironment.setExternalStorageDirectory(card);
		Robo.click(s, R.id.btn_backup);
		assertEquals(Robo.app().getString(R.string.pref_backup_complete), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		DBAdapter db = new DBAdapter(Robo.app());
		db.open();
		// Deleting the only profile empties the table, so a single Quiet row afterwards can only
		// come from the restore.
		db.deleteProfile("Quiet");
		db.close();
		assertEquals(0, Robo.count("select * from profiles"));
		// Drained so the RestorePendingIntents start checked below comes from the restore.
		while (Robo.nextService() != null) { }
		Robo.click(s, R.id.btn_restore);
		assertEquals(Robo.app().getString(R.string.pref_restore_complete), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(1, Robo.count("select * from profiles where profileName = 'Quiet'"));
		assertTrue(started(RestorePendingIntents.class));
	}

	private static Notification posted(int id) {
		// Returns null when nothing is posted under that id, which the tests use to see a bar
		// removed.
		NotificationManager nm = (NotificationManager) Robo.app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(id);
	}

	@Test
	public void profileNotificationSlotsApplyOrOpenTheEditor() {
		// Group 2 is bought first; unbought, the shortcut toggle asks for that group instead of
		// posting its bar.
		Robo.buy("2");
		SettingsActivity s = settings();
		toggle(s, R.id.tb_useNotificationProfiles);
		Notification bar = posted(4413);
		assertNotNull(bar);

		// an empty slot opens the slot editor
		bar.contentView.apply(Robo.app(), null).findViewById(R.id.ib_five).performClick();
		// With slot 5 empty the service starts the slot editor instead of applying a profile.
		Robo.runService(NotificationProfilesService.class, Robo.nextService());
		assertEquals(NotificationProfileSetup.class.getName(), Robo.nextStarted().getComponent().getClassName());

		Robo.click(s, R.id.notification_profiles_edit);
		NotificationProfileSetup setup = Robolectric.buildActivity(NotificationProfileSetup.class, Robo.nextStarted()).setup().get();
		Robo.click(setup, R.id.ib_five);
		// Quiet is the only profile, so the first row of the editor's list is Quiet and slot 5 is
		// saved with it.
		Robo.row((ListView) setup.findViewById(R.id.lv_profiles), 0).performClick();
		assertEquals("Quiet", Robo.app().getSharedPreferences("notifications_key", 0).getString("notification_profle_5", ""));

		// the reposted bar's slot applies its profile
		posted(4413).contentView.apply(Robo.app(), null).findViewById(R.id.ib_five).performClick();
		// The tap's service intent carries the slot number in the id extra, 5 here.
		Intent tap = Robo.nextService();
		assertEquals(5, tap.getIntExtra("id", 0));
		Robo.runService(NotificationProfilesService.class, tap);
		// Running the service applies Quiet: media drops from 9 to 1.
		assertEquals(1, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));

		// Toggling off cancels the bar, so nothing is left under its id.
		toggle(s, R.id.tb_useNotificationProfiles);
		assertNull(posted(4413));
	}

	@Test
	public void shortcutNotificationButtonsOpenTheirScreens() {
		Robo.buy("2");
		SettingsActivity s = settings();
		toggle(s, R.id.tb_useNotificationShortcuts);
		View bar = posted(5513).contentView.apply(Robo.app(), null);
		// Buttons and expected screen names are paired by index; each name is relative to the
		// app's package.
		int[] buttons = {R.id.ib_main, R.id.ib_profiles, R.id.ib_schedules, R.id.ib_quick, R.id.ib_ringer};
		String[] screens = {"VolumeMasterActivity", "LoadProfileFromOther", "schedules.Schedules", "quick.QuickSchedule", "RingerMode"};
		Intent picker = null;
		for (int i = 0; i < buttons.length; i++) {
			bar.findViewById(buttons[i]).performClick();
			Intent opened = Robo.nextStarted();
			assertEquals("com.fenlatec.rice.volume.master.lite." + screens[i], opened.getComponent().getClassName());
			// The second button opens the profile list; its intent is kept to build that screen
			// below.
			if (i == 1) picker = opened;
		}
		LoadProfileFromOther screen = Robolectric.buildActivity(LoadProfileFromOther.class, picker).setup().get();
		// Tapping the only row, Quiet, applies it at once: media drops from 9 to 1.
		Robo.row((ListView) screen.findViewById(R.id.lv_item_list), 0).performClick();
		assertEquals(1, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		toggle(s, R.id.tb_useNotificationShortcuts);
		assertNull(posted(5513));
	}

	@Test
	public void widgetUpdateButtonRefreshesAndSaysSo() {
		SettingsActivity s = settings();
		Robo.click(s, R.id.ll_widget_update);
		assertTrue(started(BufferedService.class));
		assertEquals(Robo.app().getString(R.string.pref_widget_update), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bootAndPackageUpdateRestoreEverything() {
		Util.SavePreference(Robo.app(), "headphone", 1);
		Util.SaveNotificationPreference(Robo.app(), "notificationShortcutOnOff", true);
		DBAdapter db = new DBAdapter(Robo.app());
		db.open();
		// The end time is one hour, 3600000 ms, after now, so the entry is still running at boot
		// and must get an alarm back.
		db.insertNewQuick("Quiet", "Quiet", "false", "1", "0", Long.toString(System.currentTimeMillis() + 3600000));
		db.updateNewQuickEndTime("1", Long.toString(System.currentTimeMillis() + 3600000));
		db.close();

		// The boot receiver only hands off to BootIntentService; running that service does the
		// restore.
		new BootReceiver().onReceive(Robo.app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent boot = Robo.nextService();
		assertEquals(BootIntentService.class.getName(), boot.getComponent().getClassName());
		Robo.runService(BootIntentService.class, boot);
		assertTrue(started(HeadphoneService.class));
		assertNotNull(posted(5513));
		// The next alarm's PendingIntent targets QuickReceiver, the alarm for the quick entry.
		assertEquals(QuickReceiver.class.getName(), shadowOf(shadowOf(Robo.alarms()).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

		// Alarms are cleared so the count after the package update is only what the update
		// scheduled: one, for the same quick entry.
		shadowOf(Robo.alarms()).getScheduledAlarms().clear();
		Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.fenlatec.rice.volume.master.lite"))
				.putExtra(Intent.EXTRA_REPLACING, true);
		// A package-replaced broadcast restores the headset service and the quick alarm just as
		// boot does.
		new PackageUpdatedReceiver().onReceive(Robo.app(), replaced);
		assertTrue(started(HeadphoneService.class));
		assertEquals(1, shadowOf(Robo.alarms()).getScheduledAlarms().size());
		// the settings observer is registered: an outside change refreshes the widgets
		Robo.app().getContentResolver().notifyChange(android.provider.Settings.System.getUriFor("volume_ring"), null);
		// Idling 0 ms runs the observer's work already posted to the main looper.
		Robo.idle(0);
		assertTrue(started(BufferedService.class));
	}

	@Test
	public void speakerphoneLevelFollowsTheSpeakerDuringACall() throws Exception {
		// The speakerphone level is 6 and the earpiece call level is 2, so the voice stream should
		// switch between them as the speaker is turned on and off.
		Util.SavePreference(Robo.app(), "speakerphoneVolume", 6);
		Robo.audio().setStreamVolume(AudioManager.STREAM_VOICE_CALL, 2, 0);
		for (int i = 0; i < 2; i++) // each phone-state broadcast reaches the receiver
			new SpeakerphoneReceiver().onReceive(Robo.app(), new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		TelephonyManager tm = (TelephonyManager) Robo.app().getSystemService(Context.TELEPHONY_SERVICE);
		// Setting the call state to ringing notifies the phone-state listener, which queues the
		// SpeakerphoneService start read next.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550000");
		Intent start = Robo.nextService();
		// Kept as a controller so the service can be destroyed at the end.
		org.robolectric.android.controller.ServiceController<SpeakerphoneService> service = Robolectric.buildService(SpeakerphoneService.class, start).create().startCommand(0, 0);
		Robo.audio().setSpeakerphoneOn(true);
		// Polled because the level changes some time after setSpeakerphoneOn, not during the call.
		waitFor(AudioManager.STREAM_VOICE_CALL, 6);
		Robo.audio().setSpeakerphoneOn(false);
		waitFor(AudioManager.STREAM_VOICE_CALL, 2);
		Robo.audio().setSpeakerphoneOn(true);
		waitFor(AudioManager.STREAM_VOICE_CALL, 6);
		// Drained so the next check sees only stops caused by the idle call state.
		while (shadowOf(Robo.app()).getNextStoppedService() != null) { }
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		assertNotNull(shadowOf(Robo.app()).getNextStoppedService());
		assertNull(shadowOf(Robo.app()).getNextStoppedService()); // one listener answers
		service.destroy();
		// After destroy the voice stream is back at the earpiece level 2.
		assertEquals(2, Robo.audio().getStreamVolume(AudioManager.STREAM_VOICE_CALL));
	}

	private static void waitFor(int stream, int level) throws InterruptedException {
		// Polls every 100 ms for up to 40 tries, about four seconds, then asserts, so a level
		// never reached fails with the last value read.
		for (int i = 0; i < 40 && Robo.audio().getStreamVolume(stream) != level; i++)
			Thread.sleep(100);
		assertEquals(level, Robo.audio().getStreamVolume(stream));
	}

	@Test
	public void customRingerLevelIsUsedDuringACallAndRestoredAfter() {
		noSeparateRinger();
		Util.SavePreference(Robo.app(), "cbCustomRinger", true);
		// Custom ringer on at level 2, while the live ring stream is 5.
		Util.SavePreference(Robo.app(), "customRingerKey", 2);
		Robo.audio().setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		new PhoneReceiver().onReceive(Robo.app(), new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		TelephonyManager tm = (TelephonyManager) Robo.app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550000");
		// The ringing state makes the receiver's listener ask for PhoneService, which runStarted
		// then runs.
		Robo.runStarted(PhoneService.class);
		Robo.idle(0);
		assertEquals(2, Robo.audio().getStreamVolume(AudioManager.STREAM_RING));
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		// After the call ends, 2000 ms of main-looper time lets the restore run, bringing the ring
		// stream back from 2 to 5.
		Robo.idle(2000);
		assertEquals(5, Robo.audio().getStreamVolume(AudioManager.STREAM_RING));
	}
}
