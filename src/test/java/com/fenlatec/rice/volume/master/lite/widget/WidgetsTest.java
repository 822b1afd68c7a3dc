/*
 * Checks the app's home-screen widget providers under Robolectric by placing widgets through the
 * shadow AppWidgetManager and reading back the views they draw. setUp gives each test a fresh
 * widget state, starts the main activity once and saves two profiles that later assertions lean
 * on. A test changes audio, preferences or purchases, calls refresh so BufferedService broadcasts
 * a redraw, and only then asserts. Views are fetched afresh with getViewFor after each change
 * rather than held, since a redraw can replace them. Tests that need unlocked features call
 * Robo.buy("2") before creating or refreshing their widgets.
 */
package com.fenlatec.rice.volume.master.lite.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlatec.rice.volume.master.lite.LoadProfile;
import com.fenlatec.rice.volume.master.lite.LoadProfileFromOther;
import com.fenlatec.rice.volume.master.lite.PurchaseDialog;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.Robo;
import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VolumeMasterActivity;
import com.fenlatec.rice.volume.master.lite.quick.QuickSchedule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widgets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
	/**
	 * Both are set in setUp from the application; widgets is the shadow that creates widgets and
	 * returns their inflated views by widget id.
	 */
	AppWidgetManager awm;
	ShadowAppWidgetManager widgets;

	@Before
	public void setUp() throws Exception {
		Robo.freshWidgets();
		Robolectric.buildActivity(VolumeMasterActivity.class).setup();
		Robo.nextService();
		awm = AppWidgetManager.getInstance(Robo.app());
		widgets = shadowOf(awm);
		// Quiet sets music to 1 with the ringer silent and Loud sets music to 12 with the ringer
		// normal, so later assertions on volumes 1 and 12 trace back to these two calls.
		Robo.profile("Quiet", 1, AudioManager.RINGER_MODE_SILENT);
		Robo.profile("Loud", 12, AudioManager.RINGER_MODE_NORMAL);
	}

	/** What the app does after any change: BufferedService sends both refresh broadcasts to the manifest's receivers. */
	private void refresh() {
		// The queued start is handled first, then a plain Intent is delivered as a second start;
		// idle(300) then advances the looper so the broadcasts reach the receivers before any view
		// is read.
		Robo.runStarted(BufferedService.class);
		Robo.runService(BufferedService.class, new Intent());
		Robo.idle(300);
	}

	/**
	 * The bar ids differ per layout ("iv4" plus a suffix), so the id is looked up by resource name
	 * at run time and a misspelt suffix shows up only when the test runs, not at compile time.
	 */
	private ImageView bar(int widgetId, String name) {
		View root = widgets.getViewFor(widgetId);
		return (ImageView) root.findViewById(Robo.app().getResources().getIdentifier(name, "id", Robo.app().getPackageName()));
	}

	/**
	 * Only the top-left pixel is read, so this assumes a BitmapDrawable filled evenly at that
	 * corner; any other drawable type fails the cast with ClassCastException.
	 */
	private static int colour(ImageView iv) {
		Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		return b.getPixel(0, 0);
	}

	@Test
	public void volumeBarWidgetsDrawTheLevelsInTheSavedColourAndRedraw() {
		// Saved before any widget exists, so the very first draw, done at creation, must already
		// use red.
		Util.SavePreference(Robo.app(), "colorKey", Color.RED);
		// Music at its maximum makes every media bar visible; the later drop to 0 must hide them,
		// which proves the widgets were redrawn.
		Robo.audio().setStreamVolume(AudioManager.STREAM_MUSIC, Robo.audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		// Each row pairs a provider with its layout and the suffix its bar ids carry, e.g.
		// WidgetSmall draws its media bar as iv4sml.
		Object[][] all = {
				{WidgetLong.class, R.layout.widget_layout_long, "lg"}, {WidgetLongNoIcon.class, R.layout.widget_layout_long_no_icon, "lgNoIcon"},
				{WidgetMedLand.class, R.layout.widget_layout_med_land, "ml"}, {WidgetMedLandNoIcon.class, R.layout.widget_layout_med_land_no_icon, "mlNoIcon"},
				{WidgetMedium.class, R.layout.widget_layout_medium, "med"}, {WidgetMediumNoIcon.class, R.layout.widget_layout_medium_no_icon, "medNoIcon"},
				{WidgetSmall.class, R.layout.widget_layout_small, "sml"}, {WidgetSmallNoIcon.class, R.layout.widget_layout_small_no_icon, "smlNoIcon"}};
		int[] ids = new int[all.length];
		for (int i = 0; i < all.length; i++) {
			@SuppressWarnings("unchecked")
			Class<? extends android.appwidget.AppWidgetProvider> provider = (Class<? extends android.appwidget.AppWidgetProvider>) all[i][0];
			// createWidget inflates the layout and runs the provider's update, so the bar can be
			// checked at once without a refresh.
			ids[i] = widgets.createWidget(provider, (Integer) all[i][1]);
			ImageView media = bar(ids[i], "iv4" + all[i][2]);
			assertEquals(all[i][0] + " media bar", View.VISIBLE, media.getVisibility());
			assertEquals(Color.RED, colour(media));
		}
		// Only refresh makes the providers redraw, so a GONE bar on all eight shows the broadcast
		// reached each provider.
		Robo.audio().setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		refresh();
		for (int i = 0; i < all.length; i++)
			assertEquals(all[i][0] + " redrawn", View.GONE, bar(ids[i], "iv4" + all[i][2]).getVisibility());
	}

	@Test
	public void tapAreasOpenTheMainScreenOrTheProfilePicker() {
		int id = widgets.createWidget(WidgetLong.class, R.layout.widget_layout_long);
		widgets.getViewFor(id).findViewById(R.id.widget_touch_profile).performClick();
		assertEquals(VolumeMasterActivity.class.getName(), Robo.nextStarted().getComponent().getClassName()); // locked

		// The widget's tap intents were set while it was drawn locked, so the purchase alone is
		// not enough and refresh must redraw it.
		Robo.buy("2");
		refresh();
		widgets.getViewFor(id).findViewById(R.id.widget_touch_main).performClick();
		assertEquals(VolumeMasterActivity.class.getName(), Robo.nextStarted().getComponent().getClassName());
		widgets.getViewFor(id).findViewById(R.id.widget_touch_profile).performClick();
		Intent picker = Robo.nextStarted();
		assertEquals(LoadProfileFromOther.class.getName(), picker.getComponent().getClassName());
		// The picker is built from the very intent the widget sent, so any extras it carries reach
		// the screen.
		LoadProfileFromOther screen = Robolectric.buildActivity(LoadProfileFromOther.class, picker).setup().get();
		Robo.row((ListView) screen.findViewById(R.id.lv_item_list), 1).performClick(); // "Quiet"
		assertEquals(1, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void ringerWidgetShowsTheModeAndATapMovesIt() throws Exception {
		// Starting from normal, each tap moves the ringer one step: silent, vibrate, then normal
		// again, as listed in expected.
		Robo.audio().setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		int id = widgets.createWidget(WidgetRinger.class, R.layout.widget_layout_ringer);
		refresh();
		ImageView mode = (ImageView) widgets.getViewFor(id).findViewById(R.id.iv_current_mode);
		// sameAs compares pixels, which needs the real bitmap data given by the native graphics
		// mode declared on the class.
		Bitmap normal = BitmapFactory.decodeResource(Robo.app().getResources(), R.drawable.ringer_normal);
		assertTrue(((BitmapDrawable) mode.getDrawable()).getBitmap().sameAs(normal));
		int[] expected = {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_NORMAL};
		for (int next : expected) {
			widgets.getViewFor(id).findViewById(R.id.iv_current_mode).performClick();
			// idle(0) runs the work the click posted without advancing the clock.
			Robo.idle(0);
			assertEquals(next, Robo.audio().getRingerMode());
		}
		// a silent profile applied from the profile list: the app's refresh redraws the widget
		Bitmap silent = BitmapFactory.decodeResource(Robo.app().getResources(), R.drawable.ringer_silent);
		// A profile applied from the app's own list, not from the widget, reaches the widget only
		// through refresh.
		LoadProfile list = Robolectric.buildActivity(LoadProfile.class).setup().get();
		Robo.row((ListView) list.findViewById(R.id.lv_item_list), 1).performClick(); // "Quiet"
		refresh();
		mode = (ImageView) widgets.getViewFor(id).findViewById(R.id.iv_current_mode);
		assertTrue(((BitmapDrawable) mode.getDrawable()).getBitmap().sameAs(silent));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void profilesWidgetIsConfiguredAppliesASlotAndLosesADeletedProfile() throws Exception {
		Robo.buy("2");
		int id = widgets.createWidget(WidgetProfiles.class, R.layout.widget_layout_profiles);
		// For a widget id of 1 the name is "Calm1", so the loop below can find exactly this
		// profile among the rows.
		String calm = "Calm" + id; // a name holding the widget's id
		Robo.profile(calm, 3, AudioManager.RINGER_MODE_NORMAL);
		// The setup screen takes the widget id from this extra, as a system configure intent would
		// supply it.
		SelectProfiles setup = Robolectric.buildActivity(SelectProfiles.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		// btn_two chooses a two-slot widget; the loop then ticks Loud and the Calm profile,
		// scanning the first three rows because three profiles exist.
		Robo.click(setup, R.id.btn_two);
		ListView lv = (ListView) setup.findViewById(R.id.lv_selectProfiles);
		for (String name : new String[] {"Loud", calm})
			for (int i = 0; i < 3; i++)
				if (text(Robo.row(lv, i), R.id.tv_profileName_adapter).equals(name))
					Robo.row(lv, i).findViewById(R.id.cb_selectProfile).performClick();
		// Menu item 1 saves; RESULT_OK and the two slot labels confirm the save also drew the
		// widget.
		Robo.menu(setup, 1);
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(setup).getResultCode());
		assertEquals("Loud", text(widgets.getViewFor(id), R.id.txt_1));
		assertEquals(calm, text(widgets.getViewFor(id), R.id.txt_2));

		// a slot tap applies its profile; the refresh marks it
		Robo.runStarted(WidgetServiceProfiles.class);
		widgets.getViewFor(id).findViewById(R.id.btn_2).performClick();
		Robo.runStarted(WidgetServiceProfiles.class);
		// 3 is the Calm profile's music volume, so the tap on slot 2 applied that profile.
		assertEquals(3, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		refresh();
		Robo.runStarted(WidgetServiceProfiles.class);
		CharSequence marked = ((TextView) widgets.getViewFor(id).findViewById(R.id.txt_2)).getText();
		// The current slot's label is a Spanned; a bold-italic first span marks it as the applied
		// profile.
		android.text.style.StyleSpan[] spans = ((android.text.Spanned) marked).getSpans(0, marked.length(), android.text.style.StyleSpan.class);
		assertEquals(android.graphics.Typeface.BOLD_ITALIC, spans[0].getStyle());

		// deleting a profile clears its slot
		com.fenlatec.rice.volume.master.lite.DBAdapter db = new com.fenlatec.rice.volume.master.lite.DBAdapter(Robo.app());
		db.open();
		db.deleteProfile(calm);
		db.close();
		Robo.idle(0);
		Robo.runStarted(WidgetServiceProfilesRebuild.class);
		// The default "?" tells an absent key apart from one cleared to "".
		assertEquals("", Robo.prefs().getString(id + "profile_two", "?"));
		assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.btn_2).getVisibility());
	}

	@Test
	public void toggleWidgetStepsAndApplies() throws Exception {
		// Two toggles of the same provider check that each widget keeps its own position in the
		// profile list.
		int id = widgets.createWidget(WidgetProfileToggle.class, R.layout.widget_layout_profile_toggle);
		int other = widgets.createWidget(WidgetProfileToggle.class, R.layout.widget_layout_profile_toggle);
		widgets.getViewFor(id).findViewById(R.id.btn_next).performClick();
		assertEquals(PurchaseDialog.class.getName(), Robo.nextStarted().getComponent().getClassName()); // locked
		// placed while locked: after the purchase the app's refresh sets its taps anew
		Robo.buy("2");
		// After refresh both toggles show the first profile, Loud.
		refresh();
		assertEquals("Loud", text(widgets.getViewFor(id), R.id.txt_profile));
		widgets.getViewFor(id).findViewById(R.id.btn_next).performClick();
		Robo.idle(0);
		assertEquals("Quiet", text(widgets.getViewFor(id), R.id.txt_profile));
		assertEquals("Loud", text(widgets.getViewFor(other), R.id.txt_profile)); // only the tapped one steps
		// The container applies the profile it shows: id now shows Quiet, so music goes to 1,
		// while other still shows Loud, so music goes to 12.
		widgets.getViewFor(id).findViewById(R.id.ll_profile_container).performClick();
		Robo.idle(0);
		assertEquals(1, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		widgets.getViewFor(other).findViewById(R.id.ll_profile_container).performClick();
		Robo.idle(0);
		assertEquals(12, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC)); // the tapped one's profile
		// the system's routine update, drawn afresh, keeps the names
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		// Calling onReceive directly with both ids stands in for the system's periodic update.
		new WidgetProfileToggle().onReceive(Robo.app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id, other}));
		assertEquals("Quiet", text(widgets.getViewFor(id), R.id.txt_profile));
		// With two profiles, one more step from Quiet wraps back to Loud.
		widgets.getViewFor(id).findViewById(R.id.btn_next).performClick();
		Robo.idle(0);
		assertEquals("Loud", text(widgets.getViewFor(id), R.id.txt_profile));
	}

	@Test
	public void microWidgetsDoTheChosenTapAction() {
		Robo.buy("2");
		Robo.audio().setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		int micro = widgets.createWidget(WidgetMicro.class, R.layout.widget_layout_micro);
		Robo.runStarted(WidgetServiceMicro.class);
		MicroWidgetSetup setup = Robolectric.buildActivity(MicroWidgetSetup.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, micro)).setup().get();
		// The choice is stored per widget, keyed by the widget id plus widget_micro_preference.
		Robo.click(setup, R.id.btn_micro_quick);
		assertEquals("quick", Robo.prefs().getString(micro + "widget_micro_preference", ""));
		widgets.getViewFor(micro).findViewById(R.id.widget_container).performClick();
		Intent quick = Robo.nextStarted();
		assertEquals(QuickSchedule.class.getName(), quick.getComponent().getClassName());
		assertEquals(null, quick.getStringExtra("fromQuickWidget"));

		int land = widgets.createWidget(WidgetMicroLand.class, R.layout.widget_layout_micro_land);
		Robo.runStarted(WidgetServiceMicroLand.class);
		MicroLandWidgetSetup landSetup = Robolectric.buildActivity(MicroLandWidgetSetup.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, land)).setup().get();
		// The land variant picks the profile action instead, so its tap opens the picker marked as
		// called from a widget.
		Robo.click(landSetup, R.id.btn_micro_profile);
		// the widget service draws the bars and keeps the chosen action
		refresh();
		Robo.runStarted(WidgetServiceMicroLand.class);
		assertEquals(View.VISIBLE, bar(land, "iv4microLand").getVisibility());
		widgets.getViewFor(land).findViewById(R.id.widget_container).performClick();
		Intent picker = Robo.nextStarted();
		assertEquals("widget", picker.getStringExtra("callingFromWidget"));
		LoadProfileFromOther screen = Robolectric.buildActivity(LoadProfileFromOther.class, picker).setup().get();
		Robo.row((ListView) screen.findViewById(R.id.lv_item_list), 1).performClick();
		assertEquals(1, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void customBackgroundColourIsApplied() {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Util.SavePreference(Robo.app(), "widgetBackgroundColor", Color.BLUE);
		// Blue is saved before creation, so the first draw must paint the background with a plain
		// ColorDrawable of that colour.
		int id = widgets.createWidget(WidgetMedium.class, R.layout.widget_layout_medium);
		View background = widgets.getViewFor(id).findViewById(R.id.widget_medium_background);
		assertEquals(Color.BLUE, ((ColorDrawable) background.getBackground()).getColor());
	}
}
