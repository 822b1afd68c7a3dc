/*
 * Exercises scheduled profile changes and quick timers under Robolectric. Schedules are created
 * through CreateSchedule or inserted with DBAdapter. RestorePendingIntents arms their alarms in
 * the shadow AlarmManager, and firing an alarm is checked to apply the profile and arm the next
 * one. A quick timer applies its start profile at once and arms a single alarm that applies its
 * end profile. Assertions tell the profiles apart by music volume: 1 for Quiet, which also sets
 * the ringer silent, and 12 for Loud. onlyAlarm fails unless exactly one alarm is armed.
 */
package com.fenlatec.rice.volume.master.lite.schedules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenlatec.rice.volume.master.lite.DBAdapter;
import com.fenlatec.rice.volume.master.lite.DaysPicker;
import com.fenlatec.rice.volume.master.lite.NumberPickerAdvanced;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.Robo;
import com.fenlatec.rice.volume.master.lite.TimePickerAdvanced12;
import com.fenlatec.rice.volume.master.lite.TimePickerAdvanced24;
import com.fenlatec.rice.volume.master.lite.YesNoDialog;
import com.fenlatec.rice.volume.master.lite.quick.CreateQuick;
import com.fenlatec.rice.volume.master.lite.quick.QuickDialogActivity;
import com.fenlatec.rice.volume.master.lite.quick.QuickSchedule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** Schedules and quick timers. */
@RunWith(RobolectricTestRunner.class)
public class SchedulesQuickTest {

	@Before
	public void unlockedWithProfiles() {
		Robolectric.buildActivity(com.fenlatec.rice.volume.master.lite.VolumeMasterActivity.class).setup();
		Robo.buy("1");
		Robo.profile("Quiet", 1, AudioManager.RINGER_MODE_SILENT);
		Robo.profile("Loud", 12, AudioManager.RINGER_MODE_NORMAL);
	}

	/**
	 * Picks the picker class the create screen will start from the 12/24-hour setting, so pickTime
	 * works in both modes. TimePickerAdvanced12 must extend TimePickerAdvanced24 to fit this
	 * return type.
	 */
	private static Class<? extends TimePickerAdvanced24> timePicker() {
		return com.fenlatec.rice.volume.master.lite.Util.Is24HourFormat(Robo.app()) ? TimePickerAdvanced24.class : TimePickerAdvanced12.class;
	}

	/**
	 * The hour is given in 24-hour form even in 12-hour mode, because TimePicker.setCurrentHour
	 * takes 0..23.
	 */
	private static void pickTime(CreateSchedule create, int hour, int minute) {
		Robo.click(create, R.id.btn_chooseTime);
		Robo.answer(create, timePicker(), p -> {
			((TimePicker) p.findViewById(R.id.tp_time)).setCurrentHour(hour);
			((TimePicker) p.findViewById(R.id.tp_time)).setCurrentMinute(minute);
			Robo.click(p, R.id.btn_ok);
		});
	}

	/**
	 * Ticks one day box, then confirms with menu item 1.
	 */
	private static void pickDay(android.app.Activity caller, int box) {
		Robo.answer(caller, DaysPicker.class, d -> {
			Robo.click(d, box);
			Robo.menu(d, 1);
		});
	}

	private static ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
		java.util.List<ShadowAlarmManager.ScheduledAlarm> all = shadowOf(Robo.alarms()).getScheduledAlarms();
		assertEquals(1, all.size());
		return all.get(0);
	}

	@Test
	public void createScheduleStoresItAndArmsTheNextAlarm() {
		Schedules list = Robolectric.buildActivity(Schedules.class).setup().get();
		Robo.menu(list, 1);
		Intent asked = shadowOf(list).getNextStartedActivityForResult().intent;
		CreateSchedule create = Robolectric.buildActivity(CreateSchedule.class, asked).setup().get();

		// Each failed save's latest toast names the next missing field in this order: profile,
		// days, time. Nothing is stored until all three are set.
		Robo.menu(create, 1);
		assertEquals(Robo.app().getString(R.string.toast_profile_name), Robo.toastText());
		Robo.click(create, R.id.btn_chooseProfile);
		Robo.pickProfile(create, "Quiet");
		Robo.menu(create, 1);
		assertEquals(Robo.app().getString(R.string.toast_days), Robo.toastText());
		Robo.click(create, R.id.btn_daysOfWeek);
		pickDay(create, R.id.cb_mon);
		assertEquals("Mon", ((TextView) create.findViewById(R.id.btn_daysOfWeek)).getText().toString());
		Robo.menu(create, 1);
		assertEquals(Robo.app().getString(R.string.toast_time), Robo.toastText());
		assertEquals(0, Robo.count("select * from schedules"));

		pickTime(create, 7, 30);
		Robo.menu(create, 1);
		// Hour and minute are stored as the unpadded strings '7' and '30', and every day not
		// picked is 'false'.
		assertEquals(1, Robo.count("select * from schedules where profileName = 'Quiet' and dayMonday = 'true' and dayTuesday = 'false' and timeHour = '7' and timeMinute = '30'"));
		// A true result means the save started RestorePendingIntents; running it is what arms the
		// alarm.
		assertTrue(Robo.runStarted(RestorePendingIntents.class));
		Calendar when = Calendar.getInstance();
		when.setTimeInMillis(onlyAlarm().triggerAtTime);
		// The trigger is a Monday at 7:30 strictly in the future, so on a Monday after 7:30 it
		// falls on the following week.
		assertEquals(Calendar.MONDAY, when.get(Calendar.DAY_OF_WEEK));
		assertEquals(7, when.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, when.get(Calendar.MINUTE));
		assertTrue(when.getTimeInMillis() > System.currentTimeMillis());
		// The alarm's PendingIntent targets AlarmReceiver.
		assertEquals(AlarmReceiver.class.getName(), shadowOf(onlyAlarm().operation).getSavedIntent().getComponent().getClassName());
	}

	/** A schedule with every weekday set to days ("true" or "false"), at hour:00. */
	private static String insertSchedule(String profile, String days, String hour, String enabled) {
		// The table is created if missing before the insert. The returned key is column 0 of the
		// last row of getAllSchedules, taken as the row just inserted.
		DBAdapter db = new DBAdapter(Robo.app());
		db.open();
		db.createIfNotExists();
		db.insertSchedule(profile, days, days, days, days, days, days, days, hour, "0", enabled);
		android.database.Cursor c = db.getAllSchedules();
		c.moveToLast();
		String key = c.getString(0);
		db.close();
		return key;
	}

	@Test
	public void scheduleListEditsDeletesAndToggles() {
		String late = insertSchedule("Loud", "true", "21", "true");
		String early = insertSchedule("Quiet", "true", "6", "true");
		// Running the service directly with an empty intent arms one alarm per enabled schedule.
		Robo.runService(RestorePendingIntents.class, new Intent());
		assertEquals(2, shadowOf(Robo.alarms()).getScheduledAlarms().size());

		Schedules list = Robolectric.buildActivity(Schedules.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_item_list);
		// Quiet was inserted second yet is row 0, so the list does not follow insertion order.
		assertEquals("Quiet", ((TextView) Robo.row(lv, 0).findViewById(R.id.tv_lv_profileName)).getText().toString());
		assertEquals("Mon, Tue, Wed, Thu, Fri, Sat, Sun", ((TextView) Robo.row(lv, 0).findViewById(R.id.tv_lv_days)).getText().toString());
		// Quiet's silent ringer mode picks the ringer_silent background.
		assertEquals(R.drawable.ringer_silent, shadowOf(Robo.row(lv, 0).findViewById(R.id.btn_ringer_adapter).getBackground()).getCreatedFromResId());

		// the box turns the early one off (alarm cancelled) and on again (re-armed)
		CheckBox box = (CheckBox) Robo.row(lv, 0).findViewById(R.id.cb_lv_adapter);
		box.performClick();
		// Unchecking stores cxbx 'false' and cancels only this schedule's alarm, leaving the other
		// one.
		assertEquals(1, Robo.count("select * from schedules where _id = ? and cxbx = 'false'", early));
		assertEquals(1, shadowOf(Robo.alarms()).getScheduledAlarms().size());
		box.performClick();
		// Checking again starts RestorePendingIntents, which re-arms both alarms.
		assertTrue(Robo.runStarted(RestorePendingIntents.class));
		assertEquals(2, shadowOf(Robo.alarms()).getScheduledAlarms().size());

		// edit through the long-press dialog, in 12-hour mode: the late one moves to 22:00
		android.provider.Settings.System.putString(Robo.app().getContentResolver(), android.provider.Settings.System.TIME_12_24, "12");
		Robo.row(lv, 1).performLongClick();
		SchedulesDialogActivity dialog = Robolectric.buildActivity(SchedulesDialogActivity.class, Robo.nextStarted()).setup().get();
		Robo.click(dialog, R.id.btn_edit_dialog);
		CreateSchedule edit = Robolectric.buildActivity(CreateSchedule.class, Robo.nextStarted()).setup().get();
		pickTime(edit, 22, 0);
		assertEquals("10:00 PM", ((TextView) edit.findViewById(R.id.btn_chooseTime)).getText().toString());
		Robo.menu(edit, 1);
		assertEquals(1, Robo.count("select * from schedules where _id = ? and timeHour = '22'", late));

		// delete through the dialog: row and alarm go
		Robo.row(lv, 1).performLongClick();
		dialog = Robolectric.buildActivity(SchedulesDialogActivity.class, Robo.nextStarted()).setup().get();
		Robo.click(dialog, R.id.btn_delete_dialog);
		// Deleting removes both the row and its alarm; the early schedule's alarm remains.
		assertEquals(0, Robo.count("select * from schedules where _id = ?", late));
		assertEquals(1, shadowOf(Robo.alarms()).getScheduledAlarms().size());
	}

	@Test
	public void firedAlarmAppliesTheProfileAndRearms() throws Exception {
		insertSchedule("Quiet", "true", "6", "true");
		Robo.audio().setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		Robo.audio().setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// A time zone change starts RestorePendingIntents, as the next assertion checks.
		new TimeZoneReceiver().onReceive(Robo.app(), new Intent(Intent.ACTION_TIMEZONE_CHANGED));
		assertTrue(Robo.runStarted(RestorePendingIntents.class));
		Robo.fire(onlyAlarm());
		assertEquals(1, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(AudioManager.RINGER_MODE_SILENT, Robo.audio().getRingerMode());
		long next = onlyAlarm().triggerAtTime;
		// The next trigger must fall within a week from now, with one minute of slack.
		assertTrue(next > System.currentTimeMillis() && next <= System.currentTimeMillis() + 7L * 24 * 3600 * 1000 + 60000);
		// re-armed at its own time, not at the moment it fired
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(next);
		assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));

		// a schedule left with no day applies its profile and arms nothing more
		String noDay = insertSchedule("Loud", "false", "9", "true");
		Robo.deliver(new Intent(Robo.app(), AlarmReceiver.class).putExtra("profileKey", noDay));
		assertEquals(12, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		// The existing alarm is untouched: a schedule with no day arms nothing new.
		assertEquals(next, onlyAlarm().triggerAtTime);
	}

	private static void insertQuick() {
		DBAdapter db = new DBAdapter(Robo.app());
		db.open();
		db.createNewQuickTableIfNotExists();
		// Hour "1" and minute "30" give the 90-minute end alarm expected in
		// quickTimerStartsEndsAndCancels.
		db.insertNewQuick("Quiet", "Loud", "false", "1", "30", "0");
		db.close();
	}

	@Test
	public void createQuickTimerNeedsBothProfiles() {
		QuickSchedule list = Robolectric.buildActivity(QuickSchedule.class).setup().get();
		Robo.menu(list, 1);
		CreateQuick create = Robolectric.buildActivity(CreateQuick.class, Robo.nextStarted()).setup().get();
		Robo.click(create, R.id.btn_startProfile);
		Robo.pickProfile(create, "Quiet");
		Robo.menu(create, 1);
		// Only the start profile is chosen, so the save is refused with this toast.
		assertEquals(Robo.app().getString(R.string.quick_missing_profile), Robo.toastText());
		assertEquals(0, Robo.count("select * from quickTable"));
		Robo.click(create, R.id.btn_endProfile);
		Robo.pickProfile(create, "Loud");
		Robo.click(create, R.id.btn_numberPicker);
		Robo.answer(create, NumberPickerAdvanced.class, p -> {
			((android.widget.NumberPicker) p.findViewById(R.id.np_hours)).setValue(2);
			((android.widget.NumberPicker) p.findViewById(R.id.np_minutes)).setValue(15);
			Robo.click(p, R.id.btn_ok);
		});
		// The button shows 2 and 15 zero-padded as "02:15", while the table stores '2' and '15'.
		assertEquals("02:15", ((TextView) create.findViewById(R.id.btn_numberPicker)).getText().toString());
		Robo.menu(create, 1);
		assertEquals(1, Robo.count("select * from quickTable where qStartProfile = 'Quiet' and qendProfile = 'Loud' and qHour = '2' and qMinute = '15'"));
	}

	@Test
	public void quickTimerStartsEndsAndCancels() throws Exception {
		insertQuick();
		// A baseline of 5 differs from both profiles, so either change can be seen.
		Robo.audio().setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		org.robolectric.android.controller.ActivityController<QuickSchedule> screen = Robolectric.buildActivity(QuickSchedule.class).setup();
		QuickSchedule list = screen.get();
		ListView lv = (ListView) list.findViewById(R.id.lv_item_list);
		assertEquals(R.drawable.quick_off, shadowOf(((android.widget.ImageView) Robo.row(lv, 0).findViewById(R.id.ib_onOff)).getDrawable()).getCreatedFromResId());
		// A row click applies the start profile (music 1) at once and arms the end alarm 90
		// minutes ahead, allowing 5000 ms of drift.
		Robo.row(lv, 0).performClick();
		assertEquals(1, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		ShadowAlarmManager.ScheduledAlarm end = onlyAlarm();
		assertTrue(Math.abs(end.triggerAtTime - System.currentTimeMillis() - 90 * 60000L) < 5000);
		assertEquals(R.drawable.quick_on, shadowOf(((android.widget.ImageView) Robo.row(lv, 0).findViewById(R.id.ib_onOff)).getDrawable()).getCreatedFromResId());

		// left and come back to, the screen keeps refreshing the time that remains
		screen.pause();
		// Clearing first means only broadcasts sent after resume count.
		shadowOf(Robo.app()).clearBroadcastIntents();
		screen.resume();
		boolean refreshed = false;
		// The loop waits in real time, up to 40 × 50 ms = 2 s, for an UPDATE_VIEW broadcast.
		for (int i = 0; i < 40 && !refreshed; i++) {
			Thread.sleep(50);
			for (Intent sent : shadowOf(Robo.app()).getBroadcastIntents())
				refreshed |= "com.fenlatec.rice.quick.UPDATE_VIEW".equals(sent.getAction());
		}
		assertTrue(refreshed);

		// cancelling asks first; yes cancels the alarm
		Robo.row(lv, 0).findViewById(R.id.ib_onOff).performClick();
		// Answering yes in the YesNoDialog cancels the alarm and sets the icon back to off.
		Robo.answer(list, YesNoDialog.class, y -> Robo.click(y, R.id.btn_yes));
		assertTrue(shadowOf(Robo.alarms()).getScheduledAlarms().isEmpty());
		assertEquals(R.drawable.quick_off, shadowOf(((android.widget.ImageView) Robo.row(lv, 0).findViewById(R.id.ib_onOff)).getDrawable()).getCreatedFromResId());

		// started again and left to run out: the end profile is applied and the timer shows off
		Robo.row(lv, 0).performClick();
		// The end alarm applies Loud (music 12) and leaves no alarm behind.
		Robo.fire(onlyAlarm());
		assertEquals(12, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(shadowOf(Robo.alarms()).getScheduledAlarms().isEmpty());
	}

	@Test
	public void deletingARunningQuickTimerCancelsItsAlarm() {
		insertQuick();
		QuickSchedule list = Robolectric.buildActivity(QuickSchedule.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_item_list);
		// a finger held on the row opens its dialog and starts nothing
		android.view.View row = Robo.row(lv, 0);
		// The finger goes down at (5, 5), the clock idles 100 past the long-press timeout, then
		// the finger lifts; the long press fires and the click does not.
		row.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
		Robo.idle(android.view.ViewConfiguration.getLongPressTimeout() + 100);
		row.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 900, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
		Robo.idle(100);
		assertEquals(QuickDialogActivity.class.getName(), Robo.nextStarted().getComponent().getClassName());
		assertTrue(shadowOf(Robo.alarms()).getScheduledAlarms().isEmpty());

		Robo.row(lv, 0).performClick();
		assertEquals(1, shadowOf(Robo.alarms()).getScheduledAlarms().size());
		Robo.row(lv, 0).performLongClick();
		QuickDialogActivity dialog = Robolectric.buildActivity(QuickDialogActivity.class, Robo.nextStarted()).setup().get();
		// Deleting a running timer removes its row and cancels its pending alarm.
		Robo.click(dialog, R.id.btn_delete_dialog);
		assertEquals(0, Robo.count("select * from quickTable"));
		assertTrue(shadowOf(Robo.alarms()).getScheduledAlarms().isEmpty());
	}
}
