/*
 * Each test builds a fresh main activity. Levels are set on the audio manager before building, so
 * the screen reads them at start, and bars are moved by calling their listener directly.
 */
package com.fenlatec.rice.volume.master.lite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen shows and sets each stream's level. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private VolumeMasterActivity start() {
		return Robolectric.buildActivity(VolumeMasterActivity.class).setup().get();
	}

	@Test
	public void mainScreenShowsEachStreamLevel() {
		Robo.audio().setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		Robo.audio().setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
		VolumeMasterActivity a = start();
		// Each label reads the level, a slash, then that stream's maximum.
		assertEquals("4/" + Robo.audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC), ((TextView) a.findViewById(R.id.txt_media_num)).getText().toString());
		assertEquals("2/" + Robo.audio().getStreamMaxVolume(AudioManager.STREAM_ALARM), ((TextView) a.findViewById(R.id.txt_alarm_num)).getText().toString());
		// The bar's progress is the raw level, not a percentage.
		assertEquals(4, ((SeekBar) a.findViewById(R.id.sb_media)).getProgress());
	}

	private static void drag(VolumeMasterActivity a, int id, int progress) {
		SeekBar bar = (SeekBar) a.findViewById(id);
		// Calling the listener with fromUser true imitates a user drag without changing the bar's
		// own progress.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
	}

	@Test
	public void movingABarSetsItsStreamOrPreference() {
		VolumeMasterActivity a = start();
		drag(a, R.id.sb_media, 6);
		drag(a, R.id.sb_inCall, 3);
		assertEquals(6, Robo.audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(3, Robo.audio().getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		// The label follows the drag at once, now showing 6 over the maximum.
		assertEquals("6/" + Robo.audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC), ((TextView) a.findViewById(R.id.txt_media_num)).getText().toString());

		// the speakerphone and custom-ringer bars are not streams: they save their preference
		drag(a, R.id.sb_speakerphone, 5);
		drag(a, R.id.sb_customRinger, 2);
		assertEquals(5, Robo.prefs().getInt("speakerphoneVolume", -1));
		assertEquals(2, Robo.prefs().getInt("customRingerKey", -1));
		// The in-call stream is still 3, so the speakerphone bar did not touch it.
		assertEquals(3, Robo.audio().getStreamVolume(AudioManager.STREAM_VOICE_CALL));
	}
}
