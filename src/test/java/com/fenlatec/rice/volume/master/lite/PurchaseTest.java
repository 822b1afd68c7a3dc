/*
 * Checks how the purchase dialog opens, how a bought group is saved and how each gated screen
 * reacts to it. Every test starts and ends with IabHelper's test purchases cleared, so only a
 * group a test marks is reported as sold. Robo.buy marks a group, builds PurchaseDialog so it
 * saves the sale in the shared preferences, then clears the mark again. That saved preference is
 * what the later gates and FeatureLock are checked against. The helper gate builds a screen and
 * reads the activities it started, to tell which group it asked for.
 */
package com.fenlatec.rice.volume.master.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenlatec.rice.volume.master.lite.exceptions.Exceptions;
import com.fenlatec.rice.volume.master.lite.iab.IabHelper;
import com.fenlatec.rice.volume.master.lite.quick.QuickSchedule;
import com.fenlatec.rice.volume.master.lite.schedules.Schedules;
import com.fenlatec.rice.volume.master.lite.shortcuts.ShortcutContainer;
import com.fenlatec.rice.volume.master.lite.vibrate.VibrateCustom;
import com.fenlatec.rice.volume.master.lite.widget.MicroWidgetSetup;
import com.fenlatec.rice.volume.master.lite.widget.SelectProfiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Purchases and the feature gates. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	/**
	 * Clears the test purchases before anything is built, so no sale is left over from another
	 * test; the main activity is then set up once before the test body runs.
	 */
	@Before
	public void setUp() {
		IabHelper.clearBoughtForTest();
		Robolectric.buildActivity(VolumeMasterActivity.class).setup();
	}

	/**
	 * Clears the marks again, so a test that fails midway leaves nothing sold for the next test.
	 */
	@After
	public void storeSellsNothing() {
		IabHelper.clearBoughtForTest();
	}

	/**
	 * True only for VISIBLE; INVISIBLE and GONE both count as hidden. The id must exist in the
	 * activity's layout, or findViewById returns null and this throws.
	 */
	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void dialogOpensFromTheMenuAndFromALockedFeature() {
		VolumeMasterActivity main = Robolectric.buildActivity(VolumeMasterActivity.class).setup().get();
		// Robo.menu returns false when the menu has no item with this id, so true means the item
		// is offered and its selection was handled.
		assertTrue(Robo.menu(main, 6));
		// Built from the intent the menu started; with no group extra in it, the dialog shows all
		// six group rows.
		PurchaseDialog all = Robolectric.buildActivity(PurchaseDialog.class, Robo.nextStarted()).setup().get();
		for (int id : new int[] {R.id.ll_group1, R.id.ll_group2, R.id.ll_group3, R.id.ll_group4, R.id.ll_group5, R.id.ll_group6})
			assertTrue(shown(all, id));
		// The help button must start an ACTION_VIEW intent, which is read next from the start
		// queue.
		Robo.click(all, R.id.btn_help);
		assertEquals(Intent.ACTION_VIEW, Robo.nextStarted().getAction());

		// With nothing bought, setting up Schedules makes it start the dialog with the group it
		// needs, here "1".
		Robolectric.buildActivity(Schedules.class).setup();
		Intent asked = Robo.nextStarted();
		assertEquals("1", asked.getStringExtra("group"));
		PurchaseDialog one = Robolectric.buildActivity(PurchaseDialog.class, asked).setup().get();
		assertEquals(Robo.app().getString(R.string.purchase_group_one), ((TextView) one.findViewById(R.id.txt_group1)).getText().toString());
		// Opened for one group, the dialog shows that group's row and the row of group 6; group 2
		// is checked as one of the rows that stay hidden.
		assertTrue(shown(one, R.id.ll_group1) && shown(one, R.id.ll_group6));
		assertFalse(shown(one, R.id.ll_group2));

		// once everything is bought the menu no longer offers it
		Robo.buy("6");
		// A new main activity is built after the purchase; its menu has no item with this id, so
		// menu returns false.
		main = Robolectric.buildActivity(VolumeMasterActivity.class).setup().get();
		assertFalse(Robo.menu(main, 6));
	}

	@Test
	public void theStandInAnswersUnpaid() {
		// No group is marked as sold, so both buttons find nothing to buy.
		PurchaseDialog all = Robolectric.buildActivity(PurchaseDialog.class).setup().get();
		Robo.click(all, R.id.btn_group1);
		Robo.click(all, R.id.btn_group6);
		for (int g = 1; g <= 6; g++)
			assertFalse(Robo.prefs().getBoolean("group_" + g, true));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The gate still sends Schedules to the dialog afterwards.
		Robolectric.buildActivity(Schedules.class).setup();
		assertEquals(PurchaseDialog.class.getName(), Robo.nextStarted().getComponent().getClassName());
	}

	@Test
	public void aSoldGroupIsSavedThankedAndOpensItsGate() {
		// Marked before the dialog is built, so its store query finds group 3 sold.
		IabHelper.markBoughtForTest("group_3");
		PurchaseDialog dialog = Robolectric.buildActivity(PurchaseDialog.class, new Intent().putExtra("group", "3")).setup().get();
		// In a dialog opened for group 3 the first row's button saves group_3, so that button acts
		// for the group the dialog was opened with.
		Robo.click(dialog, R.id.btn_group1);
		assertTrue(Robo.prefs().getBoolean("group_3", false));
		AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Robo.app().getString(R.string.purchase_thank_you), shadowOf(thanks).getMessage().toString());
		// Exceptions is gated by group 3; it stays open instead of finishing now that group 3 is
		// saved.
		Exceptions open = Robolectric.buildActivity(Exceptions.class).setup().get();
		assertFalse(open.isFinishing());

		// the all-groups offer buys everything
		IabHelper.markBoughtForTest("group_6");
		// Opened for group 4, the group-6 button saves group_6 but not group_4, yet FeatureLock
		// reports group 4 unlocked, so group 6 covers the other groups.
		dialog = Robolectric.buildActivity(PurchaseDialog.class, new Intent().putExtra("group", "4")).setup().get();
		Robo.click(dialog, R.id.btn_group6);
		assertTrue(Robo.prefs().getBoolean("group_6", false));
		assertFalse(Robo.prefs().getBoolean("group_4", false));
		assertTrue(FeatureLock.isGroupUnlocked(Robo.app(), FeatureLock.GROUP_4));
	}

	/** Starts the gated screen and tells which purchase group it asked for, or null when it opened. */
	private static String gate(Class<? extends Activity> screen, Intent intent) {
		// Drains starts left by earlier steps, so only the starts made by this build are read.
		while (Robo.nextStarted() != null) { }
		Activity a = Robolectric.buildActivity(screen, intent).setup().get();
		Intent next;
		// Scans every start rather than only the first, since a screen may start other activities
		// before the dialog; the first start naming PurchaseDialog gives the group.
		while ((next = Robo.nextStarted()) != null)
			if (next.getComponent() != null && next.getComponent().getClassName().equals(PurchaseDialog.class.getName()))
				return next.getStringExtra("group");
		// A screen that finished without asking returns "finished", which matches no expected
		// group and is not null, so the caller's assertion fails either way.
		return a.isFinishing() ? "finished" : null;
	}

	@Test
	public void everyGateOpensOnlyWhenItsGroupIsBought() {
		// Marks the app's notification accessibility service as enabled in secure settings for the
		// whole test, so a screen that reads that setting finds it on.
		android.provider.Settings.Secure.putInt(Robo.app().getContentResolver(), android.provider.Settings.Secure.ACCESSIBILITY_ENABLED, 1);
		android.provider.Settings.Secure.putString(Robo.app().getContentResolver(), android.provider.Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
				"com.fenlatec.rice.volume.master.lite/com.fenlatec.rice.volume.master.lite.vibrate.NotificationAccessibilityService");
		Intent widget = new Intent().putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
		// Each row holds the screen, the intent it is built with and the group its gate must ask
		// for.
		Object[][] gates = {{Schedules.class, new Intent(), "1"}, {QuickSchedule.class, new Intent(), "1"},
				{Exceptions.class, new Intent(), "3"}, {VibrateCustom.class, new Intent(), "4"},
				{EditActivity.class, new Intent(), "5"}, {SelectProfiles.class, widget, "2"}};
		for (Object[] g : gates) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) g[0];
			// The simple class name is the failure message, so a failing row names its screen.
			assertEquals(cls.getSimpleName(), g[2], gate(cls, (Intent) g[1]));
		}
		// The micro widget setup starts no dialog; with nothing bought it hides its profile
		// button, which shows once group 6 is bought below.
		MicroWidgetSetup micro = Robolectric.buildActivity(MicroWidgetSetup.class, widget).setup().get();
		assertFalse(shown(micro, R.id.btn_micro_profile));
		ShortcutContainer picker = Robolectric.buildActivity(ShortcutContainer.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		// The shortcut picker and the notification-shortcuts toggle gate on a click rather than on
		// start, and both ask for group 2.
		Robo.click(picker, R.id.imageButton5);
		assertEquals("2", Robo.nextStarted().getStringExtra("group"));
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Robo.click(settings, R.id.tb_useNotificationShortcuts);
		assertEquals("2", Robo.nextStarted().getStringExtra("group"));

		// Once group 6 is bought every gate must open: gate returns null, meaning no dialog was
		// started and the screen did not finish.
		Robo.buy("6");
		for (Object[] g : gates) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) g[0];
			assertNull(cls.getSimpleName(), gate(cls, (Intent) g[1]));
		}
		micro = Robolectric.buildActivity(MicroWidgetSetup.class, widget).setup().get();
		assertTrue(shown(micro, R.id.btn_micro_profile));
	}
}
