// Stand-in for the in-app billing helper's IabHelper: setup always succeeds, queries and consumes
// answer from StandInIabStore on the main looper, and a purchase flow starts the stand-in purchase
// screen whose result handleActivityResult turns into a Purchase only if a test paid for the sku.
package com.android.iabhelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
	private static final String TAG = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private boolean mDebugLog = false;
	private int mPurchaseRequestCode = -1;
	private String mPurchaseSku;
	private String mPurchasePayload;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * The context and key are ignored; the real helper keeps the key to verify purchase
	 * signatures.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Always reports success without binding any billing service, unlike the real helper, which
	 * can report failure when billing is unavailable.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
		if (querySkuDetails) {
			for (String sku : moreSkus) {
				if (StandInIabStore.s_catalogue.containsKey(sku)) {
					details.put(sku, StandInIabStore.s_catalogue.get(sku));
				}
			}
		}
		final Inventory inventory = new Inventory(details, new ArrayList<Purchase>(StandInIabStore.s_owned));
		post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		if (mDebugLog) {
			Log.d(TAG, "Starting stand-in purchase screen for " + sku + ", request code " + requestCode);
		}
		mPurchaseRequestCode = requestCode;
		mPurchaseSku = sku;
		mPurchasePayload = extraData;
		mPurchaseListener = listener;
		Intent intent = new Intent(StandInIabStore.ACTION_PURCHASE);
		intent.putExtra(StandInIabStore.EXTRA_SKU, sku);
		intent.putExtra(StandInIabStore.EXTRA_DEVELOPER_PAYLOAD, extraData);
		act.startActivityForResult(intent, requestCode);
	}

	/** Answers the purchase flow synchronously; the screen's resultCode and data are not read. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPurchaseListener == null || requestCode != mPurchaseRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		// Each pay call covers one flow only: remove takes the paid mark away, so a second flow
		// for the same sku fails with response 1.
		if (!StandInIabStore.s_paidSkus.remove(mPurchaseSku)) {
			listener.onIabPurchaseFinished(new IabResult(1, "Not paid: " + mPurchaseSku), null);
			return true;
		}
		int order = ++StandInIabStore.s_orderCount;
		Purchase purchase = new Purchase(mPurchaseSku, "standin-order-" + order, "standin-token-" + order, mPurchasePayload);
		StandInIabStore.s_owned.add(purchase);
		listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final IabResult result = StandInIabStore.s_owned.remove(purchase)
				? new IabResult(0, "Successful consume of sku " + purchase.getSku())
				: new IabResult(8, "Item not owned: " + purchase.getSku());
		post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
