/* Part of the billing stand-in (see IabHelper): one bought SKU. */
package com.fenlatec.rice.volume.master.lite.iab;

public class Purchase {
	private final String mSku;

	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
