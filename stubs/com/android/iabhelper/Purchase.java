// Stand-in for the in-app billing helper's Purchase: a paid product the player owns until it is consumed.
package com.android.iabhelper;

public class Purchase {
	private final String mSku;
	private final String mOrderId;
	private final String mToken;
	private final String mDeveloperPayload;

	Purchase(String sku, String orderId, String token, String developerPayload) {
		mSku = sku;
		mOrderId = orderId;
		mToken = token;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() {
		return mSku;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getToken() {
		return mToken;
	}
}
