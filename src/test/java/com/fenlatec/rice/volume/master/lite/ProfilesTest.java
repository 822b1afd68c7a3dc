/*
 * Drives the main screen, the profile list, the profile dialog and their helper screens as a user
 * would. Each intent a screen starts is passed to a freshly built activity, and that activity's
 * result is handed back with Robo.returnResult. Database rows are checked with Robo.count queries.
 * The static editing flag is reset before every test, because it outlives an activity.
 */
package com.fenlatec.rice.volume.master.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Profiles from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

	@Before
	public void notEditing() {
		// _isEditing is static, so a test that left editing on would change the next test's main
		// screen.
		VolumeMasterActivity._isEditing = false;
	}

	private VolumeMasterActivity main() {
		return Robolectric.buildActivity(VolumeMasterActivity.class).setup().get();
	}

	/**
	 * The intent the main screen started for the list, kept so back can answer that exact request.
	 */
	private Intent asked;
	/**
	 * Kept so a test can pause and resume the list screen later.
	 */
	private org.robolectric.android.controller.ActivityController<LoadProfile> listScreen;

	/** Opens the profile list from the main screen's profiles button. */
	private LoadProfile openList(VolumeMasterActivity a) {
		Robo.click(a, R.id.ib_profiles);
		// The request is taken from the main screen's shadow, so the button must start the list
		// for a result.
		asked = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(LoadProfile.class.getName(), asked.getComponent().getClassName());
		listScreen = Robolectric.buildActivity(LoadProfile.class, asked).setup();
		return listScreen.get();
	}

	private void back(VolumeMasterActivity a, Activity answered) {
		Robo.returnResult(a, asked, answered);
		// Idling the main looper runs the work that result handling posts, such as the toasts
		// checked later.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private EditText nameField(VolumeMasterActivity a) {
		// The name field sits in the action bar's custom view, not in the activity layout.
		return (EditText) a.getActionBar().getCustomView().findViewById(R.id.etxt_id);
	}

	@Test
	public void createProfileStoresCurrentLevelsAndLeavesEditing() {
		VolumeMasterActivity a = main();
		LoadProfile list = openList(a);
		// Menu item 1 of the list starts a new profile, as the create helper also relies on.
		Robo.menu(list, 1);
		back(a, list);
		// Returning from the list with that choice puts the main screen into editing.
		assertTrue(VolumeMasterActivity._isEditing);

		// an empty name outlines the field in red and keeps editing
		Robo.click(a, R.id.ib_profiles);
		assertTrue(VolumeMasterActivity._isEditing);
		// The red is read from the custom view's background, which must therefore be a
		// ColorDrawable.
		assertEquals(Color.RED, ((ColorDrawable) a.getActionBar().getCustomView().getBackground()).getColor());

		// Levels set now, after editing began, are the ones the save stores.
		Robo.audio().setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		Robo.audio().setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		nameField(a).setText("Work");
		Robo.click(a, R.id.ib_profiles);
		assertFalse(VolumeMasterActivity._isEditing);
		// Levels are stored as text, so media is compared with '7'; the ringer mode is bound as a
		// parameter.
		assertEquals(1, Robo.count("select * from profiles where profileName = 'Work' and media = '7' and ringerMode = ?",
				String.valueOf(AudioManager.RINGER_MODE_VIBRATE)));
		assertEquals("saved", Robo.toastText());
	}

	@Test
	public void tapOnAProfileAppliesIt() {
		// Quiet holds music 2 and silent, unlike the current 9 and normal, so applying it is
		// visible.
		Robo.profile("Quiet", 2, AudioManager.RINGER_MODE_SILENT);
		Robo.audio().setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		Robo.audio().setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		VolumeMasterActivity a = main();
		LoadProfile list = openList(a);
		Robo.row((ListView) list.findViewById(R.id.lv_item_list), 0).performClick();
		// The tap applies the profile inside the list screen, before any result reaches the main
		// screen.
		assertEquals(2, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(AudioManager.RINGER_MODE_SILENT, Robo.audio().getRingerMode());
		back(a, list);
		// The loaded message appears only after the list's result is handed back.
		assertEquals("Quiet loaded", Robo.toastText());
	}

	/** Long-press on the list's only row opens the profile dialog. */
	private DialogActivity longPress(LoadProfile list) {
		// The list must start the dialog for a result, since the request is read from that queue.
		Robo.row((ListView) list.findViewById(R.id.lv_item_list), 0).performLongClick();
		Intent dialog = shadowOf(list).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(DialogActivity.class, dialog).setup().get();
	}

	@Test
	public void editingAProfileUpdatesItAndRenamesItEverywhere() {
		Robo.profile("Work", 3, AudioManager.RINGER_MODE_NORMAL);
		// Every table that holds profile names gets one row naming Work, so the rename can be
		// checked in each of them.
		DBAdapter db = new DBAdapter(Robo.app());
		db.open();
		// The tables are created here because the main screen, which would create them, is built
		// only later.
		db.createIfNotExists();
		db.createNewQuickTableIfNotExists();
		db.createNewExceptionsTableIfNotExists();
		db.createVibrateTableIfNotExists();
		db.insertSchedule("Work", "true", "true", "true", "true", "true", "true", "true", "8", "0", "false");
		// Work is both the start and the end profile of this quick entry, so both columns must be
		// renamed.
		db.insertNewQuick("Work", "Work", "false", "1", "0", "");
		db.insertNewException("true", "true", "true", "Work", "", "", "Bob", "5551234", "", "", "", "", "true", "true", "true", "true", "true", "true", "true", "true", "", "", "", "");
		db.insertVibrate("Work", "com.example.app", "100,200", "true", "App");
		db.close();
		// Music at 9 differs from Work's 3, so applying Work for editing is visible.
		Robo.audio().setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);

		VolumeMasterActivity a = main();
		LoadProfile list = openList(a);
		DialogActivity dialog = longPress(list);
		// The Edit choice reaches the list as the dialog's result, and the list applies the
		// profile before answering the main screen.
		Robo.click(dialog, R.id.btn_edit_dialog);
		Robo.returnResult(list, dialog.getIntent(), dialog);
		assertEquals(3, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC)); // applied for editing
		back(a, list);
		assertTrue(VolumeMasterActivity._isEditing);
		// Editing starts with the old name already filled in.
		assertEquals("Work", nameField(a).getText().toString());

		Robo.audio().setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		nameField(a).setText("Office");
		Robo.click(a, R.id.ib_profiles);
		// Renaming keeps a single row that carries the new name and the new level 5; no row keeps
		// Work.
		assertEquals(1, Robo.count("select * from profiles where profileName = 'Office' and media = '5'"));
		assertEquals(0, Robo.count("select * from profiles where profileName = 'Work'"));
		assertEquals(1, Robo.count("select * from schedules where profileName = 'Office'"));
		assertEquals(1, Robo.count("select * from quickTable where qStartProfile = 'Office' and qendProfile = 'Office'"));
		assertEquals(1, Robo.count("select * from exceptionsTable where profile = 'Office'"));
		assertEquals(1, Robo.count("select * from vibrateTable where profile = 'Office'"));
	}

	@Test
	public void deleteAsksFirstThenRemovesTheProfileEverywhere() {
		Robo.profile("Gym", 3, AudioManager.RINGER_MODE_NORMAL);
		DBAdapter db = new DBAdapter(Robo.app());
		db.open();
		db.createIfNotExists();
		// One schedule row for Gym is stored before the restore service runs.
		db.insertSchedule("Gym", "true", "true", "true", "true", "true", "true", "true", "8", "0", "true");
		db.close();
		Robolectric.buildService(com.fenlatec.rice.volume.master.lite.schedules.RestorePendingIntents.class).create().startCommand(0, 0);
		android.app.AlarmManager alarms = (android.app.AlarmManager) Robo.app().getSystemService(android.content.Context.ALARM_SERVICE);
		// One alarm shows the schedule was registered, so its removal can be checked after the
		// deletion.
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

		VolumeMasterActivity a = main();
		DialogActivity dialog = longPress(openList(a));
		// No keeps it
		Robo.click(dialog, R.id.btn_delete_dialog);
		// Delete asks through YesNoDialog, which it starts for a result.
		Intent ask = shadowOf(dialog).getNextStartedActivityForResult().intent;
		YesNoDialog no = Robolectric.buildActivity(YesNoDialog.class, ask).setup().get();
		Robo.click(no, R.id.btn_no);
		// Answering No returns RESULT_CANCELED, so the profile stays.
		Robo.returnResult(dialog, ask, no);
		assertEquals(1, Robo.count("select * from profiles where profileName = 'Gym'"));
		// The id is read while the profile still exists, so it can be compared with the deletion
		// broadcast.
		String id = DBAdapter.GetProfileIDHelper(Robo.app(), "Gym");

		Robo.click(dialog, R.id.btn_delete_dialog);
		ask = shadowOf(dialog).getNextStartedActivityForResult().intent;
		YesNoDialog yes = Robolectric.buildActivity(YesNoDialog.class, ask).setup().get();
		Robo.click(yes, R.id.btn_yes);
		Robo.returnResult(dialog, ask, yes);
		// Yes removes the profile, its schedule and that schedule's alarm.
		assertEquals(0, Robo.count("select * from profiles where profileName = 'Gym'"));
		assertEquals(0, Robo.count("select * from schedules where profileName = 'Gym'"));
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
		Intent deleted = null;
		// The loop keeps the last matching broadcast; if none matches, deleted stays null and the
		// next line fails.
		for (Intent i : shadowOf(Robo.app()).getBroadcastIntents())
			if ("com.fenlatec.rice.volume.master.PROFILE_DELETED".equals(i.getAction())) deleted = i;
		assertEquals("Gym", deleted.getStringExtra("profile"));
		assertEquals(id, deleted.getStringExtra("id"));
		// Guards against both ids being null, which the assertEquals above would accept.
		assertTrue(id != null);
	}

	@Test
	public void chosenIconIsStoredAndShownInTheList() {
		Robo.profile("Night", 1, AudioManager.RINGER_MODE_SILENT);
		VolumeMasterActivity a = main();
		LoadProfile list = openList(a);
		// The icon part of the row, not the whole row, opens ChooseIcon.
		Robo.row((ListView) list.findViewById(R.id.lv_item_list), 0).findViewById(R.id.ll_icon_button).performClick();
		Intent choose = Robo.nextStarted();
		ChooseIcon icons = Robolectric.buildActivity(ChooseIcon.class, choose).setup().get();
		// The content root's first child is ChooseIcon's column, and child 2 is the third ICONS
		// entry, a_clock.
		android.view.ViewGroup grid = (android.view.ViewGroup) icons.findViewById(android.R.id.content);
		((android.view.ViewGroup) grid.getChildAt(0)).getChildAt(2).performClick();
		assertTrue(icons.isFinishing());
		assertEquals(1, Robo.count("select * from profiles where profileName = 'Night' and profileIcon = 'a_clock'"));
		// Pausing and resuming the list takes it through its resume path before the row is read
		// again.
		listScreen.pause().resume();
		android.widget.ImageView iv = (android.widget.ImageView) Robo.row((ListView) list.findViewById(R.id.lv_item_list), 0).findViewById(R.id.iv_icon);
		// The row's icon must come from the drawable named by the stored profileIcon.
		assertEquals(R.drawable.a_clock, shadowOf(iv.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void voiceTextOptionStoresStateAndBroadcasts() {
		android.content.pm.PackageInfo companion = new android.content.pm.PackageInfo();
		companion.packageName = "com.fenlatec.rice.voice.text";
		// Installing the companion package makes the dialog show the voice text option.
		shadowOf(Robo.app().getPackageManager()).installPackage(companion);
		Robo.profile("Car", 4, AudioManager.RINGER_MODE_NORMAL);
		// The dialog is built directly, with only a profileName extra.
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, new Intent().putExtra("profileName", "Car")).setup().get();
		assertEquals(android.view.View.VISIBLE, dialog.findViewById(R.id.ll_voiceTextContainer).getVisibility());
		Robo.click(dialog, R.id.cb_onOff);
		// The check box stores 1; the toggle then stores 2 and broadcasts the on state.
		assertEquals(1, Robo.count("select * from profiles where profileName = 'Car' and voiceText = '1'"));
		Robo.click(dialog, R.id.tb_voiceText);
		assertEquals(1, Robo.count("select * from profiles where profileName = 'Car' and voiceText = '2'"));
		// The latest broadcast is taken, so the toggle's broadcast must be the last one sent.
		Intent sent = shadowOf(Robo.app()).getBroadcastIntents().get(shadowOf(Robo.app()).getBroadcastIntents().size() - 1);
		assertEquals("com.fenlatec.rice.voice.text_BROADCAST", sent.getAction());
		assertTrue(sent.getBooleanExtra("onoff_broadcast", false));
		// unchecking the box while the option is on disables it
		Robo.click(dialog, R.id.cb_onOff);
		assertEquals(1, Robo.count("select * from profiles where profileName = 'Car' and voiceText = '0'"));
	}

	@Test
	public void ringerModeScreenSetsTheModeAndVibrateWhenRinging() throws Exception {
		VolumeMasterActivity a = main();
		Robo.click(a, R.id.ib_ringer);
		// The ringer button starts RingerMode for a result, and its intent builds the screen.
		RingerMode screen = Robolectric.buildActivity(RingerMode.class, shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
		Robo.click(screen, R.id.ll_ring_silent);
		assertEquals(AudioManager.RINGER_MODE_SILENT, Robo.audio().getRingerMode());
		Robo.click(screen, R.id.ll_ring_vibrate);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, Robo.audio().getRingerMode());
		Robo.click(screen, R.id.ll_ring_normal);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, Robo.audio().getRingerMode());
		// The vibrate-and-ring state before the click is unknown, so only its flip is checked.
		boolean was = VolumeManager.IsVibrateAndRingON(Robo.app());
		Robo.click(screen, R.id.cb_vibrateAndRing);
		assertEquals(!was, VolumeManager.IsVibrateAndRingON(Robo.app()));
	}

	private static Intent picked(String uri) {
		// Imitates the ringtone picker's answer, which carries the chosen URI under
		// EXTRA_RINGTONE_PICKED_URI.
		return new Intent().putExtra(android.media.RingtoneManager.EXTRA_RINGTONE_PICKED_URI, android.net.Uri.parse(uri));
	}

	@Test
	public void ringtoneChooserSetsDefaultsOutsideEditing() {
		// Started with no extras, the chooser works on the system defaults rather than on a
		// profile.
		RingtoneChooser chooser = Robolectric.buildActivity(RingtoneChooser.class).setup().get();
		Robo.click(chooser, R.id.ll_ringerRingtone);
		Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
		assertEquals(android.media.RingtoneManager.ACTION_RINGTONE_PICKER, pick.getAction());
		// The picker itself never runs; its result is fed straight to the chooser.
		shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, picked("content://media/internal/audio/media/7"));
		// Menu item 1 commits the pick, after which the system default ringtone is media 7.
		Robo.menu(chooser, 1);
		assertEquals("content://media/internal/audio/media/7",
				android.media.RingtoneManager.getActualDefaultRingtoneUri(Robo.app(), android.media.RingtoneManager.TYPE_RINGTONE).toString());
	}

	@Test
	public void ringtonesPickedWhileEditingBelongToTheProfile() {
		Robo.profile("Home", 4, AudioManager.RINGER_MODE_NORMAL);
		DBAdapter db = new DBAdapter(Robo.app());
		db.open();
		// The last two arguments set Home's notification and ringer sounds to media 11 and 12, as
		// the asserts below show.
		db.updateProfile("Home", "Home", "1", "1", "1", "4", "1", "1", "1", "2", "0", "0", "3",
				"content://media/internal/audio/media/11", "content://media/internal/audio/media/12");
		db.close();
		// the chooser shows and returns the profile's own sounds
		RingtoneChooser chooser = Robolectric.buildActivity(RingtoneChooser.class,
				new Intent().putExtra("isEditing", true).putExtra("profile", "Home")).setup().get();
		Robo.menu(chooser, 1);
		Intent result = shadowOf(chooser).getResultIntent();
		assertEquals("content://media/internal/audio/media/11", result.getStringExtra("notificationRingtone"));
		assertEquals("content://media/internal/audio/media/12", result.getStringExtra("ringerRingtone"));
		// and loading the profile applies them
		new VolumeManager(Robo.app()).loadProfile("Home", "LoadProfile");
		// Loading Home makes media 12 the system ringtone and media 11 the notification sound.
		assertEquals("content://media/internal/audio/media/12",
				android.media.RingtoneManager.getActualDefaultRingtoneUri(Robo.app(), android.media.RingtoneManager.TYPE_RINGTONE).toString());
		assertEquals("content://media/internal/audio/media/11",
				android.media.RingtoneManager.getActualDefaultRingtoneUri(Robo.app(), android.media.RingtoneManager.TYPE_NOTIFICATION).toString());
	}

	/** Opens the bubble menu from the main screen and picks the entry whose view has this id. */
	private void bubble(VolumeMasterActivity a, int id) {
		Robo.click(a, R.id.ib_bubble);
		// The bubble menu is started for a result and answered back to the main screen, which then
		// opens the chosen entry.
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		Bubble menu = Robolectric.buildActivity(Bubble.class, asked).setup().get();
		Robo.click(menu, id);
		Robo.returnResult(a, asked, menu);
	}

	/** Starts a new profile from the profile list's add item and names it. */
	private void create(VolumeMasterActivity a, String name) {
		LoadProfile list = openList(a);
		Robo.menu(list, 1);
		back(a, list);
		nameField(a).setText(name);
	}

	@Test
	public void eachProfileKeepsItsOwnRingtones() {
		// Each check binds the profile name and both sound URIs to this query.
		String sounds = "select * from profiles where profileName = ? and ringtoneNotification = ? and ringtoneRinger = ?";
		VolumeMasterActivity a = main();
		create(a, "Home");
		bubble(a, R.id.btn_ringtone);
		// Inside the chooser, the notification gets media 21 and the ringer gets media 22, and
		// menu item 1 returns both to the editing main screen.
		Robo.answer(a, RingtoneChooser.class, c -> {
			Robo.click(c, R.id.ll_notificationRingtone);
			shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked("content://media/internal/audio/media/21"));
			Robo.click(c, R.id.ll_ringerRingtone);
			shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked("content://media/internal/audio/media/22"));
			Robo.menu(c, 1);
		});
		// Saving stores the sounds held since the chooser returned.
		Robo.click(a, R.id.ib_profiles);
		assertEquals(1, Robo.count(sounds, "Home", "content://media/internal/audio/media/21", "content://media/internal/audio/media/22"));

		// a new profile made without the chooser has no sounds
		create(a, "Work");
		Robo.click(a, R.id.ib_profiles);
		// Work is saved with both sound columns blank, so Home's picks were not carried over to
		// the next new profile.
		assertEquals(1, Robo.count(sounds, "Work", "", ""));

		// Home edited without the chooser keeps its own
		LoadProfile list = openList(a);
		// The test relies on Home being row 0 of the list.
		DialogActivity dialog = longPress(list); // "Home"
		Robo.click(dialog, R.id.btn_edit_dialog);
		Robo.returnResult(list, dialog.getIntent(), dialog);
		back(a, list);
		Robo.click(a, R.id.ib_profiles);
		assertEquals(1, Robo.count(sounds, "Home", "content://media/internal/audio/media/21", "content://media/internal/audio/media/22"));
	}

	@Test
	public void bubbleMenuOpensItsScreensAndPlugins() {
		VolumeMasterActivity a = main();
		// Each screen entry is checked by the class of the next activity started.
		bubble(a, R.id.btn_exceptions);
		assertEquals(com.fenlatec.rice.volume.master.lite.exceptions.Exceptions.class.getName(), Robo.nextStarted().getComponent().getClassName());
		bubble(a, R.id.btn_vibrate);
		assertEquals(com.fenlatec.rice.volume.master.lite.vibrate.VibrateCustom.class.getName(), Robo.nextStarted().getComponent().getClassName());
		bubble(a, R.id.btn_ringtone);
		assertEquals(RingtoneChooser.class.getName(), Robo.nextStarted().getComponent().getClassName());

		// a plug-in that is not installed: its store page
		bubble(a, R.id.ll_wifi);
		// The store intent is checked by its data, which names the plug-in's package.
		assertEquals("market://details?id=" + ContextExit.WIFI_PLUGIN_PACKAGE_NAME, Robo.nextStarted().getDataString());
		// once installed: the plug-in itself
		android.content.pm.PackageInfo plugin = new android.content.pm.PackageInfo();
		plugin.packageName = ContextExit.WIFI_PLUGIN_PACKAGE_NAME;
		shadowOf(Robo.app().getPackageManager()).installPackage(plugin);
		bubble(a, R.id.ll_wifi);
		// Once the plug-in is installed, it is started by an action built from its package name.
		assertEquals(ContextExit.WIFI_PLUGIN_PACKAGE_NAME + ".START_ACTIVITY_WIFI_PLUGIN", Robo.nextStarted().getAction());
	}

	@Test
	public void menuItemsSendTheirIntents() {
		VolumeMasterActivity a = main();
		// Menu items are picked by index, 1 to 5 in order: About, store search, share chooser,
		// settings and a view intent.
		Robo.menu(a, 1);
		Intent about = Robo.nextStarted();
		assertEquals(About.class.getName(), about.getComponent().getClassName());
		About screen = Robolectric.buildActivity(About.class, about).setup().get();
		assertEquals("1.0", ((android.widget.TextView) screen.findViewById(R.id.txt_versionNumber)).getText().toString());
		Robo.click(screen, R.id.btn_contactMe);
		// Contact starts an intent whose data URI's scheme-specific part is the support address.
		assertEquals("support@vendor-site.example", Robo.nextStarted().getData().getSchemeSpecificPart());
		Robo.click(screen, R.id.btn_site);
		assertEquals(Intent.ACTION_VIEW, Robo.nextStarted().getAction());
		Robo.menu(a, 2);
		assertTrue(Robo.nextStarted().getDataString().startsWith("market://search"));
		Robo.menu(a, 3);
		assertEquals(Intent.ACTION_CHOOSER, Robo.nextStarted().getAction());
		Robo.menu(a, 4);
		assertEquals(SettingsActivity.class.getName(), Robo.nextStarted().getComponent().getClassName());
		Robo.menu(a, 5);
		assertEquals(Intent.ACTION_VIEW, Robo.nextStarted().getAction());
	}

	@Test
	public void outsideVolumeChangeRefreshesTheOpenMainScreen() throws Exception {
		Robo.freshWidgets();
		// a turned screen is made anew and leaves no observer of the old one behind
		VolumeMasterActivity a = Robolectric.buildActivity(VolumeMasterActivity.class).setup().recreate().get();
		// Exactly one observer means the destroyed instance unregistered its own.
		assertEquals(1, shadowOf(Robo.app().getContentResolver()).getContentObservers(android.provider.Settings.System.CONTENT_URI).size());
		Robo.audio().setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
		// Notifying a system settings URI reaches the registered observer, which forces a widget
		// refresh that starts services.
		Robo.app().getContentResolver().notifyChange(android.provider.Settings.System.getUriFor("volume_music"), null);
		Intent refresh;
		// Started services are skipped until the BufferedService request, whose intent is then run
		// by hand.
		while ((refresh = Robo.nextService()) != null && !refresh.getComponent().getClassName().endsWith("BufferedService")) { }
		Robolectric.buildService(com.fenlatec.rice.volume.master.lite.widget.BufferedService.class, refresh).create().startCommand(0, 0);
		Robo.idle(300);
		// The media bar showing 8 proves the refresh reached the open screen, not only the
		// widgets.
		assertEquals(8, ((android.widget.SeekBar) a.findViewById(R.id.sb_media)).getProgress());
	}

	@Test
	public void startUpCreatesTablesRestoresAlarmsAndWritesWidgetInfo() throws Exception {
		// Mounted external storage lets start-up write the widget info file that is checked last.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		main();
		assertEquals(0, Robo.count("select * from quickTable"));
		assertEquals(0, Robo.count("select * from exceptionsTable"));
		assertEquals(0, Robo.count("select * from schedules"));
		boolean restored = false;
		Intent service;
		// Drains every started service and notes whether any was RestorePendingIntents; their
		// order does not matter.
		while ((service = Robo.nextService()) != null)
			restored |= service.getComponent().getClassName().endsWith("RestorePendingIntents");
		assertTrue(restored);
		// The widget info file on external storage must have content.
		assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Audio Control/widget_info_1.2.txt").length() > 0);
	}
}
