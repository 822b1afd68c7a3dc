/*
 * Handles Locale's fire-setting broadcast. It scrubs the intent and its bundle, checks that the
 * bundle is valid, and then loads the volume profile whose name EditActivity stored under the same
 * extra key. Broadcasts with any other action, or with an invalid bundle, are ignored.
 */
package com.fenlatec.rice.volume.master.lite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class FireReceiver extends BroadcastReceiver
{
	private String profileName = "";

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		if (com.twofortyfouram.locale.Intent.ACTION_FIRE_SETTING.equals(intent.getAction()))
		{
			BundleScrubber.scrub(intent);
			BundleScrubber.scrub(intent.getBundleExtra(com.twofortyfouram.locale.Intent.EXTRA_BUNDLE));

			final Bundle bundle = intent.getBundleExtra(com.twofortyfouram.locale.Intent.EXTRA_BUNDLE);
			if (PluginBundleManager.isBundleValid(bundle))
			{
				profileName = bundle.getString("com.fenlatec.rice.volume.master.extra.STRING_MESSAGE");

				// Load the selected profile
				VolumeManager vm = new VolumeManager(context);
				vm.loadProfile(profileName, "FireReceiver");
			}
		}
	}
}
