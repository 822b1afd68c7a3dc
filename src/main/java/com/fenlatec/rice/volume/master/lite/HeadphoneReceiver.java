/*
 * Reacts to wired headset plug events and to Bluetooth connects and disconnects by saving,
 * applying and restoring volume levels. On a plug-in it saves the current levels under the
 * "headset_" prefix and applies the chosen profile 250 ms later. On a Bluetooth unplug it restores
 * the saved levels. HeadphoneService registers the shared instance from getInstance and may flag
 * it to skip the next broadcast.
 */
package com.fenlatec.rice.volume.master.lite;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.fenlatec.rice.volume.master.lite.widget.UpdateWidgets;

public class HeadphoneReceiver extends BroadcastReceiver
{
	private static HeadphoneReceiver instance;
	private boolean ignoreNext;
	/**
	 * Static, so it is shared across instances. The Bluetooth path sets it on both connect and
	 * disconnect, and the unplug branch clears it after restoring volumes.
	 */
	private static boolean _isBluetooth = false;

	/**
	 * Creates the instance lazily, so HeadphoneService's flagging and registration all act on the
	 * same object.
	 */
	public static HeadphoneReceiver getInstance()
	{
		if (instance == null)
		{
			instance = new HeadphoneReceiver();
		}

		return instance;
	}

	public void setIgnoreNext()
	{
		ignoreNext = true;
	}

	/**
	 * Maps an event to a state: 1 means plugged, 0 means unplugged, and -1 means ignore. A wired
	 * plug uses the "state" extra. Bluetooth counts only audio/video class devices, with ACL
	 * connect mapped to 1 and disconnect to 0.
	 */
	private int processIntent(Context context, Intent intent, boolean btEnabled)
	{
		int intExtra = -1;

		if (intent.getAction().equals("android.intent.action.HEADSET_PLUG"))
			intExtra = intent.getIntExtra("state", -1);
		else if (btEnabled)
		{
			BluetoothDevice device = (BluetoothDevice) intent.getExtras().get(BluetoothDevice.EXTRA_DEVICE);
			BluetoothClass btClass = device.getBluetoothClass();
			if (btClass.getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO)
				if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED))
				{
					intExtra = 1;
					_isBluetooth = true;
				}
				else if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED))
				{
					intExtra = 0;
					_isBluetooth = true;
				}
		}

		return intExtra;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		// Skips exactly one broadcast, which is the sticky headset intent that arrives on
		// registration, and then clears the flag.
		if (ignoreNext)
		{
			ignoreNext = false;
			return;
		}
		
		final VolumeManager vm = new VolumeManager(context);

		int state = processIntent(context, intent, true);

		if (state == 0)
		{
			Util.log("unplugged");
			
			// Saved levels are restored only when _isBluetooth is set. Otherwise this branch only
			// refreshes the widgets.
			if (_isBluetooth)
			{
				vm.LoadShortTermVolumes("headset_");
				_isBluetooth = false;
			}
			
			UpdateWidgets.getInstance(context).forceUpdate();
		}
		else if (state == 1)
		{
			Util.log("plugged");
			
			// The current levels are saved before the profile changes them, so a later unplug can
			// restore them.
			vm.SaveShortTermVolumes("headset_");
      delayedActionLoadProfile(vm, context);
		}
	}

	private void delayedActionLoadProfile(final VolumeManager vm, final Context context)
	{
		Handler handler = new Handler();
		// The Handler posts to the looper of the thread running onReceive. Errors from loading the
		// profile are logged instead of thrown.
		handler.postDelayed(new Runnable() {
			public void run() {
				try
				{
					vm.loadProfile(LoadPreferences(context), "HeadphoneReceiver");
				}
				catch (Exception e)
				{
					Util.log("headphoneReceiver error delayedaction loadprofile: " + e);
				}
			}
		}, 250);
	}
	
	/**
	 * Reads the profile name applied on plug-in. A missing key gives "".
	 */
	public static String LoadPreferences(Context context)
  {
    SharedPreferences sp = context.getSharedPreferences("key", Context.MODE_PRIVATE);
    return sp.getString("headphonePluggedProfile", "");
  }
}
