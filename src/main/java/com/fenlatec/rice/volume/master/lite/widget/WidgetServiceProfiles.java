/*
 * Drives a widget with up to four profile buttons, each applying a saved volume profile. Each
 * start reads the widget id and two flags from the intent and loads the four slot names and colors
 * from preferences. It then blanks slots whose profile is no longer in the database and rebuilds a
 * RemoteViews with labels, bold-italic marking of matching profiles, and click intents. Every
 * click intent restarts this same service with the pressed button and an empty reCreate flag,
 * which takes the branch that applies the profile; a non-empty reCreate takes the branch that also
 * lays out dividers and pushes the views to AppWidgetManager.
 */
package com.fenlatec.rice.volume.master.lite.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.fenlatec.rice.volume.master.lite.DBAdapter;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VolumeManager;

import java.util.ArrayList;

public class WidgetServiceProfiles extends Service {

	/**
	 * Static slot names are shared across instances in the process; LoadPreferences reloads them
	 * for the current widget on every start, and an empty string marks an unused slot.
	 */
	static String one = "";
	static String two = "";
	static String three = "";
	static String four = "";

	// boolean if each button has a profile saved
	boolean oneCheck = false;
	boolean twoCheck = false;
	boolean threeCheck = false;
	boolean fourCheck = false;

	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	/**
	 * Global label and divider colors, read in LoadPreferences and applied in setupText.
	 */
	static int color_key_divider;
	static int color_key_profile;

	String backgroundImageLocation = "/Audio Control/profile_background.png";

	/**
	 * Per-button offsets that setClicks adds to the widget id, giving each widget's four buttons
	 * separate PendingIntents.
	 */
	static int requestCodeOne = 1111;
	static int requestCodeTwo = 2222;
	static int requestCodeThree = 3333;
	static int requestCodeFour = 4444;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A fresh RemoteViews is built on each start, so every view setting below is reapplied
		// each time.
		RemoteViews v = new RemoteViews(getPackageName(),
				R.layout.widget_layout_profiles);

		String whichButtonWasPressed = "";
		String recreateWidget = "";

		// get the extras
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// Both strings stay empty when the intent has no extras.
			recreateWidget = extras.getString("reCreate");
			whichButtonWasPressed = extras.getString("whichButtonWasPressed");

			// get the ID ID to update
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// check for background key
		GeneralWidgetClass gw = new GeneralWidgetClass(getApplicationContext());
		gw.checkBackground(v, getApplicationContext(),
				backgroundImageLocation, R.id.widget_profiles_background,
				R.drawable.layered_widget_bg);

		// load saved profiles and colors
		LoadPreferences();

		// if not updated string then update this instance of widget
		if (recreateWidget.equals("")) {

			if (whichButtonWasPressed != "") {
				VolumeManager vm = new VolumeManager(getApplicationContext());

				// An empty slot is skipped, so pressing a button with no saved profile changes no
				// volumes.
				if (whichButtonWasPressed.equals("btn1")) {
					if (!one.equals("")) {
						// Slots hold the profile names as SelectProfiles saved them.
						String profile = one;
						vm.loadProfile(profile, "WidgetServiceProfiles");
					}
				} else if (whichButtonWasPressed.equals("btn2")) {
					if (!two.equals("")) {
						String profile = two;
						vm.loadProfile(profile, "WidgetServiceProfiles");
					}
				} else if (whichButtonWasPressed.equals("btn3")) {
					if (!three.equals("")) {
						String profile = three;
						vm.loadProfile(profile, "WidgetServiceProfiles");
					}
				} else if (whichButtonWasPressed.equals("btn4")) {
					if (!four.equals("")) {
						String profile = four;
						vm.loadProfile(profile, "WidgetServiceProfiles");
					}
				}

			}

			// Runs after any profile load and before setupText, so a profile deleted from the
			// database is hidden in this same redraw.
			profileExistsCheck();

			setupText(v);
			// setButtonBold must follow setupText, because it replaces the normal-style labels
			// that setupText wrote.
			setButtonBold(v);

			setClicks(v);

			// if it is to be re updated then do so
		} else {

			profileExistsCheck();

			// set the texts and colors
			setupText(v);
			setClicks(v);
			setButtonBold(v);
			// Only this branch lays out the dividers and calls updateAppWidget.
			setDividers(v);

			// tell the manager to update this widget
			AppWidgetManager.getInstance(getApplicationContext())
					.updateAppWidget(mAppWidgetId, v);
		}

		// All work is synchronous: the service stops itself once done, and START_NOT_STICKY avoids
		// a restart with a null intent.
		stopSelf();

		return START_NOT_STICKY;
	}

	/**
	 * For each non-empty slot whose name the database no longer knows, this clears the slot in
	 * memory and saves the blank under the widget's key, so later loads agree. Any exception is
	 * logged and the method returns, leaving the remaining slots unchecked.
	 */
	private void profileExistsCheck() {
		try {
			// open db and get ids
			DBAdapter db = new DBAdapter(getApplicationContext());
			db.open();

			// if profile doesn't exits anymore set it to blank
			if (Util.validString(one)) {
				if (!db.doesProfileExist(one)) {
					one = "";
					Util.SavePreference(getApplicationContext(),
							mAppWidgetId + "profile_one", one);
				}
			}

			if (Util.validString(two)) {
				if (!db.doesProfileExist(two)) {
					two = "";
					Util.SavePreference(getApplicationContext(),
							mAppWidgetId + "profile_two", two);
				}
			}

			if (Util.validString(three)) {
				if (!db.doesProfileExist(three)) {
					three = "";
					Util.SavePreference(getApplicationContext(),
							mAppWidgetId + "profile_three", three);
				}
			}

			if (Util.validString(four)) {
				if (!db.doesProfileExist(four)) {
					four = "";
					Util.SavePreference(getApplicationContext(),
							mAppWidgetId + "profile_four", four);
				}
			}
			db.close();
		} catch (Exception e) {
			Util.log("error profileExistsCheck: " + e);
		}
	}

	/**
	 * Writes each slot's label and color and the three divider colors, then rewrites each label as
	 * a normal-style span over its whole length, which replaces the plain text set just above. A
	 * slot holding an empty string has its button and label set to GONE, so they take no space.
	 */
	private void setupText(RemoteViews v) {

		v.setTextViewText(R.id.txt_1, one);
		v.setTextViewText(R.id.txt_2, two);
		v.setTextViewText(R.id.txt_3, three);
		v.setTextViewText(R.id.txt_4, four);

		//text colors
		v.setTextColor(R.id.txt_1, color_key_profile);
		v.setTextColor(R.id.txt_2, color_key_profile);
		v.setTextColor(R.id.txt_3, color_key_profile);
		v.setTextColor(R.id.txt_4, color_key_profile);

		//divider colors
		v.setInt(R.id.divider_1, "setBackgroundColor", color_key_divider); 
		v.setInt(R.id.divider_2, "setBackgroundColor", color_key_divider); 
		v.setInt(R.id.divider_3, "setBackgroundColor", color_key_divider); 
		
		SpannableString span1 = new SpannableString(one);
		span1.setSpan(new StyleSpan(Typeface.NORMAL), 0, one.length(),
				0);
		v.setTextViewText(R.id.txt_1, span1);

		SpannableString span2 = new SpannableString(two);
		span2.setSpan(new StyleSpan(Typeface.NORMAL), 0, two.length(),
				0);
		v.setTextViewText(R.id.txt_2, span2);
		
		SpannableString span3 = new SpannableString(three);
		span3.setSpan(new StyleSpan(Typeface.NORMAL), 0, three.length(),
				0);
		v.setTextViewText(R.id.txt_3, span3);

		SpannableString span4 = new SpannableString(four);
		span4.setSpan(new StyleSpan(Typeface.NORMAL), 0, four.length(),
				0);
		v.setTextViewText(R.id.txt_4, span4);

		if (one.equals("")) {
			v.setViewVisibility(R.id.btn_1, View.GONE);
			v.setViewVisibility(R.id.txt_1, View.GONE);
		}

		if (two.equals("")) {
			v.setViewVisibility(R.id.btn_2, View.GONE);
			v.setViewVisibility(R.id.txt_2, View.GONE);
		}

		if (three.equals("")) {
			v.setViewVisibility(R.id.btn_3, View.GONE);
			v.setViewVisibility(R.id.txt_3, View.GONE);
		}

		if (four.equals("")) {
			v.setViewVisibility(R.id.btn_4, View.GONE);
			v.setViewVisibility(R.id.txt_4, View.GONE);
		}

	}

	/**
	 * Takes the list from VolumeManager.DoSettingsMatchProfile and, for each name equal to a slot,
	 * rewrites that slot's label in bold italic. A null list leaves every label as setupText left
	 * it, and a name matching no slot changes nothing.
	 */
	private void setButtonBold(RemoteViews v) {

		// list to hold matching profiles
		ArrayList<String> matchList = VolumeManager
				.DoSettingsMatchProfile(getApplicationContext());

		// if there is a match then highlight buttons
		if (matchList != null) {

			for (String match : matchList) {

				if (match.equals(one)) {

					SpannableString s = new SpannableString(one);
					s.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0,
							one.length(), 0);
					v.setTextViewText(R.id.txt_1, s);
				}

				if (match.equals(two)) {
					SpannableString s = new SpannableString(two);
					s.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0,
							two.length(), 0);
					v.setTextViewText(R.id.txt_2, s);
				}

				if (match.equals(three)) {
					SpannableString s = new SpannableString(three);
					s.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0,
							three.length(), 0);
					v.setTextViewText(R.id.txt_3, s);
				}

				if (match.equals(four)) {
					SpannableString s = new SpannableString(four);
					s.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0,
							four.length(), 0);
					v.setTextViewText(R.id.txt_4, s);
				}

			}
		}

	}

	/**
	 * Encodes the filled slots as a string of their digits and hides all three dividers. It then
	 * shows one fewer divider than there are filled slots, chosen by which digits remain. With
	 * slots one and three filled, buttons is "13", so only divider_1 shows; with zero or one slot
	 * filled, no divider shows.
	 */
	private void setDividers(RemoteViews v) {
		
		// a string containing the profiles to make a divider visible or not
		String buttons = "1234";

		// first unsaved button will remove its ID from string
		if (one.equals("")) {
			buttons = buttons.replace("1", "");
		}

		if (two.equals("")) {
			buttons = buttons.replace("2", "");
		}

		if (three.equals("")) {
			buttons = buttons.replace("3", "");
		}

		if (four.equals("")) {
			buttons = buttons.replace("4", "");
		}

		// remove all the dividers
		v.setViewVisibility(R.id.divider_1, View.GONE);
		v.setViewVisibility(R.id.divider_2, View.GONE);
		v.setViewVisibility(R.id.divider_3, View.GONE);

		// string lengths 2
		if (buttons.length() == 2) {
			// divider one only
			if (buttons.contains("1")) {
				v.setViewVisibility(R.id.divider_1, View.VISIBLE);

				// all else for divider two only
			} else if (buttons.contains("2") && !buttons.contains("1")) {
				v.setViewVisibility(R.id.divider_2, View.VISIBLE);

				// all else for divider three only
			} else if (buttons.contains("3") && !buttons.contains("1")
					&& !buttons.contains("2")) {
				v.setViewVisibility(R.id.divider_3, View.VISIBLE);
			}

			// string lengths 3
		} else if (buttons.length() == 3) {
			// lumps one and two (hides three)
			if (buttons.contains("1") && buttons.contains("2")
					&& buttons.contains("3")) {
				v.setViewVisibility(R.id.divider_1, View.VISIBLE);
				v.setViewVisibility(R.id.divider_2, View.VISIBLE);

				// one and two
			} else if (buttons.contains("1") && buttons.contains("2")
					&& buttons.contains("4")) {
				v.setViewVisibility(R.id.divider_1, View.VISIBLE);
				v.setViewVisibility(R.id.divider_2, View.VISIBLE);

				// one and three (hides two)
			} else if (buttons.contains("1") && buttons.contains("3")
					&& buttons.contains("4")) {
				v.setViewVisibility(R.id.divider_1, View.VISIBLE);
				v.setViewVisibility(R.id.divider_3, View.VISIBLE);

				// two and three
			} else if (buttons.contains("2") && buttons.contains("3")
					&& buttons.contains("4")) {
				v.setViewVisibility(R.id.divider_2, View.VISIBLE);
				v.setViewVisibility(R.id.divider_3, View.VISIBLE);
			}

			// all dividers
		} else if (buttons.length() == 4) {
			v.setViewVisibility(R.id.divider_1, View.VISIBLE);
			v.setViewVisibility(R.id.divider_2, View.VISIBLE);
			v.setViewVisibility(R.id.divider_3, View.VISIBLE);
		}

	}

	/**
	 * Each button gets a PendingIntent that restarts this service with its button name, the widget
	 * id and an empty reCreate, so a tap goes through the profile-loading branch of
	 * onStartCommand.
	 */
	private void setClicks(RemoteViews v) {
		// click one
		Intent i1 = new Intent(getApplicationContext(), WidgetServiceProfiles.class);
		i1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		Bundle b1 = new Bundle();
		b1.putString("whichButtonWasPressed", "btn1");
		b1.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		b1.putString("reCreate", "");
		i1.putExtras(b1);
		// The request code adds a per-button constant to the widget id; for example, widget 5
		// gives 1116 for the first button, and FLAG_UPDATE_CURRENT refreshes that one's extras.
		PendingIntent pi1 = PendingIntent.getService(getApplicationContext(),
				mAppWidgetId + requestCodeOne, i1,
				PendingIntent.FLAG_UPDATE_CURRENT);
		v.setOnClickPendingIntent(R.id.btn_1, pi1);

		// click two
		Intent i2 = new Intent(getApplicationContext(), WidgetServiceProfiles.class);
		i2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		Bundle b2 = new Bundle();
		b2.putString("whichButtonWasPressed", "btn2");
		b2.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		b2.putString("reCreate", "");
		i2.putExtras(b2);
		PendingIntent pi2 = PendingIntent.getService(getApplicationContext(),
				mAppWidgetId + requestCodeTwo, i2,
				PendingIntent.FLAG_UPDATE_CURRENT);
		v.setOnClickPendingIntent(R.id.btn_2, pi2);

		// click three
		Intent i3 = new Intent(getApplicationContext(), WidgetServiceProfiles.class);
		i3.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		Bundle b3 = new Bundle();
		b3.putString("whichButtonWasPressed", "btn3");
		b3.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		b3.putString("reCreate", "");
		i3.putExtras(b3);
		PendingIntent pi3 = PendingIntent.getService(getApplicationContext(),
				mAppWidgetId + requestCodeThree, i3,
				PendingIntent.FLAG_UPDATE_CURRENT);
		v.setOnClickPendingIntent(R.id.btn_3, pi3);

		// click four
		Intent i4 = new Intent(getApplicationContext(), WidgetServiceProfiles.class);
		i4.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		Bundle b4 = new Bundle();
		b4.putString("whichButtonWasPressed", "btn4");
		b4.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		b4.putString("reCreate", "");
		i4.putExtras(b4);
		PendingIntent pi4 = PendingIntent.getService(getApplicationContext(),
				mAppWidgetId + requestCodeFour, i4,
				PendingIntent.FLAG_UPDATE_CURRENT);
		v.setOnClickPendingIntent(R.id.btn_4, pi4);

	}

	// method for loading profiles and colors from preferences
	public void LoadPreferences() {
		// load previous color preference
		SharedPreferences sp = getSharedPreferences("key",
				android.content.Context.MODE_PRIVATE);
		
		// Slot names are stored per widget under id-prefixed keys and default to empty, which
		// marks the slot unused throughout this class.
		one = sp.getString(mAppWidgetId + "profile_one", "");
		two = sp.getString(mAppWidgetId + "profile_two", "");
		three = sp.getString(mAppWidgetId + "profile_three", "");
		four = sp.getString(mAppWidgetId + "profile_four", "");

		// int keys with defaults
		color_key_profile = sp.getInt("colorKeyProfile",
				android.graphics.Color.WHITE);
		// The color keys are shared by all widgets; when unsaved, the label color falls back to
		// white and the divider color to a fixed parsed default.
		color_key_divider = sp.getInt("colorKeyDivider",
				Color.parseColor("#555555"));
	}
}
