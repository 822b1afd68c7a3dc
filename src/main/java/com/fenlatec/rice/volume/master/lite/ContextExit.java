/*
 * Opens store pages for the companion plugins and the developer's other apps, shares a store link,
 * and opens the tutorial web page. All of these start as new-task activities, so any Context can
 * launch them. SET_GOOGLE picks between Play market: URIs and the alternate web store links in
 * every method. Bubble also reads the package name constants to test whether each plugin is
 * installed.
 */
package com.fenlatec.rice.volume.master.lite;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ContextExit  {
	
	/**
	 * Package names of the plugin apps, used both in the store links below and in Bubble's install
	 * checks.
	 */
	public static final String LOCATION_PLUGIN_PACKAGE_NAME = "com.example.dev.location.plugin";
	public static final String WIFI_PLUGIN_PACKAGE_NAME = "com.example.dev.wifi.plugin";
	public static final String NFC_PLUGIN_PACKAGE_NAME = "com.example.dev.nfc.plugin";
	public static final String CHARGING_PLUGIN_PACKAGE_NAME = "com.example.dev.charging.plugin";
	
	/**
	 * market: URIs open the Play store app directly at the plugin's listing.
	 */
	private static final String LOCATION_PLUGIN_GOOGLE = "market://details?id=" + LOCATION_PLUGIN_PACKAGE_NAME;
	private static final String WIFI_PLUGIN_GOOGLE = "market://details?id=" + WIFI_PLUGIN_PACKAGE_NAME;
	private static final String CHARGING_PLUGIN_GOOGLE = "market://details?id=" + CHARGING_PLUGIN_PACKAGE_NAME;
	
	/**
	 * Web links used when SET_GOOGLE is false; each embeds the same package name as its market:
	 * counterpart.
	 */
	private static final String LOCATION_PLUGIN_AMAZON = "http://www.amazon.com/gp/mas/dl/android?p=" + LOCATION_PLUGIN_PACKAGE_NAME + ".&showAll=1";
	private static final String WIFI_PLUGIN_AMAZON = "http://www.amazon.com/gp/mas/dl/android?p=" + WIFI_PLUGIN_PACKAGE_NAME + ".&showAll=1";
	private static final String CHARGING_PLUGIN_AMAZON = "http://www.amazon.com/gp/mas/dl/android?p=" + CHARGING_PLUGIN_PACKAGE_NAME + ".&showAll=1";
	
	/**
	 * Never reassigned in this class, so the market: branch is taken in every method.
	 */
	private static boolean SET_GOOGLE = true;
	
	public static void goChargingPlugin(Context context) {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		// Needed because the caller may pass a non-Activity context, and from such a context an
		// activity can only start in a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (SET_GOOGLE)
			intent.setData(android.net.Uri.parse(CHARGING_PLUGIN_GOOGLE));
		else
			intent.setData(android.net.Uri.parse(CHARGING_PLUGIN_AMAZON));
		// startActivity throws ActivityNotFoundException if no installed app handles the URI, and
		// nothing here catches it.
		context.startActivity(intent);
	}
	
	public static void goLocationPlugin(Context context) {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (SET_GOOGLE)
			intent.setData(android.net.Uri.parse(LOCATION_PLUGIN_GOOGLE));
		else
			intent.setData(android.net.Uri.parse(LOCATION_PLUGIN_AMAZON));
		context.startActivity(intent);
	}



	public static void goWifiPlugin(Context context) {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (SET_GOOGLE)
			intent.setData(android.net.Uri.parse(WIFI_PLUGIN_GOOGLE));
		else
			intent.setData(android.net.Uri.parse(WIFI_PLUGIN_AMAZON));
		context.startActivity(intent);
	}



	public static void moreApps(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (SET_GOOGLE)
			intent.setData(Uri.parse("market://search?q=pub:Example Developer"));
		else
			intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.example.vendor.volume.master&showAll=1"));
		context.startActivity(intent);
	}



	public static void share(Context context) {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.share_subject));
		// Starts empty, then is replaced by the message plus the developer page link for the
		// chosen store.
		String shareMessage = "";
		if (SET_GOOGLE)
			shareMessage = context.getString(R.string.share_message) + " https://play.google.com/store/apps/developer?id=Example+Developer";
		else
			shareMessage = context.getString(R.string.share_message) + " http://www.amazon.com/gp/mas/dl/android?p=com.example.vendor.volume.master&showAll=1";
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage); 
		// The chooser shows the share picker every time. The chooser intent needs its own new-task
		// flag, because it is the intent actually started.
		Intent createIntent = Intent.createChooser(shareIntent, context.getString(R.string.share_title));
		createIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(createIntent);
	}



	public static void tutorial(Context context) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor-site.example/applications/audiocontrol"));
		browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(browserIntent);
	}
}
