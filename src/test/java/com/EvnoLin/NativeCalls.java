/*
 * Replaces the game's native entry points with Robolectric shadows that add a readable line to one
 * shared static log, which tests read directly or filter by name. The shadows cover the game
 * activity's native calls, the Google Play helper's purchase callbacks and the network receiver,
 * and some of them keep only part of their arguments. GameTestCase clears the log before every
 * test, and tests also clear it mid-test so that only later calls are counted.
 */
package com.EvnoLin;

import android.content.Context;

import com.android.iabhelper.Purchase;
import com.EvnoLin.store.GooglePlayHelper;
import com.EvnoLin.util.NetworkStateReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/**
 * Records the calls the Java side makes into the game's native library, which is not part of this
 * project. Each call is kept as "name(arg, arg)"; the shadows are listed in robolectric.properties.
 */
public final class NativeCalls {

	/**
	 * Shared by all shadows and tests and kept in call order; it lasts across tests until
	 * GameTestCase clears it.
	 */
	public static final List<String> log = new ArrayList<String>();

	static void record(String name, Object... args) {
		// deepToString gives "[gem, 7]" and the brackets are cut off, so record("x", "gem", 7)
		// logs "x(gem, 7)"; with no arguments "[]" becomes "x()", and a null argument prints as
		// null.
		String joined = Arrays.deepToString(args);
		log.add(name + "(" + joined.substring(1, joined.length() - 1) + ")");
	}

	/** The recorded calls whose name is the given one. */
	public static List<String> named(String name) {
		List<String> calls = new ArrayList<String>();
		for (String call : log) {
			// Matching on the name plus "(" keeps a shorter name from picking up longer ones, so
			// "onProductPurchase" does not match "onProductPurchaseFailedNative(...)".
			if (call.startsWith(name + "(")) {
				calls.add(call);
			}
		}
		return calls;
	}

	@Implements(EvnoLinGameActivity.class)
	public static class ShadowGameActivity extends ShadowActivity {
		/**
		 * Only the activity's simple class name is kept, so the log reads
		 * setGameActivity(DonutsActivity).
		 */
		@Implementation protected void setGameActivity(EvnoLinGameActivity activity) { record("setGameActivity", activity.getClass().getSimpleName()); }
		@Implementation protected void setClassLoader(Context context) { record("setClassLoader", context.getClass().getSimpleName()); }
		@Implementation protected void nativeHandleDeeplink(String url) { record("nativeHandleDeeplink", url); }
		@Implementation protected void pushTokenRegistered() { record("pushTokenRegistered"); }
		@Implementation protected void socialCompletedConnectedToNetwork(int network, boolean success, boolean newConnection) { record("socialCompletedConnectedToNetwork", network, success, newConnection); }
		@Implementation protected void socialCompletedDisconnectedFromNetwork(int network, boolean success) { record("socialCompletedDisconnectedFromNetwork", network, success); }
		@Implementation protected void socialCompletedQuest(int network, String quest) { record("socialCompletedQuest", network, quest); }
		@Implementation protected void socialSyncError(int network, String error) { record("socialSyncError", network, error); }
		@Implementation protected void socialSetCurrentUser(int network, String json) { record("socialSetCurrentUser", network, json); }
		@Implementation protected void socialSetFriends(int network, String json) { record("socialSetFriends", network, json); }
		@Implementation protected void socialCompletedSendRequests(int network, int seq, int type, boolean completed, String json) { record("socialCompletedSendRequests", network, seq, type, completed, json); }
	}

	@Implements(GooglePlayHelper.class)
	public static class ShadowGooglePlayHelper {
		/**
		 * The Purchase object is left out; only the sku and the order id are logged.
		 */
		@Implementation protected void onProductPurchasedNative(String sku, String orderId, Purchase purchase) { record("onProductPurchasedNative", sku, orderId); }
		/**
		 * The error code is logged as the ErrorCode constant at that ordinal, so 0 gives the first
		 * constant's name; a code outside the enum throws ArrayIndexOutOfBoundsException.
		 */
		@Implementation protected void onProductPurchaseFailedNative(String sku, String orderId, Purchase purchase, int errorCode) { record("onProductPurchaseFailedNative", sku, orderId, GooglePlayHelper.ErrorCode.values()[errorCode]); }
		@Implementation protected void onProductRefreshedNative(String sku, String name, String description, String price, double microPrice, double microRevenue, String currency) { record("onProductRefreshedNative", sku, name, description, price, microPrice, microRevenue, currency); }
		@Implementation protected void onProductsRefreshDoneNative(int total) { record("onProductsRefreshDoneNative", total); }
		@Implementation protected void onProductStockedNative(String sku, String orderId, Purchase purchase) { record("onProductStockedNative", sku, orderId); }
		@Implementation protected void onProductPurchaseStartFailedNative(String sku, int errorCode) { record("onProductPurchaseStartFailedNative", sku, GooglePlayHelper.ErrorCode.values()[errorCode]); }
		/**
		 * The static failure path logs under its own name, so tests can tell it apart from the
		 * instance path.
		 */
		@Implementation protected static void onProductPurchaseStartFailedStatic(String sku, int errorCode) { record("onProductPurchaseStartFailedStatic", sku, GooglePlayHelper.ErrorCode.values()[errorCode]); }
	}

	@Implements(NetworkStateReceiver.class)
	public static class ShadowNetworkStateReceiver extends ShadowBroadcastReceiver {
		@Implementation protected void networkStateChanged(boolean connected) { record("networkStateChanged", connected); }
	}
}
