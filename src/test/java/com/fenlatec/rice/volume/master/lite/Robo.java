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
		return app().getSharedPreferences("key", 0);
	}

	/** Unlocks a feature group the way a buyer does: the store sells it, the purchase dialog finds it. */
	public static void buy(String group) {
		IabHelper.markBoughtForTest("group_" + group);
		Robolectric.buildActivity(PurchaseDialog.class).setup();
		IabHelper.clearBoughtForTest();
	}

	/** Stores a profile as the main screen's save does. */
	public static void profile(String name, int media, int ringerMode) {
		audio().setStreamVolume(AudioManager.STREAM_MUSIC, media, 0);
		audio().setRingerMode(ringerMode);
		VolumeManager.SetStaticCurrentVolumes(app());
		new VolumeManager(app()).CreateUpdateProfile(name, "", android.view.LayoutInflater.from(app()), Util.system_volume,
				Util.ringer_volume, Util.notification_volume, Util.media_volume, Util.alarm_volume, Util.incall_volume,
				Util.speakerphone_volume, Util.ringerSetting, Util.vibrateRinger, Util.vibrateNotification,
				Util.custom_ringer_volume, "", "");
	}

	public static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	public static Intent nextService() {
		return shadowOf(app()).getNextStartedService();
	}

	/** Builds the activity's options menu as the window does, then selects item id. */
	public static boolean menu(Activity a, int id) {
		RoboMenu m = new RoboMenu(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
		return a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, m.findItem(id));
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** UpdateWidgets keeps the first context it is given: a test that follows the refresh starts it anew. */
	public static void freshWidgets() throws Exception {
		java.lang.reflect.Field f = com.fenlatec.rice.volume.master.lite.widget.UpdateWidgets.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	public static String toastText() {
		return ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	/** The row views of a list screen's adapter, bound as the screen binds them. */
	public static View row(android.widget.ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	/** A started activity's result handed back to the activity that asked for it. */
	public static void returnResult(Activity caller, Intent asked, Activity answered) {
		shadowOf(caller).receiveResult(asked, shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
	}

	public static android.database.Cursor query(String sql, String... args) {
		DBAdapter db = new DBAdapter(app());
		db.open();
		android.database.sqlite.SQLiteDatabase raw = android.database.sqlite.SQLiteDatabase.openDatabase(app().getDatabasePath("profileDB").getPath(), null, 0);
		db.close();
		return raw.rawQuery(sql, args);
	}

	public static int count(String sql, String... args) {
		android.database.Cursor c = query(sql, args);
		int n = c.getCount();
		c.close();
		return n;
	}
}
