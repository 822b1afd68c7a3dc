package com.fenlatec.rice.volume.master.lite;

import android.content.Intent;
import android.os.Bundle;

public class BundleScrubber {
	/**
	 * Check and try to remove code not part of the framework.
	 * 
	 * @param intent Incoming Intent.
	 * @return true if the data was scrubbed.
	 */
	public static boolean scrub(Intent intent) {
		// Both a null intent and null extras report false.
		final Bundle extras = (intent == null) ? null : intent.getExtras();
		return scrub(extras);
	}

	/**
	 * Check and try to remove code not part of the framework.
	 * 
	 * @param bundle
	 *            Incoming Bundle.
	 * @return true if the data was scrubbed.
	 */
	public static boolean scrub(Bundle bundle) {
		if (bundle == null) {
			return false;
		} else {
			try {
				// containsKey forces the bundle to unparcel. If its contents cannot be
				// deserialized it throws, and the whole bundle is cleared.
				bundle.containsKey(null);
			} catch (Exception e) {
				bundle.clear();
				return true;
			}
		}

		return false;
	}
}
