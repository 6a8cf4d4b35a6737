// Stand-in for the billing service behind the in-app billing helper: the store's catalogue and the
// player's purchases, process-wide and empty until a test puts products there or pays for one.
package com.android.iabhelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StandInIabStore {
	/** Action of the stand-in purchase screen, started for a result by launchPurchaseFlow. */
	public static final String ACTION_PURCHASE = "com.android.iabhelper.standin.PURCHASE";
	public static final String EXTRA_SKU = "sku";
	public static final String EXTRA_DEVELOPER_PAYLOAD = "developerPayload";

	static final Map<String, SkuDetails> s_catalogue = new LinkedHashMap<String, SkuDetails>();
	static final List<Purchase> s_owned = new ArrayList<Purchase>();
	static final Set<String> s_paidSkus = new HashSet<String>();
	static int s_orderCount = 0;

	public static void addProduct(String sku, String title, String description, String price, long priceAmountMicros, String currencyCode) {
		s_catalogue.put(sku, new SkuDetails(title, description, price, priceAmountMicros, currencyCode));
	}

	/** Pays for the next purchase flow of this sku to finish. */
	public static void pay(String sku) {
		s_paidSkus.add(sku);
	}

	public static List<Purchase> getOwnedPurchases() {
		return new ArrayList<Purchase>(s_owned);
	}

	public static void reset() {
		s_catalogue.clear();
		s_owned.clear();
		s_paidSkus.clear();
		s_orderCount = 0;
	}
}
