/*
 * Stand-in for the in-app billing helper (Google Play billing is not rebuilt here).
 * It always answers unpaid: the inventory holds nothing and every purchase flow fails,
 * unless a test's own call to markBoughtForTest has put the SKU in the store.
 */
package com.fenlatec.rice.volume.master.lite.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	private static final Set<String> boughtForTest = new HashSet<String>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private boolean mSetupDone = false;
	private boolean mDisposed = false;

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/** Only a test calls this: the store then sells this SKU. */
	public static void markBoughtForTest(String sku) {
		boughtForTest.add(sku);
	}

	/** Only a test calls this: the store is back to selling nothing. */
	public static void clearBoughtForTest() {
		boughtForTest.clear();
	}

	public void enableDebugLogging(boolean enable) {
	}

	/**
	 * Success is reported at once on the calling thread, unlike the real helper, which binds to
	 * the billing service and answers later, possibly with a failure.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		if (mDisposed) return;
		mSetupDone = true;
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		// Before setup or after dispose this returns without calling the listener, where the real
		// helper throws IllegalStateException.
		if (!mSetupDone || mDisposed) return;
		Inventory inv = new Inventory();
		for (String sku : boughtForTest) {
			inv.addPurchase(new Purchase(sku));
		}
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		if (!mSetupDone || mDisposed) return;
		if (boughtForTest.contains(sku)) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
		} else {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Not paid"), null);
		}
	}

	/** The stand-in starts no billing activity, so no result is ever its own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		mSetupDone = false;
		mDisposed = true;
	}
}
