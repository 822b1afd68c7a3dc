/*
 * A background service that listens for wired headset plug events and Bluetooth ACL connects and
 * disconnects, all delivered to the one shared HeadphoneReceiver. It stops itself at start unless
 * the "headphone" preference is 1, and it asks to be restarted otherwise. On destroy it
 * unregisters the receiver.
 */
package com.fenlatec.rice.volume.master.lite;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

public class HeadphoneService extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		// The headset filter is given the system-high priority.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

		// Passing a null receiver only returns the current sticky headset intent and registers
		// nothing. That lets the receiver skip the stale event it would otherwise get when it
		// registers.
		Intent prevCheck = registerReceiver(null, filter);

		if (prevCheck != null)
		{
			// A sticky headset broadcast exists and would be delivered on registration. Ignore it.
			HeadphoneReceiver.getInstance().setIgnoreNext();
		}

		registerReceiver(HeadphoneReceiver.getInstance(), filter);
		
		/* ====== handle bt ====== */
		IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
		IntentFilter filter2 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		
		// The same receiver object is registered under three filters, and the single
		// unregisterReceiver call in onDestroy removes all three.
		registerReceiver(HeadphoneReceiver.getInstance(), filter1);
		registerReceiver(HeadphoneReceiver.getInstance(), filter2);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		// A "headphone" value other than 1, including a missing key that counts as 0, stops the
		// service.
		if (!LoadPreferences(getApplicationContext()))
			stopSelf();

		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		try
		{
			if (HeadphoneReceiver.getInstance() != null)
				unregisterReceiver(HeadphoneReceiver.getInstance());
		}
		catch (Exception ex)
		{
			Util.log("error unregistering receiver in headphone service " + ex);
		}
	}

	/**
	 * Returns true only when the stored "headphone" int equals 1, and logs the result.
	 */
	public static boolean LoadPreferences(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("key", Context.MODE_PRIVATE);
		int active = sp.getInt("headphone", 0);
		boolean isActive = (active == 1);

		Util.log("is service active ? = " + isActive);

		return isActive;
	}
}
