/*
 * Exercises the Google Play purchase flow by launching the game, registering products and calling
 * GooglePlayHelper's static methods as native code would, then reading the results from
 * NativeCalls and StandInIabStore. A purchase is completed by passing the started purchase
 * screen's request code back to onActivityResult, and queued work runs when the main looper is
 * idled. For receipt validation, a local HttpServer answers with a chosen status and JSON body,
 * and await polls the looper until the result reaches native code. Store state lasts across
 * launches within one test, so earlier launches can leave owned purchases behind.
 */
package com.EvnoLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.EvnoLin.Donuts.DonutsActivity;
import com.EvnoLin.store.GooglePlayHelper;
import com.android.iabhelper.Purchase;
import com.android.iabhelper.StandInIabStore;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** The store jobs native code starts through GooglePlayHelper's static methods. */
public class StoreTest extends GameTestCase {

	private HttpServer server;
	/**
	 * Written on the test thread and read on the server's handler thread, hence volatile.
	 */
	private volatile int status;
	private volatile String answer;
	private volatile String request;

	@After
	public void stopServer() {
		// Only tests that called startServer have a server to stop; stop(0) releases the port at
		// once.
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void purchaseIsAvailableOnceBillingIsSetUp() {
		launch();
		assertTrue(GooglePlayHelper.isPurchaseAvailableStatic());
	}

	@Test
	public void refreshReportsDetailsCountAndStockedPurchasesOfRegisteredProducts() {
		// Earlier launches leave owned purchases behind: "old" is bought but not registered in the
		// last launch, so only gem is reported as stocked.
		buy(launchReady("old"), "old");
		Purchase gem = buy(launchReady("gem"), "gem");
		// "dud" is registered but never added to the store, so two sets of details and a count of
		// 2 come back.
		launchReady("gem", "coin", "dud");
		StandInIabStore.addProduct("gem", "Gem", "A gem", "$2.00", 2000000, "USD");
		StandInIabStore.addProduct("coin", "Coin", "A coin", "0,50 €", 500000, "EUR");
		// Cleared so that native calls from the setup launches are not counted.
		NativeCalls.log.clear();

		GooglePlayHelper.refreshProductsStatic(false);
		idle();
		// Micro prices are divided by a million, so 2000000 gives 2.0, and the revenue reported is
		// 0.7 of that, 1.4; a set is compared because the order of the details is not fixed.
		assertEquals(new HashSet<String>(Arrays.asList("onProductRefreshedNative(gem, Gem, A gem, $2.00, 2.0, 1.4, USD)",
				"onProductRefreshedNative(coin, Coin, A coin, 0,50 €, 0.5, 0.35, EUR)")), new HashSet<String>(NativeCalls.named("onProductRefreshedNative")));
		assertEquals(Arrays.asList("onProductsRefreshDoneNative(2)"), NativeCalls.named("onProductsRefreshDoneNative"));
		assertEquals(Arrays.asList("onProductStockedNative(gem, " + gem.getOrderId() + ")"), NativeCalls.named("onProductStockedNative"));
	}

	@Test
	public void unforcedRefreshAsksOnlyForProductsNotYetRefreshed() {
		DonutsActivity activity = launchReady("gem", "dud");
		StandInIabStore.addProduct("gem", "Gem", "A gem", "$2.00", 2000000, "USD");
		GooglePlayHelper.refreshProductsStatic(false);
		idle();

		// dud exists only from now on, so the next unforced refresh asks for it alone and reports
		// a count of 1.
		StandInIabStore.addProduct("dud", "Dud", "A dud", "$1.00", 1000000, "USD");
		NativeCalls.log.clear();
		GooglePlayHelper.refreshProductsStatic(false);
		idle();
		assertEquals(Arrays.asList("onProductRefreshedNative(dud, Dud, A dud, $1.00, 1.0, 0.7, USD)", "onProductsRefreshDoneNative(1)"), NativeCalls.log);

		NativeCalls.log.clear();
		// A forced refresh asks again for both products.
		GooglePlayHelper.refreshProductsStatic(true);
		idle();
		assertEquals(2, NativeCalls.named("onProductRefreshedNative").size());
		assertEquals(Arrays.asList("onProductsRefreshDoneNative(2)"), NativeCalls.named("onProductsRefreshDoneNative"));

		// With nothing left to ask for, the queue is released and a purchase starts at once.
		NativeCalls.log.clear();
		GooglePlayHelper.refreshProductsStatic(false);
		idle();
		// With every product already refreshed, no native call is made at all, not even a done
		// count of 0.
		assertEquals(Collections.emptyList(), NativeCalls.log);
		GooglePlayHelper.purchaseProductStatic("gem");
		assertEquals("gem", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra(StandInIabStore.EXTRA_SKU));
	}

	@Test
	public void paidPurchaseReachesNativeWithSha1PayloadOfDeviceAndSku() throws Exception {
		DonutsActivity activity = launchReady("gem");
		StandInIabStore.pay("gem");
		GooglePlayHelper.purchaseProductStatic("gem");
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(StandInIabStore.ACTION_PURCHASE, screen.intent.getAction());
		// The payload is the lowercase hex SHA-1 of the device id followed by the sku.
		assertEquals(sha1(activity.getDeviceId_2() + "gem"), screen.intent.getStringExtra(StandInIabStore.EXTRA_DEVELOPER_PAYLOAD));

		activity.onActivityResult(screen.requestCode, Activity.RESULT_OK, null);
		idle();
		Purchase purchase = StandInIabStore.getOwnedPurchases().get(0);
		assertEquals(Arrays.asList("onProductPurchasedNative(gem, " + purchase.getOrderId() + ")"), NativeCalls.named("onProductPurchasedNative"));
	}

	@Test
	public void failedPurchasesReachNativeAndFreeTheQueue() {
		DonutsActivity activity = launchReady("gem", "coin");
		// "nope" was never registered, so starting the purchase fails with UNREGISTERED_PRODUCT
		// once the looper runs.
		GooglePlayHelper.purchaseProductStatic("nope");
		idle();
		assertEquals(Arrays.asList("onProductPurchaseStartFailedNative(nope, UNREGISTERED_PRODUCT)"), NativeCalls.named("onProductPurchaseStartFailedNative"));

		GooglePlayHelper.purchaseProductStatic("gem");
		// No pay() came first, and the failure reaches native code with a null sku, a null order
		// id and UNKNOWN.
		finishScreen(activity);
		idle();
		assertEquals(Arrays.asList("onProductPurchaseFailedNative(null, null, UNKNOWN)"), NativeCalls.named("onProductPurchaseFailedNative"));

		// A purchase waits behind a running refresh; a second one meanwhile is refused as busy.
		GooglePlayHelper.refreshProductsStatic(false);
		GooglePlayHelper.purchaseProductStatic("gem");
		GooglePlayHelper.purchaseProductStatic("coin");
		// Nothing starts before idling, because the refresh holds the queue and coin was refused
		// at once through the static path.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(Arrays.asList("onProductPurchaseStartFailedStatic(coin, BUSY)"), NativeCalls.named("onProductPurchaseStartFailedStatic"));
		idle();
		assertEquals("gem", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra(StandInIabStore.EXTRA_SKU));
	}

	@Test
	public void serverConfirmingThePayloadMakesThePurchase() throws Exception {
		DonutsActivity activity = launchReady("gem");
		// Once a validation URL is set, purchases go to the local server before the result reaches
		// native code.
		GooglePlayHelper.setReceiptValidationUrlStatic(startServer());
		answer(200, "OK", sha1(activity.getDeviceId_2() + "gem"));
		StandInIabStore.pay("gem");
		GooglePlayHelper.purchaseProductStatic("gem");
		finishScreen(activity);
		Purchase purchase = StandInIabStore.getOwnedPurchases().get(0);
		// Validation completes asynchronously, so await polls until the native call shows up.
		assertEquals(Arrays.asList("onProductPurchasedNative(gem, " + purchase.getOrderId() + ")"), await("onProductPurchasedNative", 1));
		// The request is a POST whose query string carries the package name, the product id and
		// the purchase token.
		assertEquals("POST packageName=" + activity.getPackageName() + "&productId=gem&token=" + purchase.getToken(), request);
	}

	@Test
	public void refusedVerificationIsConsumedAndUnknownKeepsThePurchase() throws Exception {
		DonutsActivity activity = launchReady("gem");
		GooglePlayHelper.setReceiptValidationUrlStatic(startServer());
		String payload = sha1(activity.getDeviceId_2() + "gem");
		String failed = "onProductPurchaseFailedNative";

		// A payload of "0000" does not match, so even an OK status gives VERIFY_FAILED; a REFUSED
		// verdict does too, and HTTP 500 gives VERIFY_UNKNOWN.
		answer(200, "OK", "0000");
		Purchase wrongPayload = buy(activity, "gem");
		assertEquals(1, await(failed, 1).size());
		answer(200, "REFUSED", payload);
		Purchase refused = buy(activity, "gem");
		assertEquals(2, await(failed, 2).size());
		answer(500, "OK", payload);
		Purchase unknown = buy(activity, "gem");
		assertEquals(Arrays.asList(failed + "(gem, " + wrongPayload.getOrderId() + ", VERIFY_FAILED)",
				failed + "(gem, " + refused.getOrderId() + ", VERIFY_FAILED)",
				failed + "(gem, " + unknown.getOrderId() + ", VERIFY_UNKNOWN)"), await(failed, 3));
		// Of the three purchases, only the one whose status was unknown is still owned.
		assertEquals(Arrays.asList(unknown), StandInIabStore.getOwnedPurchases());

		// The purchase whose status was unknown can be verified again later.
		answer(200, "OK", payload);
		// Verifying it again against an OK answer with the right payload completes the purchase.
		GooglePlayHelper.verifyPurchaseStatic(true, unknown);
		assertEquals(Arrays.asList("onProductPurchasedNative(gem, " + unknown.getOrderId() + ")"), await("onProductPurchasedNative", 1));
	}

	@Test
	public void directConsumeUsesUpThePurchaseAndTheQueueMovesOn() {
		DonutsActivity activity = launchReady("gem", "coin");
		Purchase gem = buy(activity, "gem");
		// gem is owned and not yet consumed, so the coin purchase waits and no screen starts.
		GooglePlayHelper.purchaseProductStatic("coin");
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// A direct consume removes gem, and once the looper runs, the waiting coin purchase opens
		// its screen.
		GooglePlayHelper.consumePurchaseStatic(false, gem);
		idle();
		assertEquals(Collections.emptyList(), StandInIabStore.getOwnedPurchases());
		assertEquals("coin", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra(StandInIabStore.EXTRA_SKU));
	}

	@Test
	public void queuedConsumeUsesUpThePurchaseAndAFailedOneIsQueuedAgain() {
		Purchase gem = buy(launchReady("gem"), "gem");
		Purchase coin = buy(launchReady("coin"), "coin");
		launchReady("gem", "coin");
		GooglePlayHelper.refreshProductsStatic(false);
		idle();

		// A queued consume of gem runs when the looper idles, leaving only coin owned.
		GooglePlayHelper.consumePurchaseStatic(true, gem);
		idle();
		assertEquals(Arrays.asList(coin), StandInIabStore.getOwnedPurchases());

		// Consuming gem again fails, so it goes back in the queue and is retried before coin.
		GooglePlayHelper.consumePurchaseStatic(true, gem);
		idle();
		GooglePlayHelper.consumePurchaseStatic(true, coin);
		idle();
		// Coin stays owned here and is used up only when the next refresh runs the queue.
		assertEquals(Arrays.asList(coin), StandInIabStore.getOwnedPurchases());
		GooglePlayHelper.refreshProductsStatic(false);
		idle();
		assertEquals(Collections.emptyList(), StandInIabStore.getOwnedPurchases());
	}

	/** Launches the game, lets billing set up and registers the products. */
	private static DonutsActivity launchReady(String... skus) {
		DonutsActivity activity = launch().get();
		// Idling first lets billing setup finish before the products are registered.
		idle();
		for (String sku : skus) {
			GooglePlayHelper.registerProductStatic(sku);
		}
		return activity;
	}

	/** Pays for and purchases the sku; returns the purchase the store now owns. */
	private static Purchase buy(DonutsActivity activity, String sku) {
		StandInIabStore.pay(sku);
		GooglePlayHelper.purchaseProductStatic(sku);
		finishScreen(activity);
		// Read before idling; the last owned purchase in the list is returned as the one just
		// bought.
		List<Purchase> owned = StandInIabStore.getOwnedPurchases();
		idle();
		return owned.get(owned.size() - 1);
	}

	/** Returns the started purchase screen's result as the system does. */
	private static void finishScreen(DonutsActivity activity) {
		// If no screen was started, the lookup gives null and this line throws
		// NullPointerException.
		activity.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, null);
	}

	/** Runs the main looper until the validator's answer has reached native code, for at most 5 s. */
	private static List<String> await(String name, int count) throws InterruptedException {
		// Polls every 10 ms up to a 5000 ms deadline, then idles once more and returns whatever
		// was recorded, so a short list fails the caller's assertion instead of hanging.
		long end = System.currentTimeMillis() + 5000;
		while (NativeCalls.named(name).size() < count && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(10);
		}
		idle();
		return NativeCalls.named(name);
	}

	private String startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/verify", exchange -> {
			// Keeps the method and query string of the latest request for the test to check.
			request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery();
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/verify";
	}

	private void answer(int code, String verdict, String payload) {
		status = code;
		// answer(200, "OK", "abc") yields the body {"status":"OK","developer_payload":"abc"}.
		answer = "{\"status\":\"" + verdict + "\",\"developer_payload\":\"" + payload + "\"}";
	}

	private static String sha1(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
			// %02x prints a byte as two unsigned hex digits, so -1 gives ff and the 20-byte digest
			// yields 40 characters.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
