/*
 * Builds or edits a single exception record and saves it through ExceptionManager. The record
 * holds a contact or group, a phone number, a start and end time, weekdays, a profile and two
 * ringtones. All form state lives in the ExceptionsObject field exo. Each picker is started with
 * startActivityForResult under its own request code, and onActivityResult writes the returned
 * values back into exo and refreshes the matching widget. Extras on the launching intent are read
 * as the "obj" parcelable and copied in by populateForm. The save menu item calls saveInfo, which
 * validates first, and the activity finishes only when the write reports success.
 */
package com.fenlatec.rice.volume.master.lite.exceptions;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenlatec.rice.volume.master.lite.CustomToast;
import com.fenlatec.rice.volume.master.lite.DaysPicker;
import com.fenlatec.rice.volume.master.lite.LoadProfileFromOther;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.TimePickerAdvanced12;
import com.fenlatec.rice.volume.master.lite.TimePickerAdvanced24;
import com.fenlatec.rice.volume.master.lite.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class CreateExceptions extends SherlockActivity {

	/**
	 * onActivityResult dispatches on these request codes, so each one must stay distinct from the
	 * others and from the literal 1234 used for the profile picker.
	 */
	int CONTACT_PICKER_RESULT = 8812;
	int GROUP_PICKER_RESULT = 1121;

	int START_TIME_DIALOG = 12345;
	int END_TIME_DIALOG = 56789;
	int CHOOSE_DAYS_RESULT = 99823;

	/**
	 * Static, so it outlives this activity instance; the group button refills it from
	 * ExceptionsHelper.getGroupsTitle on every press before GroupChoiceDialog is started.
	 */
	static Map<String, String> groupMap;

	int PICK_NOTIFICATION_RINGTONE = 11156;
	int PICK_RINGER_RINGTONE = 11157;

	/**
	 * Request code for DaysPicker; its result branch copies the seven day flags and the label back
	 * into the form.
	 */
	int DAYS_PICKER = 90210;

	/**
	 * Working copy of the record being edited: listeners and picker results write into it, it is
	 * parceled on state save, and saveInfo reads most fields from it. Contact name and phone
	 * number are the exceptions, since saveInfo reads those from the text fields.
	 */
	ExceptionsObject exo;

	AudioManager am;

	ImageButton btn_contact;
	static Button btn_startTime;
	static Button btn_endTime;
	Button btn_daysOfWeek;
	Button btn_group;
	Button btn_selectProfile;
	CheckBox cb_phone;
	CheckBox cb_sms;

	EditText etxt_contact;
	EditText etxt_phone;

	TextView txt_ringtone_ringer;
	TextView txt_ringtone_notification;

	boolean editMode = false;

	LinearLayout ll_ringtoneNotifications;
	LinearLayout ll_ringtoneRinger;

	static boolean startTimeResult = true;

	int tempVolumeSetting = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_exceptions_layout);

		// The instance returned by Initialize, not the freshly constructed one, becomes the form
		// state and supplies the defaults for a new record.
		exo = new ExceptionsObject();
		exo = exo.Initialize();

		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		btn_contact = (ImageButton) findViewById(R.id.btn_contact);
		btn_startTime = (Button) findViewById(R.id.btn_startTime);
		btn_endTime = (Button) findViewById(R.id.btn_endTime);
		btn_daysOfWeek = (Button) findViewById(R.id.btn_daysOfWeek);
		btn_group = (Button) findViewById(R.id.btn_group);
		btn_selectProfile = (Button) findViewById(R.id.btn_selectProfile);

		etxt_contact = (EditText) findViewById(R.id.etxt_contact);
		etxt_phone = (EditText) findViewById(R.id.etxt_phone);
		cb_phone = (CheckBox) findViewById(R.id.cb_phone);
		cb_sms = (CheckBox) findViewById(R.id.cb_sms);

		txt_ringtone_ringer = (TextView) findViewById(R.id.txt_ringtone_ringer);
		txt_ringtone_notification = (TextView) findViewById(R.id.txt_ringtone_notification);

		ll_ringtoneRinger = (LinearLayout) findViewById(R.id.ll_ringtoneRinger);
		ll_ringtoneNotifications = (LinearLayout) findViewById(R.id.ll_ringtoneNotifications);

		// Both buttons share btnListener, which switches on the view's tag, so the layout must tag
		// btn_contact as 1 and btn_daysOfWeek as 5.
		btn_contact.setOnClickListener(btnListener);
		btn_daysOfWeek.setOnClickListener(btnListener);

		// Focus is taken off both text fields and given to a dummy layout, so neither field is
		// focused when the screen opens.
		etxt_contact.clearFocus();
		etxt_phone.clearFocus();

		LinearLayout dummy_foucs = (LinearLayout) findViewById(R.id.dummy_focus);
		dummy_foucs.requestFocus();

		// an existing exception was passed in for editing
		if (getIntent().getExtras() != null) {
			// Any extras at all switch to edit mode; a missing or unreadable "obj" is only logged,
			// and the form keeps the Initialize defaults.
			try {
				editMode = true;
				ExceptionsObject s = getIntent().getExtras().getParcelable("obj");
				populateForm(s);
			} catch (Exception e) {
				Util.log("error: " + e);
			}
		} // end if

		// Flag 1 opens the picker for the start time; any other value opens it for the end time.
		btn_startTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimeDialog(1);
			} // end start_time onClick
		}); // end btn_startTime

		btn_endTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimeDialog(2);
			}
		}); // end btn_endTime

		btn_group.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The group list is queried afresh on each press; an empty map shows a toast
				// instead of opening the chooser.
				ExceptionsHelper sHelper = new ExceptionsHelper(getApplicationContext());
				groupMap = sHelper.getGroupsTitle();

				if (groupMap.size() > 0) {
					Intent intent = new Intent(getApplicationContext(), GroupChoiceDialog.class);
					startActivityForResult(intent, GROUP_PICKER_RESULT);
				} // end groupMap

				else {
					new CustomToast(getString(R.string.exceptions_group_not_found), getApplicationContext(),
							getLayoutInflater(), Color.WHITE, false);
				} // end else
			} // end onClick method
		}); // end groups button onClick

		btn_selectProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(), LoadProfileFromOther.class);
				// Request code 1234 matches the final branch of onActivityResult, which reads the
				// "profile" extra.
				startActivityForResult(intent, 1234);
			}
		});

		etxt_contact.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the contact text re-enables the phone field, which a group pick
				// disables. It also drops the group link, so a later save does not keep a stale
				// group id.
				if (etxt_contact.getText().toString().length() < 1) {
					etxt_phone.setEnabled(true);
					exo._groupID = "";
					exo._groupName = "";
				}
			}
		});

		ll_ringtoneNotifications.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker hides the silent and default entries. A cancel in onActivityResult
				// clears the stored notification ringtone rather than leaving it unchanged.
				Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.exceptions_ringtone_notification));
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);

				startActivityForResult(intent, PICK_NOTIFICATION_RINGTONE);
			}
		});

		ll_ringtoneRinger.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.exceptions_ringtone_ringer));
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
				startActivityForResult(intent, PICK_RINGER_RINGTONE);
			}
		});

		cb_phone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Keeps exo in step with the checkbox so the value survives parceling; saveInfo
				// itself reads the checkbox state directly.
				exo._phoneOnOff = isChecked;
			}
		}); // end cb_phone

		cb_sms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				exo._smsOnOff = isChecked;
			}
		}); // end cb_sms
	} // end onCreate

	// //////////////////////////////////////////////////
	// Private methods
	// //////////////////////////////////////////////////

	// used for start and end time dialog
	private void showTimeDialog(int startEndFlag) {

		// The 24-hour or 12-hour picker is chosen from the device time setting. Both receive the
		// current hour and minute so the picker opens on the stored value, and the request code
		// decides which result branch stores the answer.
		if (Util.Is24HourFormat(getApplicationContext())) {
			Intent intent = new Intent(getApplicationContext(), TimePickerAdvanced24.class);
			if (startEndFlag == 1) {
				intent.putExtra("HOUR_OF_DAY", exo._startHour);
				intent.putExtra("MINUTE", exo._startMinute);
				startActivityForResult(intent, START_TIME_DIALOG);
			} // end if
			else {
				intent.putExtra("HOUR_OF_DAY", exo._endHour);
				intent.putExtra("MINUTE", exo._endMinute);
				startActivityForResult(intent, END_TIME_DIALOG);
			} // end if
		} // end if
		else {
			Intent intent = new Intent(getApplicationContext(), TimePickerAdvanced12.class);
			if (startEndFlag == 1) {
				intent.putExtra("HOUR_OF_DAY", exo._startHour);
				intent.putExtra("MINUTE", exo._startMinute);
				startActivityForResult(intent, START_TIME_DIALOG);
			} // end if
			else {
				intent.putExtra("HOUR_OF_DAY", exo._endHour);
				intent.putExtra("MINUTE", exo._endMinute);
				startActivityForResult(intent, END_TIME_DIALOG);
			} // end if
		} // end else
	} // end showTimeDialog

	/**
	 * Copies every field of s into exo one by one, then renders exo into the widgets. The whole
	 * body sits in one try, so an exception is logged and leaves the widgets after the failing
	 * step untouched.
	 */
	private void populateForm(ExceptionsObject s) {

		try {
			// copy the passed exception into the form object
			exo._id = s._id;
			exo._onoff = s._onoff;
			exo._phoneOnOff = s._phoneOnOff;
			exo._smsOnOff = s._smsOnOff;
			exo._profile = s._profile;
			exo._ringtoneNotification = s._ringtoneNotification;
			exo._ringtoneRinger = s._ringtoneRinger;
			exo._contactName = s._contactName;
			exo._phoneNumber = s._phoneNumber;
			exo._startHour = s._startHour;
			exo._startMinute = s._startMinute;
			exo._endHour = s._endHour;
			exo._endMinute = s._endMinute;
			exo._dayMon = s._dayMon;
			exo._dayTue = s._dayTue;
			exo._dayWed = s._dayWed;
			exo._dayThu = s._dayThu;
			exo._dayFri = s._dayFri;
			exo._daySat = s._daySat;
			exo._daySun = s._daySun;
			exo._globalOnOff = s._globalOnOff;
			exo._contactPhoto = s._contactPhoto;
			exo._groupID = s._groupID;
			exo._groupName = s._groupName;
			exo._useDefault = s._useDefault;

			// Populate the form fields
			if ((exo._contactName != null) && (exo._contactName.length() > 0)) {
				etxt_contact.setText(exo._contactName);
			} // end if
			else if ((exo._groupName != null) && (exo._groupName.length() > 0)) {
				etxt_contact.setText(exo._groupName);
			} // end else

			if ((exo._profile != null) && exo._profile.length() > 0) {
				btn_selectProfile.setText(exo._profile);
			}

			if ((exo._phoneNumber != null) && (exo._phoneNumber.length() > 0)) {
				etxt_phone.setText(exo._phoneNumber);
			} // end if

			// If applying the stored flags throws, both checkboxes fall back to checked.
			try {
				cb_phone.setChecked(exo._phoneOnOff);
				cb_sms.setChecked(exo._smsOnOff);
			} // end try
			catch (Exception e) {
				cb_phone.setChecked(true);
				cb_sms.setChecked(true);
			} // end catch

			// A non-empty stored URI is resolved to the ringtone's title; getRingtoneTitle falls
			// back to the plain label if the lookup fails.
			if (exo._ringtoneNotification.length() > 0) {
				txt_ringtone_notification.setText(getRingtoneTitle(exo._ringtoneNotification,
						getString(R.string.exceptions_ringtone_notification)));
			} else {
				txt_ringtone_notification.setText(getString(R.string.exceptions_ringtone_notification));
			}

			if (exo._ringtoneRinger.length() > 0) {
				txt_ringtone_ringer.setText(getRingtoneTitle(exo._ringtoneRinger,
						getString(R.string.exceptions_ringtone_ringer)));
			} else {
				txt_ringtone_ringer.setText(getString(R.string.exceptions_ringtone_ringer));
			}

			// populate the days
			btn_daysOfWeek.setText(setDays());

			// Hours and minutes are stored as decimal strings and parsed into today's Calendar
			// only to format them. For example, "7" and "5" show as 07:05 in 24-hour mode. A
			// non-numeric value throws and lands in the outer catch.
			if (exo._startHour != null && exo._endHour != null && exo._startHour.length() >= 0
					&& exo._endHour.length() >= 0) {

				if (exo._startHour != null && exo._startHour.length() > 0) {
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(exo._startHour));
					cal.set(Calendar.MINUTE, Integer.parseInt(exo._startMinute));
					cal.set(Calendar.SECOND, 0);

					Date startDay = new Date(cal.getTimeInMillis());
					btn_startTime.setText(getTimeAsString(startDay));
				}

				if (exo._endHour != null && exo._endHour.length() > 0) {
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(exo._endHour));
					cal.set(Calendar.MINUTE, Integer.parseInt(exo._endMinute));
					cal.set(Calendar.SECOND, 0);

					Date endDay = new Date(cal.getTimeInMillis());
					btn_endTime.setText(getTimeAsString(endDay));
				}
			} else { // no times set, show the default labels
				btn_startTime.setText(getString(R.string.exceptions_start_time));
				btn_endTime.setText(getString(R.string.exceptions_end_time));
			} // end if startHour

			try {
				// A stored photo URI is shown directly; without one, or if loading throws, the
				// default contact picture is used.
				if (exo._contactPhoto != null && exo._contactPhoto.length() > 0) {
					btn_contact.setImageURI(Uri.parse(exo._contactPhoto));
				} // end

				else {
					btn_contact.setBackgroundResource(R.drawable.ic_contact_picture);
				} // end else
			} // end try

			catch (Exception e) {

				Util.log("error applying contact photo " + e);
				btn_contact.setBackgroundResource(R.drawable.ic_contact_picture);

			} // end catch
		} // end try
		catch (Exception e) {
			Util.log("populateForm Error: " + e);
		} // end catch
	} // end populateForm

	/**
	 * Only the hour and minute of d are formatted: 13:30 gives "13:30" with "HH:mm" and "01:30 PM"
	 * with "hh:mm a". The AM/PM marker follows the default locale of SimpleDateFormat.
	 */
	private String getTimeAsString(Date d) {

		String timeNow;
		if (Util.Is24HourFormat(getApplicationContext())) {

			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			timeNow = sdf.format(d);
		}

		else {

			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
			timeNow = sdf.format(d);
		}
		return timeNow;
	}

	/**
	 * Flattens the form into the string arguments ExceptionManager expects and returns its result.
	 * It returns false without writing when validateOK rejects the form.
	 */
	private boolean saveInfo() {

		boolean result = false;
		String id = "";
		// A negative exo._id is sent as an empty id string; otherwise its decimal form is sent,
		// for example 12 becomes "12".
		if (exo._id > -1) {
			id = Integer.toString(exo._id);
		}
		String _onoff = Boolean.toString(exo._onoff);
		// Booleans are sent as "true" or "false"; the checkbox and text field values are read
		// live, so unsaved typing is included.
		String _phoneOnOff = Boolean.toString(cb_phone.isChecked());
		String _smsOnOff = Boolean.toString(cb_sms.isChecked());
		String _profile = exo._profile;
		String _ringtoneNotification = exo._ringtoneNotification;
		String _ringtoneRinger = exo._ringtoneRinger;
		String _contactName = etxt_contact.getText().toString();
		String _phoneNumber = etxt_phone.getText().toString();
		String _startHour = exo._startHour;
		String _startMinute = exo._startMinute;
		String _endHour = exo._endHour;
		String _endMinute = exo._endMinute;
		String _dayMon = Boolean.toString(exo._dayMon);
		String _dayTue = Boolean.toString(exo._dayTue);
		String _dayWed = Boolean.toString(exo._dayWed);
		String _dayThu = Boolean.toString(exo._dayThu);
		String _dayFri = Boolean.toString(exo._dayFri);
		String _daySat = Boolean.toString(exo._daySat);
		String _daySun = Boolean.toString(exo._daySun);
		String _globalOnOff = Boolean.toString(exo._globalOnOff);
		String _contactPhoto = exo._contactPhoto;
		String _groupID = exo._groupID;
		String _groupName = exo._groupName;
		// The use-default flag is always saved as false, whatever exo._useDefault holds.
		String _useDefault = Boolean.toString(false);

		// The days check is given the button label, because that label equals the common_days
		// placeholder exactly when no day is chosen.
		if (validateOK(_phoneNumber, btn_daysOfWeek.getText().toString(), _groupID)) {
			ExceptionManager sm = new ExceptionManager(this);
			result = sm.updateInsertException(id, _onoff, _phoneOnOff, _smsOnOff, _profile,
					_ringtoneNotification, _ringtoneRinger, _contactName, _phoneNumber, _startHour,
					_startMinute, _endHour, _endMinute, _dayMon, _dayTue, _dayWed, _dayThu, _dayFri,
					_daySat, _daySun, _globalOnOff, _contactPhoto, _groupID, _groupName, _useDefault);
		} // end if

		return result;
	}

	/**
	 * Returns defaultString unless the URI parses and the ringtone title can be read; any
	 * exception is logged and the default is kept.
	 */
	private String getRingtoneTitle(String ringtoneUri, String defaultString) {
		String title = defaultString;
		try {
			Uri uri = Uri.parse(ringtoneUri);
			Ringtone ringtone = RingtoneManager.getRingtone(this, uri);

			if (uri != null) {
				title = ringtone.getTitle(this);
			}
		} catch (Exception e) {
			Util.log("error getRingtoneTitle " + e);
		}

		return title;
	}

	///////////////////////////////////////////////////
	// Click Listeners
	// /////////////////////////////////////////////////

	private View.OnClickListener btnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The view tag must parse as an integer; tags other than 1 and 5 fall through the
			// switch and do nothing.
			int tag = Integer.parseInt(v.getTag().toString());
			switch (tag) {
			case 1:
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
				startActivityForResult(intent, CONTACT_PICKER_RESULT);
				break;

			case 5:

				// The current day flags are passed so the days picker opens with them preselected.
				Intent intentDays = new Intent(getApplicationContext(), DaysPicker.class);
				intentDays.putExtra("mon", exo._dayMon);
				intentDays.putExtra("tue", exo._dayTue);
				intentDays.putExtra("wed", exo._dayWed);
				intentDays.putExtra("thu", exo._dayThu);
				intentDays.putExtra("fri", exo._dayFri);
				intentDays.putExtra("sat", exo._daySat);
				intentDays.putExtra("sun", exo._daySun);
				startActivityForResult(intentDays, DAYS_PICKER);

				break;
			}
		}
	};

	///////////////////////////////////////////////////
	// Results
	// /////////////////////////////////////////////////

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// PICK PHONE OR CONTACT FROM A LIST
		if ((data != null) && (requestCode == CONTACT_PICKER_RESULT)) {

			// The contact text and group link are reset first, so picking a contact always
			// replaces an earlier group selection.
			String ID = "";
			String hasPhone = "";
			ArrayList<String> phoneList = new ArrayList<String>();

			etxt_contact.setText("");
			exo._groupID = "";
			exo._groupName = "";

			try {

				Uri contactUri = data.getData();
				if (contactUri != null) {
					Cursor c = getContentResolver().query(contactUri, null, null, null, null);

					// Only the first row of the picked contact is read, giving its ID, its
					// has-phone flag and its display name.
					if ((c.getCount() > 0) && (c.moveToFirst())) {

						try {
							ID = c.getString(c.getColumnIndex(BaseColumns._ID));
						} catch (Exception e) {
							Util.log("get contacts error: " + e);
						}
						hasPhone = c
								.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
						exo._contactName = c.getString(c
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					} // end if
					c.close();

					// A has-phone value of "1" triggers a query for every number stored under the
					// contact ID. Each number keeps only its digits, so "(555) 123-4567" becomes
					// "5551234567".
					if (hasPhone.equals("1")) {
						Cursor phoneC = getContentResolver().query(Phone.CONTENT_URI, null,
								Phone.CONTACT_ID + " = ?", new String[] { ID }, null);

						while (phoneC.moveToNext()) {

							String ph = (phoneC.getString(phoneC
									.getColumnIndex(Phone.NUMBER)));
							ph = ph.replaceAll("[^\\d]", "");
							phoneList.add(ph);
						} // end while
						phoneC.close();

						// Two or more numbers open a chooser dialog, which fills the text fields
						// when confirmed. Exactly one number is used directly; none leaves the
						// phone empty.
						if (phoneList.size() > 1) {
							showExtraPhoneNumbersDialog(exo._contactName, phoneList);
						} // end if
						else {
							if (phoneList.size() > 0) {
								exo._phoneNumber = phoneList.get(0);
							} else {
								exo._phoneNumber = "";
							}
							etxt_contact.setText(exo._contactName);
							etxt_phone.setText(exo._phoneNumber);
						} // end else
					} // end 1

					// Setting Photo Section
					boolean trytogetphoto = true;
					// Checks for a photo data row for this contact before building a photo URI. No
					// row, a null cursor or a failed query all clear the stored photo and show the
					// default picture.
					try {

						Cursor photoC = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
								null,
								ContactsContract.Data.CONTACT_ID + "=? AND "
										+ ContactsContract.Data.MIMETYPE + "=?",
								new String[] { ID, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE },
								null);
						if (photoC != null) {
							if (!photoC.moveToFirst()) {
								exo._contactPhoto = "";
								trytogetphoto = false;
							} // end if move
							photoC.close();
						} // end if not null
						else {
							exo._contactPhoto = "";
							trytogetphoto = false;
						} // end else
					} // end try
					catch (Exception e) {
						exo._contactPhoto = "";
						trytogetphoto = false;
						Util.log("error getting photo: " + e);

					} // catch
					if (trytogetphoto) {
						// Builds the contact's photo directory URI from the numeric ID. An empty
						// ID makes parseLong throw, which the outer catch logs.
						Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
								Long.parseLong(ID));
						Uri photo = Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
						exo._contactPhoto = photo.toString();
						btn_contact.setImageURI(null);
						btn_contact.setImageURI(photo);
					} // end
					else {
						btn_contact.setImageResource(R.drawable.ic_contact_picture);
					} // end else
				} // end if contactUri
			} // end try
			catch (Exception e) {
				Util.log("error setting up createactivity" + e);
			}
		} // end if CONTACT_PICKER_RESULT

		// PICK A GROUP FROM A LIST
		else if ((data != null) && (requestCode == GROUP_PICKER_RESULT)) {

			// A group pick clears the contact name, number and photo and disables the phone field,
			// so the record refers to the group alone.
			Bundle extras = data.getExtras();

			if (extras != null) {

				exo._groupID = extras.getString("id");
				exo._groupName = extras.getString("groupName");
				etxt_contact.setText(exo._groupName);
				etxt_phone.setText("");
				etxt_phone.setEnabled(false);
				exo._contactName = "";
				exo._phoneNumber = "";
				exo._contactPhoto = "";
				btn_contact.setImageResource(R.drawable.ic_contact_picture);
			} // end if has string
		} // end group picker

		// PICK NOTIFICATION RINGTONE FROM A LIST
		else if (requestCode == PICK_NOTIFICATION_RINGTONE) {
			// Cancel or missing data clears the stored notification ringtone and restores the
			// label. Any other non-OK code changes nothing, and a null picked URI keeps the
			// previous value.
			if (resultCode == RESULT_CANCELED || data == null) {
				try {
					exo._ringtoneNotification = "";
					txt_ringtone_notification.setText(getString(R.string.exceptions_ringtone_notification));
					return;
				} catch (Exception e) {
					Util.log("error PICK_NOTIFICATION_RINGTONE " + e);
				}
				return;
			}
			if (resultCode != RESULT_OK) {
				return;
			}
			try {
				Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				Ringtone ringtone = RingtoneManager.getRingtone(this, uri);

				if (uri != null) {
					exo._ringtoneNotification = uri.toString();
					txt_ringtone_notification.setText(ringtone.getTitle(this));
				}
			} catch (Exception e) {
				Util.log("error PICK_NOTIFICATION_RINGTONE " + e);
			}
		}

		else if (requestCode == PICK_RINGER_RINGTONE) {
			// Same rules as the notification branch, applied to the ringer ringtone.
			if (resultCode == RESULT_CANCELED || data == null) {
				try {
					exo._ringtoneRinger = "";
					txt_ringtone_ringer.setText(getString(R.string.exceptions_ringtone_ringer));
					return;
				} catch (Exception e) {
					Util.log("error PICK_RINGER_RINGTONE " + e);
				}
				return;
			}
			if (resultCode != RESULT_OK) {
				return;
			}
			try {
				Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				Ringtone ringtone = RingtoneManager.getRingtone(this, uri);

				if (uri != null) {
					exo._ringtoneRinger = uri.toString();
					txt_ringtone_ringer.setText(ringtone.getTitle(this));
				}
			} catch (Exception e) {
				Util.log("error PICK_RINGER_RINGTONE " + e);
			}
		}

		// start time dialog return
		else if ((data != null && requestCode == START_TIME_DIALOG) && resultCode == RESULT_OK) {

			// A -1 in either hour or minute clears the start time and restores the placeholder.
			// Otherwise both are stored as decimal strings, for example 9 and 5 become "9" and
			// "5", and are shown through getTimeAsString.
			Bundle extras = data.getExtras();

			if (extras != null) {

				int hourOfDay = extras.getInt("HOUR_OF_DAY");
				int min = extras.getInt("MINUTE");

				if ((hourOfDay != -1) && (min != -1)) {

					exo._startHour = Integer.toString(hourOfDay);
					exo._startMinute = Integer.toString(min);

					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
					cal.set(Calendar.MINUTE, min);
					cal.set(Calendar.SECOND, 0);

					Date today = new Date(cal.getTimeInMillis());

					btn_startTime.setText(getTimeAsString(today));
				}

				else {
					exo._startHour = "";
					exo._startMinute = "";
					btn_startTime.setText(getString(R.string.exceptions_start_time));
				} // end else
			} // end if
		}

		// End time dialog return
		else if ((data != null && requestCode == END_TIME_DIALOG) && resultCode == RESULT_OK) {

			// Mirrors the start-time branch for the end time, including the -1 rule that clears
			// it.
			Bundle extras = data.getExtras();

			if (extras != null) {

				int hourOfDay = extras.getInt("HOUR_OF_DAY");
				int min = extras.getInt("MINUTE");

				if ((hourOfDay != -1) && (min != -1)) {

					exo._endHour = Integer.toString(hourOfDay);
					exo._endMinute = Integer.toString(min);

					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
					cal.set(Calendar.MINUTE, min);
					cal.set(Calendar.SECOND, 0);

					Date today = new Date(cal.getTimeInMillis());

					btn_endTime.setText(getTimeAsString(today));
				}

				else {
					exo._endHour = "";
					exo._endMinute = "";
					btn_endTime.setText(getString(R.string.exceptions_end_time));
				}
			} // end if

		} // end if

		else if ((data != null && requestCode == DAYS_PICKER) && resultCode == RESULT_OK) {

			// The picker supplies its own label in "days". An empty label restores the
			// placeholder, which validateOK then treats as no day chosen.
			Bundle extras = data.getExtras();

			if (extras != null) {

				String daysLabel = extras.getString("days");

				if (daysLabel.length() > 0) {
					btn_daysOfWeek.setText(daysLabel);
				} else {
					btn_daysOfWeek.setText(getString(R.string.common_days));
				}

				exo._dayMon = extras.getBoolean("mon");
				exo._dayTue = extras.getBoolean("tue");
				exo._dayWed = extras.getBoolean("wed");
				exo._dayThu = extras.getBoolean("thu");
				exo._dayFri = extras.getBoolean("fri");
				exo._daySat = extras.getBoolean("sat");
				exo._daySun = extras.getBoolean("sun");

			}
		}

		else if ((data != null) && requestCode == 1234) {

			// Request 1234 comes from the profile button; the returned profile name is stored and
			// shown on the button.
			Bundle extras = data.getExtras();

			if (extras != null) {

				exo._profile = extras.getString("profile");
				btn_selectProfile.setText(exo._profile);
			}
		}

	} // end activity result

	/**
	 * Concatenates the localized names of the selected days in order from Monday to Sunday. A
	 * trailing ", " is cut off, and an empty result becomes the common_days placeholder that
	 * validation checks for.
	 */
	private String setDays() {
		String days = "";

		if (exo._dayMon) {
			days += getApplicationContext().getString(R.string.common_days_mon);
		} // end if
		if (exo._dayTue) {
			days += getApplicationContext().getString(R.string.common_days_tue);
		} // end if
		if (exo._dayWed) {
			days += getApplicationContext().getString(R.string.common_days_wed);
		} // end if

		if (exo._dayThu) {
			days += getApplicationContext().getString(R.string.common_days_thu);
		} // end if
		if (exo._dayFri) {
			days += getApplicationContext().getString(R.string.common_days_fri);
		} // end if
		if (exo._daySat) {
			days += getApplicationContext().getString(R.string.common_days_sat);
		} // end if
		if (exo._daySun) {
			days += getApplicationContext().getString(R.string.common_days_sun);
		} // end if

		if (days.endsWith(", ")) {
			days = days.substring(0, days.length() - 2);
		} // end if

		if ((days == null) || (days.length() < 1)) {
			days = getString(R.string.common_days);
		} // end if

		return days;
	} // end setDays

	/**
	 * Shows one radio button per number in a non-cancelable dialog, so the user must confirm with
	 * OK. OK copies the checked button's text into exo and fills both text fields.
	 */
	private void showExtraPhoneNumbersDialog(final String contact, ArrayList<String> phoneList) {

		final ArrayList<RadioButton> phoneRadio = new ArrayList<RadioButton>();
		AlertDialog.Builder ad = new AlertDialog.Builder(this);

		ad.setTitle(contact);
		ad.setCancelable(false);

		ad.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				for (RadioButton phone : phoneRadio) {

					if (phone.isChecked()) {
						exo._phoneNumber = phone.getText().toString();
					} // end if
				} // end for

				etxt_contact.setText(contact);
				etxt_phone.setText(exo._phoneNumber);

			} // end onClick
		}); // end ad.setPositiveButton

		// Only the first button starts checked, so OK always has a selection even if the user
		// touches nothing.
		int phoneCount = 0;
		for (String phoneNum : phoneList) {

			final RadioButton rb = new RadioButton(getApplicationContext());
			rb.setTag(phoneCount);

			if (phoneCount == 0) {
				rb.setChecked(true);
				phoneCount++;
			} // end if

			rb.setText(phoneNum);
			rb.setTextColor(Color.GRAY);
			phoneRadio.add(rb);

		} // end for

		// keep only one radio button checked at a time
		for (final RadioButton rb : phoneRadio) {
			rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					if (isChecked) {
						processRadioButtonClick(rb, phoneRadio);
					} // end if
				}
			});
		}

		LinearLayout ll = new LinearLayout(this);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		ll.setOrientation(LinearLayout.VERTICAL);

		for (RadioButton phone : phoneRadio)
			ll.addView(phone);

		ad.setView(ll);
		AlertDialog alertDialog = ad.create();

		alertDialog.show();
	} // end showExtraPhone

	/**
	 * Unchecks every button except buttonView. The resulting callbacks arrive with isChecked false
	 * and are ignored, so they cause no further unchecking.
	 */
	private void processRadioButtonClick(CompoundButton buttonView, ArrayList<RadioButton> phoneRadio) {
		for (RadioButton btn : phoneRadio) {

			if (btn != buttonView) {
				btn.setChecked(false);
			} // end if
		} // end for
	} // end process radio

	////////////////////////////////////////////////////////////
	// Validation
	///////////////////////////////////////////////////////////

	private Boolean validateOK(String ph, String d, String g) {

		boolean result = true;

		if (ph.length() < 1 && g.length() < 1) {
			result = false;
			new CustomToast(getString(R.string.toast_contact), getApplicationContext(),
					getLayoutInflater(), Color.WHITE, false);
		}

		if (d.equals(getString(R.string.common_days))) {
			result = false;
			new CustomToast(getString(R.string.toast_days), getApplicationContext(), getLayoutInflater(),
					Color.WHITE, false);

		} // end

		if (!cb_phone.isChecked() && !cb_sms.isChecked()) {
			result = false;
			new CustomToast(getString(R.string.toast_checked), getApplicationContext(),
					getLayoutInflater(), Color.WHITE, false);
		}

		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The single save item uses id Menu.FIRST and an empty title, and is shown as an icon in
		// the action bar.
		MenuItem save = menu.add(Menu.NONE, Menu.FIRST, Menu.FIRST, "");
		save.setIcon(R.drawable.ic_menu_save);
		save.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	// save the exception and close when it is valid
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case Menu.FIRST:
			// Returns true even when saving fails, so the screen stays open with the validation
			// toasts.
			if (saveInfo()) {
				finish();
			}
			return true;

		default:
			return false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The whole form object is parceled so a recreated activity can restore it in
		// onRestoreInstanceState.
		outState.putParcelable("exoObj", exo);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The restored object is rendered through populateForm, which also copies its fields back
		// into exo.
		exo = savedInstanceState.getParcelable("exoObj");
		populateForm(exo);
	}
}
