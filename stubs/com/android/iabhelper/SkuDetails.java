// Stand-in for the in-app billing helper's SkuDetails: one product of the store's catalogue.
package com.android.iabhelper;

public class SkuDetails {
	private final String mTitle;
	private final String mDescription;
	private final String mPrice;
	private final long mPriceAmountMicros;
	private final String mPriceCurrencyCode;

	/**
	 * Takes the fields directly, whereas the helper's SkuDetails parses them from the billing
	 * service's JSON.
	 */
	SkuDetails(String title, String description, String price, long priceAmountMicros, String priceCurrencyCode) {
		mTitle = title;
		mDescription = description;
		mPrice = price;
		mPriceAmountMicros = priceAmountMicros;
		mPriceCurrencyCode = priceCurrencyCode;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getPrice() {
		return mPrice;
	}

	public long getPriceAmountMicros() {
		return mPriceAmountMicros;
	}

	public String getPriceCurrencyCode() {
		return mPriceCurrencyCode;
	}
}
