package com.fenlatec.rice.volume.master.lite;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void mainScreenShowsEachStreamLevel() {
		AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		VolumeMasterActivity a = Robolectric.buildActivity(VolumeMasterActivity.class).setup().get();
		TextView media = (TextView) a.findViewById(R.id.txt_media_num);
		assertEquals("4/" + am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), media.getText().toString());
	}
}
