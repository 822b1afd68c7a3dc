/*
 * Drives the call, SMS and MMS exception feature end to end under Robolectric. Rules are inserted
 * through DBAdapter or built through the CreateExceptions screens. Broadcasts then go to
 * PhoneReceiver, SMSReceiver or MMSReceiver, and the tests check that music volume and the default
 * ringtone or notification sound switch to the rule's profile and tone, then come back after
 * RestoreService runs. setUp fixes a shared baseline: music volume 9, ringer normal and both
 * default sounds TONE_1, so a volume of 1 or TONE_5 shows that a rule applied. ring, hangUp and
 * sms wrap the system events, and window builds time ranges relative to the current hour.
 */
package com.fenlatec.rice.volume.master.lite.exceptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenlatec.rice.volume.master.lite.DBAdapter;
import com.fenlatec.rice.volume.master.lite.DaysPicker;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.Robo;
import com.fenlatec.rice.volume.master.lite.TimePickerAdvanced24;
import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VolumeMasterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/** Exceptions for calls, SMS and MMS. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionsTest {
	/**
	 * TONE_1 is the baseline default and TONE_5 is every rule's tone; which one is current tells
	 * whether a rule took effect.
	 */
	static final String TONE_1 = "content://media/internal/audio/media/1";
	static final String TONE_5 = "content://media/internal/audio/media/5";

	@Before
	public void setUp() {
		// Both flags are static, so clearing them here keeps receiver state set by one test out of
		// the next.
		Util.PHONE_RECEIVER_ACTIVE = false;
		Util.EXCEPTIONS_SMS_ACTIVE = false;
		// This must run before any screen queries contacts, and it also empties the contacts and
		// groups that an earlier test added.
		TestContacts.register();
		Robolectric.buildActivity(VolumeMasterActivity.class).setup();
		Robo.buy("3");
		// Later assertions read a music volume of 1 as proof that Quiet was applied, against the
		// baseline of 9 set below.
		Robo.profile("Quiet", 1, AudioManager.RINGER_MODE_SILENT);
		Robo.audio().setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		Robo.audio().setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// Both defaults start at TONE_1 so that a switch to TONE_5 and back can be observed.
		RingtoneManager.setActualDefaultRingtoneUri(Robo.app(), RingtoneManager.TYPE_RINGTONE, Uri.parse(TONE_1));
		RingtoneManager.setActualDefaultRingtoneUri(Robo.app(), RingtoneManager.TYPE_NOTIFICATION, Uri.parse(TONE_1));
	}

	/** A rule for every day at any time. */
	static void rule(String contact, String phone, String group, String startHour, String endHour) {
		DBAdapter db = new DBAdapter(Robo.app());
		db.open();
		// The minute is "0" only when an hour is given, so an empty hour keeps an empty minute.
		// For example, rule(..., "22", "6") stores 22:00 to 06:00.
		db.insertNewException("true", "true", "true", "Quiet", TONE_5, TONE_5, contact, phone, startHour, startHour.isEmpty() ? "" : "0",
				endHour, endHour.isEmpty() ? "" : "0", "true", "true", "true", "true", "true", "true", "true", "true", "", group, "", "false");
		db.close();
	}

	@Test
	public void listShowsRulesByContactAndTheBoxTurnsThemOff() {
		// Zed is inserted before Amy, yet Amy is expected at row 0, so the list does not follow
		// insertion order.
		rule("Zed", "5550001", "", "", "");
		rule("Amy", "5550002", "", "22", "6");
		Exceptions list = Robolectric.buildActivity(Exceptions.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_item_list);
		android.view.View amy = Robo.row(lv, 0);
		assertEquals("Amy", ((TextView) amy.findViewById(R.id.txt_contact)).getText().toString());
		assertEquals("5550002", ((TextView) amy.findViewById(R.id.txt_phone)).getText().toString());
		assertEquals("Quiet", ((TextView) amy.findViewById(R.id.txt_profile)).getText().toString());
		// Hours 22 and 6 with minute 0 are shown zero-padded as "22:00 - 06:00".
		assertEquals("22:00 - 06:00", ((TextView) amy.findViewById(R.id.txt_time)).getText().toString());
		assertEquals("Mon, Tue, Wed, Thu, Fri, Sat, Sun", ((TextView) amy.findViewById(R.id.txt_days)).getText().toString());
		assertFalse(((TextView) amy.findViewById(R.id.txt_whatsOnOff)).getText().toString().isEmpty());
		((CheckBox) amy.findViewById(R.id.cb_onOff)).performClick();
		// Clicking the row's box writes _onoff 'false' for that rule straight to the database.
		assertEquals(1, Robo.count("select * from exceptionsTable where contactName = 'Amy' and _onoff = 'false'"));
	}

	/**
	 * Presses the given time button, then answers the TimePickerAdvanced24 it starts with the hour
	 * and minute 0 and confirms; this helper always expects the 24-hour picker class.
	 */
	private static void time(CreateExceptions create, int button, int hour) {
		Robo.click(create, button);
		Robo.answer(create, TimePickerAdvanced24.class, p -> {
			((TimePicker) p.findViewById(R.id.tp_time)).setCurrentHour(hour);
			((TimePicker) p.findViewById(R.id.tp_time)).setCurrentMinute(0);
			Robo.click(p, R.id.btn_ok);
		});
	}

	@Test
	public void createRuleFromAContactWithSeveralNumbers() {
		// Bob has no group and two numbers written with spaces; the save below expects the second
		// one with its spaces removed.
		TestContacts.contact("7", "Bob", "", "555 111 2222", "555 333 4444");
		Exceptions list = Robolectric.buildActivity(Exceptions.class).setup().get();
		// Menu item 1 on the list starts CreateExceptions, and the started intent is handed to the
		// new controller.
		Robo.menu(list, 1);
		CreateExceptions create = Robolectric.buildActivity(CreateExceptions.class, Robo.nextStarted()).setup().get();

		// nothing chosen yet: each missing part shows its toast and nothing is saved
		((CheckBox) create.findViewById(R.id.cb_phone)).setChecked(false);
		((CheckBox) create.findViewById(R.id.cb_sms)).setChecked(false);
		// With no contact, no days and both boxes off, a save shows all three toasts and inserts
		// no row.
		Robo.menu(create, 1);
		assertTrue(Robo.toasts().containsAll(java.util.Arrays.asList(Robo.app().getString(R.string.toast_contact),
				Robo.app().getString(R.string.toast_days), Robo.app().getString(R.string.toast_checked))));
		assertEquals(0, Robo.count("select * from exceptionsTable"));
		((CheckBox) create.findViewById(R.id.cb_phone)).setChecked(true);

		Robo.click(create, R.id.btn_contact);
		Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The last segment "7" is what TestContacts matches against the "/contacts/7" path.
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
		// Bob has two numbers, so a choice dialog opens; radio child 1 is the second number.
		AlertDialog numbers = ShadowAlertDialog.getLatestAlertDialog();
		android.view.ViewGroup choices = (android.view.ViewGroup) shadowOf(numbers).getView();
		((RadioButton) choices.getChildAt(1)).setChecked(true);
		numbers.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Robo.idle(0);
		// "555 333 4444" is stored as "5553334444".
		assertEquals("5553334444", ((TextView) create.findViewById(R.id.etxt_phone)).getText().toString());

		Robo.click(create, R.id.btn_selectProfile);
		Robo.pickProfile(create, "Quiet");
		Robo.click(create, R.id.ll_ringtoneRinger);
		Intent tone = shadowOf(create).getNextStartedActivityForResult().intent;
		// The chosen tone comes back in EXTRA_RINGTONE_PICKED_URI, the extra the system ringtone
		// picker returns.
		shadowOf(create).receiveResult(tone, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse(TONE_5)));
		// A range from 22 to 6 crosses midnight; it is stored as the unpadded strings '22' and
		// '6'.
		time(create, R.id.btn_startTime, 22);
		time(create, R.id.btn_endTime, 6);
		Robo.click(create, R.id.btn_daysOfWeek);
		Robo.answer(create, DaysPicker.class, d -> {
			Robo.click(d, R.id.cb_all);
			Robo.menu(d, 1);
		});
		Robo.menu(create, 1);
		// smsOnOff is 'false' because the SMS box was unchecked above and never checked again.
		assertEquals(1, Robo.count("select * from exceptionsTable where contactName = 'Bob' and phoneNumber = '5553334444' and profile = 'Quiet'"
				+ " and ringtoneRinger = ? and startHour = '22' and endHour = '6' and dayMon = 'true' and daySun = 'true'"
				+ " and phoneOnOff = 'true' and smsOnOff = 'false'", TONE_5));
	}

	@Test
	public void groupRuleNeedsAGroupAndIsSavedWithoutANumber() {
		Exceptions list = Robolectric.buildActivity(Exceptions.class).setup().get();
		Robo.menu(list, 1);
		CreateExceptions create = Robolectric.buildActivity(CreateExceptions.class, Robo.nextStarted()).setup().get();
		// With no group registered, the group button only shows this toast.
		Robo.click(create, R.id.btn_group);
		assertEquals(Robo.app().getString(R.string.exceptions_group_not_found), Robo.toastText());

		TestContacts.group("3", "Family");
		Robo.click(create, R.id.btn_group);
		// Clicking the first group row fills the contact field with that group's title.
		Robo.answer(create, GroupChoiceDialog.class, g -> ((android.view.ViewGroup) g.findViewById(R.id.ll_group)).getChildAt(0).performClick());
		assertEquals("Family", ((TextView) create.findViewById(R.id.etxt_contact)).getText().toString());
		Robo.click(create, R.id.btn_daysOfWeek);
		Robo.answer(create, DaysPicker.class, d -> {
			Robo.click(d, R.id.cb_all);
			Robo.menu(d, 1);
		});
		Robo.menu(create, 1);
		// A group rule keeps the group id and title and leaves phoneNumber empty.
		assertEquals(1, Robo.count("select * from exceptionsTable where groupID = '3' and groupName = 'Family' and phoneNumber = ''"));
	}

	@Test
	public void editAndDeleteThroughTheLongPressDialog() {
		rule("Amy", "5550002", "", "", "");
		Exceptions list = Robolectric.buildActivity(Exceptions.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_item_list);
		Robo.row(lv, 0).performLongClick();
		ExceptionsDialogActivity dialog = Robolectric.buildActivity(ExceptionsDialogActivity.class, Robo.nextStarted()).setup().get();
		Robo.click(dialog, R.id.btn_edit_dialog);
		CreateExceptions edit = Robolectric.buildActivity(CreateExceptions.class, Robo.nextStarted()).setup().get();
		((TextView) edit.findViewById(R.id.etxt_phone)).setText("5559999");
		// Saving from the edit screen updates the same row, so the total count stays at 1.
		Robo.menu(edit, 1);
		assertEquals(1, Robo.count("select * from exceptionsTable where contactName = 'Amy' and phoneNumber = '5559999'"));
		assertEquals(1, Robo.count("select * from exceptionsTable"));

		Robo.row(lv, 0).performLongClick();
		dialog = Robolectric.buildActivity(ExceptionsDialogActivity.class, Robo.nextStarted()).setup().get();
		Robo.click(dialog, R.id.btn_delete_dialog);
		assertEquals(0, Robo.count("select * from exceptionsTable"));
	}

	/**
	 * Sends the phone-state broadcast to PhoneReceiver, then puts the shadow into the ringing
	 * state with the given number before PhoneService runs, so the service sees that number.
	 */
	private static void ring(String number) {
		new PhoneReceiver().onReceive(Robo.app(), new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		TelephonyManager tm = (TelephonyManager) Robo.app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		Robo.runStarted(PhoneService.class);
		Robo.idle(0);
	}

	/** The call-state listeners the telephony service holds. */
	private static int callListeners() throws Exception {
		TelephonyManager tm = (TelephonyManager) Robo.app().getSystemService(Context.TELEPHONY_SERVICE);
		java.lang.reflect.Method m = org.robolectric.shadows.ShadowTelephonyManager.class.getDeclaredMethod("getListenersForFlags", int.class);
		m.setAccessible(true);
		int n = 0;
		for (Object l : (Iterable<?>) m.invoke(shadowOf(tm), android.telephony.PhoneStateListener.LISTEN_CALL_STATE))
			n++;
		return n;
	}

	/**
	 * Sets the call state to idle with no number, then runs RestoreService and idles 5000 so the
	 * restore finishes before assertions.
	 */
	private static void hangUp() {
		TelephonyManager tm = (TelephonyManager) Robo.app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		Robo.runStarted(RestoreService.class);
		Robo.idle(5000);
	}

	private static String ringtone(int type) {
		// The toString call throws when the default URI is null; the silent case below reads the
		// URI directly for that reason.
		return RingtoneManager.getActualDefaultRingtoneUri(Robo.app(), type).toString();
	}

	@Test
	public void matchingCallSetsRingtoneAndProfileUntilItEnds() {
		rule("Amy", "5551234567", "", "", "");
		// The number arrives with "+1", spaces and punctuation but still matches the stored
		// 5551234567.
		ring("+1 (555) 123-4567");
		assertEquals(1, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(TONE_5, ringtone(RingtoneManager.TYPE_RINGTONE));
		hangUp();
		// Back to the baseline of 9 and TONE_1 after the call ends.
		assertEquals(9, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(TONE_1, ringtone(RingtoneManager.TYPE_RINGTONE));
	}

	/** A GSM SMS-DELIVER pdu from +15551234567 with a one-letter text. */
	static byte[] smsFrom15551234567() {
		return new byte[] {0x00, 0x04, 0x0B, (byte) 0x91, 0x51, 0x55, 0x21, 0x43, 0x65, (byte) 0xF7, 0x00, 0x00,
				0x21, 0x11, 0x21, 0x11, 0x21, 0x11, 0x00, 0x01, 0x61};
	}

	static void sms(byte[] pdu) {
		// The PDU goes in the "pdus" array extra with format "3gpp", the shape an SMS_RECEIVED
		// broadcast carries.
		Intent i = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu}).putExtra("format", "3gpp");
		new SMSReceiver().onReceive(Robo.app(), i);
		Robo.idle(0);
	}

	@Test
	public void matchingSmsAndMmsSetTheSoundAndProfileThenRestore() {
		rule("Amy", "5551234567", "", "", "");
		sms(smsFrom15551234567());
		assertEquals(1, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(TONE_5, ringtone(RingtoneManager.TYPE_NOTIFICATION));
		Robo.runStarted(RestoreService.class);
		Robo.idle(5000);
		assertEquals(9, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(TONE_1, ringtone(RingtoneManager.TYPE_NOTIFICATION));

		// The WAP push payload is raw bytes containing the sender as "+15551234567/TYPE=PLMN"
		// after filler text.
		Intent mms = new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED").setType("application/vnd.wap.mms-message")
				.putExtra("data", "....header.....+15551234567/TYPE=PLMN".getBytes());
		new MMSReceiver().onReceive(Robo.app(), mms);
		Robo.idle(0);
		assertEquals(1, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(TONE_5, ringtone(RingtoneManager.TYPE_NOTIFICATION));
		Robo.runStarted(RestoreService.class);
		// The assertions after MMS are checked only after an idle of 30000, not 5000.
		Robo.idle(30000);
		assertEquals(9, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(TONE_1, ringtone(RingtoneManager.TYPE_NOTIFICATION));

		// a silent notification sound stays silent: no earlier sound is put back
		RingtoneManager.setActualDefaultRingtoneUri(Robo.app(), RingtoneManager.TYPE_NOTIFICATION, null);
		sms(smsFrom15551234567());
		Robo.runStarted(RestoreService.class);
		Robo.idle(5000);
		assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(Robo.app(), RingtoneManager.TYPE_NOTIFICATION));
	}

	@Test
	public void groupRuleMatchesMembersOnly() throws Exception {
		// Mum is in group 3 with a number, Cat is in group 3 with none, and Boss has a number but
		// no group.
		TestContacts.group("3", "Family");
		TestContacts.contact("1", "Mum", "3", "555 123 4567");
		TestContacts.contact("2", "Cat", "3");
		TestContacts.contact("4", "Boss", "", "555 765 4321");
		rule("Family", "", "3", "", "");
		// Boss is not a member of the group, so volume stays at the baseline of 9.
		ring("5557654321");
		assertEquals(9, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		hangUp();
		ring("5551234567");
		assertEquals(1, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(1, callListeners()); // the second call's listener took the first one's place
		hangUp();
		assertEquals(9, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		// An SMS from Mum's number matches the same group rule.
		sms(smsFrom15551234567());
		assertEquals(1, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/**
	 * Builds a time range from hour offsets relative to now. Adding 24 before the modulo keeps
	 * negative offsets in 0..23; at hour 0, an offset of -1 gives (0 - 1 + 24) % 24 = 23. Both
	 * minutes are the current minute, so at 14:20 window(-1, 1) is 13:20 to 15:20.
	 */
	private static ExceptionsObject window(int startFromNow, int endFromNow) {
		ExceptionsObject o = new ExceptionsObject();
		int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		o._startHour = Integer.toString((h + startFromNow + 24) % 24);
		o._endHour = Integer.toString((h + endFromNow + 24) % 24);
		o._startMinute = o._endMinute = Integer.toString(Calendar.getInstance().get(Calendar.MINUTE));
		return o;
	}

	@Test
	public void timeWindowsIncludingOvernightOnes() {
		ExceptionsHelper helper = new ExceptionsHelper(Robo.app());
		assertTrue(helper.checkTimeOkay(window(-1, 1)));
		// A range starting one hour ahead and ending two hours ahead excludes the present moment.
		assertFalse(helper.checkTimeOkay(window(1, 2)));
		// a window that runs past midnight: from two hours ahead round to one hour ahead holds now
		assertTrue(helper.checkTimeOkay(window(2, 1)));
		// An ExceptionsObject with no fields set is accepted at any time.
		assertTrue(helper.checkTimeOkay(new ExceptionsObject()));
	}
}
