/*
 * Static helpers the tests share, all working on the one Robolectric application. They reach its
 * audio, alarm and preference services, read the activities and services it has asked to start,
 * and drive menus, clicks, list rows, services and receivers the way the system would. Each read
 * of a started intent removes it from Robolectric's queue, so tests drain the queue before a step
 * whose starts they check. Results of startActivityForResult go back through answer and
 * returnResult. The database helpers open the app's profile database by path so tests can count
 * rows.
 */
package com.fenlatec.rice.volume.master.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.View;
import android.view.Window;

import com.fenlatec.rice.volume.master.lite.iab.IabHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the tests: each goes through the app's own screens and classes. */
public class Robo {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static AudioManager audio() {
		return (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
	}

	public static SharedPreferences prefs() {
		// The tests assert against this preference file, "key", opened in private mode.
		return app().getSharedPreferences("key", 0);
	}

	/** Unlocks a feature group the way a buyer does: the store sells it, the purchase dialog finds it. */
	public static void buy(String group) {
		// The mark makes the store report the group as sold only while the dialog below is built.
		IabHelper.markBoughtForTest("group_" + group);
		// Built with no group extra, the dialog finds the sale and saves it to the preferences.
		Robolectric.buildActivity(PurchaseDialog.class).setup();
		// Clearing the mark leaves only the saved preference, as after a real purchase.
		IabHelper.clearBoughtForTest();
	}

	/** Stores a profile as the main screen's save does. */
	public static void profile(String name, int media, int ringerMode) {
		// The live stream and ringer are set first because SetStaticCurrentVolumes copies the
		// current levels into Util's static fields, which CreateUpdateProfile then stores under
		// the name.
		audio().setStreamVolume(AudioManager.STREAM_MUSIC, media, 0);
		audio().setRingerMode(ringerMode);
		VolumeManager.SetStaticCurrentVolumes(app());
		new VolumeManager(app()).CreateUpdateProfile(name, "", android.view.LayoutInflater.from(app()), Util.system_volume,
				Util.ringer_volume, Util.notification_volume, Util.media_volume, Util.alarm_volume, Util.incall_volume,
				Util.speakerphone_volume, Util.ringerSetting, Util.vibrateRinger, Util.vibrateNotification,
				Util.custom_ringer_volume, "", "");
	}

	public static Intent nextStarted() {
		// Returns null once no start is left; each call removes the start it returns.
		return shadowOf(app()).getNextStartedActivity();
	}

	public static Intent nextService() {
		return shadowOf(app()).getNextStartedService();
	}

	/** Builds the activity's options menu as the window does, then selects item id; false when it has none. */
	public static boolean menu(Activity a, int id) {
		RoboMenu m = new RoboMenu(a);
		// Created and then prepared in the order the window calls them, so preparation works on
		// the created menu.
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
		// The short-circuit skips selection when the item is missing, returning false instead of
		// passing null to onMenuItemSelected.
		return m.findItem(id) != null && a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, m.findItem(id));
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static void idle(long ms) {
		// Runs main-looper tasks that fall due within ms, so work posted with a delay up to that
		// long runs.
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** UpdateWidgets keeps the first context it is given: a test that follows the refresh starts it anew. */
	public static void freshWidgets() throws Exception {
		// Sets the static field to null by reflection; this must run before the first widget
		// refresh of the test.
		java.lang.reflect.Field f = com.fenlatec.rice.volume.master.lite.widget.UpdateWidgets.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Every toast text shown so far, in order. */
	public static java.util.List<String> toasts() {
		java.util.List<String> texts = new java.util.ArrayList<String>();
		for (android.widget.Toast t : shadowOf(app()).getShownToasts())
			texts.add(((android.widget.TextView) t.getView().findViewById(R.id.tv_toast)).getText().toString());
		return texts;
	}

	public static String toastText() {
		return ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	/** A list screen's row as the list lays it out. */
	public static View row(android.widget.ListView lv, int position) {
		// A ListView has no child views until laid out; measuring and laying it out at 480 by 4000
		// pixels creates the rows that fit, and a row below that height stays absent.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		// Child indices start at the first visible row, so the position is shifted by it; with
		// nothing scrolled the shift is zero.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	/**
	 * Answers the caller's next startActivityForResult: builds the asked screen, lets the test act on
	 * it, and hands its result back.
	 */
	public static <T extends Activity> T answer(Activity caller, Class<T> cls, java.util.function.Consumer<T> act) {
		// Takes the caller's next for-result start, so any earlier for-result start must already
		// have been consumed.
		Intent asked = shadowOf(caller).getNextStartedActivityForResult().intent;
		// Fails at once when the caller asked for a different screen.
		org.junit.Assert.assertEquals(cls.getName(), asked.getComponent().getClassName());
		T screen = Robolectric.buildActivity(cls, asked).setup().get();
		act.accept(screen);
		// Hands back whatever result code and data the screen set during act.
		returnResult(caller, asked, screen);
		return screen;
	}

	/** Picks the profile of that name in the profile picker the caller opened. */
	public static void pickProfile(Activity caller, String name) {
		answer(caller, LoadProfileFromOther.class, p -> {
			android.widget.ListView lv = (android.widget.ListView) p.findViewById(R.id.lv_item_list);
			// Walks every adapter position and clicks each row whose name matches, so two profiles
			// with the same name are both clicked.
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				View row = row(lv, i);
				if (name.equals(((android.widget.TextView) row.findViewById(R.id.tv_profileName_adapter)).getText().toString()))
					row.performClick();
			}
		});
	}

	/** Runs a service the app started, as the system would. */
	public static <T extends android.app.Service> T runService(Class<T> cls, Intent intent) {
		// Creates the service and delivers one start command with flags 0 and start id 0; the
		// service is left running.
		return Robolectric.buildService(cls, intent).create().startCommand(0, 0).get();
	}

	/** Runs every service of that class the app has asked to start; false when none was asked. */
	public static boolean runStarted(Class<? extends android.app.Service> cls) {
		boolean ran = false;
		Intent i;
		// Drains the whole service-start queue: starts of other classes are dropped, not kept for
		// later reads.
		while ((i = nextService()) != null) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				runService(cls, i);
				ran = true;
			}
		}
		return ran;
	}

	public static android.app.AlarmManager alarms() {
		return (android.app.AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
	}

	/** Fires a recorded alarm as AlarmManager would: its broadcast reaches the receiver it names. */
	public static void fire(org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		// The saved intent of the alarm's PendingIntent is the broadcast the alarm would send.
		deliver(shadowOf(alarm.operation).getSavedIntent());
	}

	/** Delivers an explicit broadcast to the manifest receiver it names, as the system does. */
	public static void deliver(Intent broadcast) throws Exception {
		((android.content.BroadcastReceiver) Class.forName(broadcast.getComponent().getClassName()).newInstance()).onReceive(app(), broadcast);
		// Runs what the receiver posted to the main looper, so its follow-up work is done before
		// the test checks.
		ShadowLooper.idleMainLooper();
	}

	/** A started activity's result handed back to the activity that asked for it. */
	public static void returnResult(Activity caller, Intent asked, Activity answered) {
		// The caller's onActivityResult receives the result code and data the answered activity
		// set.
		shadowOf(caller).receiveResult(asked, shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
	}

	public static android.database.Cursor query(String sql, String... args) {
		// DBAdapter is opened before the raw open of profileDB by path and closed after it; the
		// raw connection stays open for the returned cursor.
		DBAdapter db = new DBAdapter(app());
		db.open();
		android.database.sqlite.SQLiteDatabase raw = android.database.sqlite.SQLiteDatabase.openDatabase(app().getDatabasePath("profileDB").getPath(), null, 0);
		db.close();
		// The caller must close the cursor.
		return raw.rawQuery(sql, args);
	}

	public static int count(String sql, String... args) {
		android.database.Cursor c = query(sql, args);
		// getCount runs the query, so this is the number of matching rows.
		int n = c.getCount();
		c.close();
		return n;
	}
}
