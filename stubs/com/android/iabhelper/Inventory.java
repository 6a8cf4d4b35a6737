// Stand-in for the in-app billing helper's Inventory: the product details and owned purchases a query returned.
package com.android.iabhelper;

import java.util.List;
import java.util.Map;

public class Inventory {
	private final Map<String, SkuDetails> mSkuDetails;
	private final List<Purchase> mPurchases;

	Inventory(Map<String, SkuDetails> skuDetails, List<Purchase> purchases) {
		mSkuDetails = skuDetails;
		mPurchases = purchases;
	}

	public SkuDetails getSkuDetails(String sku) {
		return mSkuDetails.get(sku);
	}

	public List<Purchase> getAllPurchases() {
		return mPurchases;
	}
}
