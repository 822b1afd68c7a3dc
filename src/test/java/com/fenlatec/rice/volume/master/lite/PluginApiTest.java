/*
 * setUp stores two profiles with music at 1 and 3, then sets music to 9 and the ringer to normal,
 * so an applied profile shows up as a changed level. Host requests are imitated with edit and
 * fire, and replies are read back from the application's sent broadcasts.
 */
package com.fenlatec.rice.volume.master.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The Locale/Tasker plug-in and the broadcast API. */
@RunWith(RobolectricTestRunner.class)
public class PluginApiTest {
	/**
	 * This name is 64 characters long, so the 60-character blurb cut drops its last four.
	 */
	static final String NAME = "A profile with a rather long name that runs past the blurb limit";

	@Before
	public void setUp() {
		// The main screen is built first so its start-up work has run before profiles are stored.
		Robolectric.buildActivity(VolumeMasterActivity.class).setup();
		Robo.profile("Quiet", 1, AudioManager.RINGER_MODE_SILENT);
		Robo.profile(NAME, 3, AudioManager.RINGER_MODE_NORMAL);
		Robo.audio().setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		Robo.audio().setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	}

	private static Intent edit(Bundle forwarded) {
		Intent i = new Intent(com.twofortyfouram.locale.Intent.ACTION_EDIT_SETTING)
				.putExtra(com.twofortyfouram.locale.Intent.EXTRA_STRING_BREADCRUMB, "Situation");
		// A null bundle imitates a new setting; a given bundle imitates editing a saved one.
		if (forwarded != null) i.putExtra(com.twofortyfouram.locale.Intent.EXTRA_BUNDLE, forwarded);
		return i;
	}

	private static Bundle bundle(String profile) {
		Bundle b = new Bundle();
		b.putString(PluginBundleManager.BUNDLE_EXTRA_STRING_MESSAGE, profile);
		return b;
	}

	@Test
	public void hostEditsASettingThroughThePlugin() {
		EditActivity locked = Robolectric.buildActivity(EditActivity.class, edit(null)).setup().get();
		// Before purchase, the editor only starts the purchase screen and finishes.
		assertEquals(PurchaseDialog.class.getName(), Robo.nextStarted().getComponent().getClassName());
		assertTrue(locked.isFinishing());
		Robo.buy("5");

		EditActivity pick = Robolectric.buildActivity(EditActivity.class, edit(null)).setup().get();
		// The title is the host's breadcrumb followed by the plug-in's own part.
		assertEquals("Situation > Volume Master profile", pick.getTitle().toString());
		// Row 0 must hold NAME rather than Quiet, so this relies on the list's order.
		Robo.row((ListView) pick.findViewById(R.id.lv_localeProfiles), 0).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		Intent result = shadowOf(pick).getResultIntent();
		assertEquals(NAME, result.getBundleExtra(com.twofortyfouram.locale.Intent.EXTRA_BUNDLE).getString(PluginBundleManager.BUNDLE_EXTRA_STRING_MESSAGE));
		// Only the blurb is cut to 60 characters; the bundle keeps the full name.
		assertEquals(NAME.substring(0, 60), result.getStringExtra(com.twofortyfouram.locale.Intent.EXTRA_STRING_BLURB));

		// a forwarded setting saved without a new pick comes back as it was
		EditActivity again = Robolectric.buildActivity(EditActivity.class, edit(bundle("Quiet"))).setup().get();
		shadowOf(again).clickMenuItem(R.id.twofortyfouram_locale_menu_save);
		assertEquals("Quiet", shadowOf(again).getResultIntent().getBundleExtra(com.twofortyfouram.locale.Intent.EXTRA_BUNDLE)
				.getString(PluginBundleManager.BUNDLE_EXTRA_STRING_MESSAGE));
		// Quiet is shorter than 60 characters, so its blurb is the whole name.
		assertEquals("Quiet", shadowOf(again).getResultIntent().getStringExtra(com.twofortyfouram.locale.Intent.EXTRA_STRING_BLURB));

		EditActivity cancel = Robolectric.buildActivity(EditActivity.class, edit(bundle("Quiet"))).setup().get();
		shadowOf(cancel).clickMenuItem(R.id.twofortyfouram_locale_menu_dontsave);
		// The don't-save item ends with a cancelled result.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());

		EditActivity help = Robolectric.buildActivity(EditActivity.class, edit(null)).setup().get();
		shadowOf(help).clickMenuItem(R.id.twofortyfouram_locale_menu_help);
		assertEquals(About.class.getName(), Robo.nextStarted().getComponent().getClassName());
	}

	private static void fire(Bundle b) {
		// Each fire goes through the application's broadcast, and Robo.idle(0) is called before
		// any check reads the result.
		Robo.app().sendBroadcast(new Intent(com.twofortyfouram.locale.Intent.ACTION_FIRE_SETTING).putExtra(com.twofortyfouram.locale.Intent.EXTRA_BUNDLE, b));
		Robo.idle(0);
	}

	@Test
	public void fireAppliesOnlyAValidSetting() {
		Bundle extra = bundle("Quiet");
		extra.putString("other", "x");
		// Neither a bundle with an extra key nor one with a blank name changes anything, so music
		// stays at 9.
		fire(extra);
		fire(bundle(""));
		assertEquals(9, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		fire(bundle("Quiet"));
		// Only the plain bundle applies Quiet: music drops from 9 to 1 and the ringer turns
		// silent.
		assertEquals(1, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(AudioManager.RINGER_MODE_SILENT, Robo.audio().getRingerMode());
	}

	private static Intent lastSent() {
		List<Intent> sent = shadowOf(Robo.app()).getBroadcastIntents();
		// The reply is taken as the last broadcast sent, so each request must be checked before
		// the next one is sent.
		return sent.get(sent.size() - 1);
	}

	@Test
	public void apiAppliesListsAndAnswersTheVersion() {
		// The id is looked up first, because the apply broadcast names a profile only by its id.
		String id = DBAdapter.GetProfileIDHelper(Robo.app(), "Quiet");
		Robo.app().sendBroadcast(new Intent("com.example.dev.volume.master.APPLY_AUDIO_PROFILE").putExtra("id", id));
		Robo.idle(0);
		assertEquals(1, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));

		Robo.app().sendBroadcast(new Intent("com.example.dev.volume.master.REQUEST_AUDIO_CONTROL_PROFILE_LIST"));
		Robo.idle(0);
		Intent list = lastSent();
		assertEquals("com.example.dev.volume.master.RETURN_AUDIO_CONTROL_PROFILE_LIST", list.getAction());
		// Each entry joins the id and the name with a colon; two stored profiles give two entries.
		assertTrue(list.getStringArrayListExtra("profileList").contains(id + ":Quiet"));
		assertEquals(2, list.getStringArrayListExtra("profileList").size());

		Robo.app().sendBroadcast(new Intent("com.example.dev.audio.control.REQUEST_VERSION_CODE"));
		Robo.idle(0);
		assertEquals("com.example.dev.audio.control.VERSION_CODE", lastSent().getAction());
		// The version reply carries versionCode 1; the default 0 would mean the extra is missing.
		assertEquals(1, lastSent().getIntExtra("versionCode", 0));
	}
}
