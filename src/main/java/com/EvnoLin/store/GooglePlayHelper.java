/*
 * Wraps the Google Play in-app billing helper (IabHelper) so that native game code can register
 * products, refresh their details, buy, verify and consume them, with each result reported back
 * through native callbacks. Static entry points run work through the single s_instance and hand it
 * to a GooglePlayTaskQueue on the UI thread. The queue calls back through m_taskQueueListener into
 * the instance methods, which start asynchronous IabHelper calls. Their listeners report to native
 * code through the activity's runOnGLThread, then release or advance the queue. The m_isBusy flag
 * is shared state: attemptInvokeQueue starts the queue only while it is false, and completion
 * paths clear it.
 */
package com.EvnoLin.store;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.EvnoLin.EvnoLinGameActivity;
import com.android.iabhelper.IabHelper;
import com.android.iabhelper.IabResult;
import com.android.iabhelper.Inventory;
import com.android.iabhelper.Purchase;
import com.android.iabhelper.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The constructor stores each new object in s_instance, and every static entry point reads that
 * field, so constructing a second helper redirects all static calls to the newer one.
 */
public class GooglePlayHelper {

	/** In app billing error codes */
	public enum ErrorCode {
		/**
		 * Error codes cross to native code as ordinal(), so the order of these constants is the
		 * numeric contract: NONE is 0, UNSUPPORTED 1, CANCELED 2, BUSY 3, UNREGISTERED_PRODUCT 4,
		 * PURCHASE_FAILED 7, VERIFY_FAILED 8, VERIFY_UNKNOWN 9 and UNKNOWN 10. Inserting or
		 * reordering constants changes the values native code receives.
		 */
		NONE,

		/** Billing is not supported on device */
		UNSUPPORTED,

		/** User canceled purchase */
		CANCELED,

		/** Another async operation is already in progress */
		BUSY,

		/** The product was not registered */
		UNREGISTERED_PRODUCT,

		/** No internet connection */
		NO_INTERNET,

		/**
		 * Products must be refreshed to validate information stored on device
		 */
		REFRESH_REQUIRED,

		/** Purchase failed to go through */
		PURCHASE_FAILED,

		/** Failed to verify product when verification url is set */
		VERIFY_FAILED,

		/** Verification status is unknown when verification url is set */
		VERIFY_UNKNOWN,

		/** Generic and unhandled error */
		UNKNOWN
	};

	// ////////////////////////////////////////////////////////////////
	// NATIVE METHODS
	// ////////////////////////////////////////////////////////////////

	private native void onProductPurchasedNative(String pSku, String orderId, Purchase purchase);

	/**
	 * errorCode carries an ErrorCode ordinal; productId, orderId and purchase may all be null when
	 * no Purchase object came back.
	 */
	private native void onProductPurchaseFailedNative(String pSku, String orderId, Purchase purchase, int errorCode);

	/**
	 * microPrice is the price in whole currency units, and microRevenue is 0.70 of that value, as
	 * computed in m_gotInventoryListener.
	 */
	private native void onProductRefreshedNative(String productId, String name, String description, String lPrice,
			double microPrice, double microRevenue, String currencyCode);

	/**
	 * Receives how many registered products got details in the last successful query.
	 */
	private native void onProductsRefreshDoneNative(int totalRefreshed);

	/**
	 * Reported for each owned purchase of a registered product found during an inventory refresh.
	 */
	private native void onProductStockedNative(String productId, String orderId, Purchase purchase);

	private native void onProductPurchaseStartFailedNative(String productId, int errorCode);

	/**
	 * The static form is used where no instance may exist, such as purchaseProductStatic running
	 * without s_instance.
	 */
	private static native void onProductPurchaseStartFailedStatic(String productId, int errorCode);

	// ////////////////////////////////////////////////////////////////
	// MEMBERS
	// ////////////////////////////////////////////////////////////////

	static final String TAG = "GooglePlayHelper";
	/** In app helper instance */
	protected IabHelper m_iabHelper;
	/** The base 64 encoded public key */
	protected String m_base64PublicKey;
	/** The store inventory */
	protected Inventory m_inventory;
	/** All products registered as map <id , product node> */
	protected Map<String, ProductNode> m_productsMap;
	/** True if purchasing is available, or false otherwise */
	protected boolean m_isReady;
    /** True while processing a request */
    protected boolean m_isBusy;
	/**
	 * The url used to process receipt validation, or null if no receipt
	 * validation is used.
	 */
	protected String m_verificationUrl;
	/** The main activity */
	protected EvnoLinGameActivity m_gameActivity;
	/** The task queue to consume queued requests */
	protected GooglePlayTaskQueue m_taskQueue;
	/** The request code for each purchase request */
	protected static int m_nextRequestCode = 0;
	private Purchase m_purchaseToPurchase;
	/** Purchases waiting to be verified */
	private HashMap<String, Purchase> m_purchasesToVerify;

	/** Purchases waiting to be consumed */
	private HashMap<String, Purchase> m_purchasesToConsume;

	/** The instance used by the static methods */
	protected static GooglePlayHelper s_instance = null;

	// ////////////////////////////////////////////////////////////
	// Methods
	// ////////////////////////////////////////////////////////////
	public GooglePlayHelper(String base64PublicKey, EvnoLinGameActivity gameActivity) {
		// Fields are first reset and then assigned. m_iabHelper stays null until init() runs, so
		// until then handleActivityResult returns false.
		this.m_iabHelper = null;
		this.m_base64PublicKey = null;
		this.m_inventory = null;
		this.m_productsMap = null;
		this.m_isReady = false;
		this.m_isBusy = false;
		this.m_verificationUrl = null;
		this.m_gameActivity = null;
		this.m_taskQueue = null;
		this.m_purchasesToVerify = null;
		this.m_purchasesToConsume = null;

		this.m_base64PublicKey = base64PublicKey;
		this.m_gameActivity = gameActivity;
		this.m_productsMap = new HashMap<String, ProductNode>();
		this.m_taskQueue = new GooglePlayTaskQueue();
		// Instance field initializers run before the constructor body, so m_taskQueueListener is
		// already built when it is handed to the queue here.
		this.m_taskQueue.setQueueListener(this.m_taskQueueListener);
		GooglePlayHelper.s_instance = this;
	}

	/**
	 * Must be called after construction and before any purchase or refresh. Setup is asynchronous,
	 * and m_isReady becomes true only if it succeeds.
	 */
	public void init() {
		Log.d(TAG, "Initializing...");
		this.m_iabHelper = new IabHelper(this.m_gameActivity, this.m_base64PublicKey);
		this.m_iabHelper.enableDebugLogging((this.m_gameActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		this.m_iabHelper.enableDebugLogging(true);
		// On a failed setup m_iabHelper is set back to null, so handleActivityResult returns false
		// and the listeners' null checks treat the helper as disposed.
		this.m_iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "IAB Helper setup finished");

				if (!result.isSuccess()) {
					GooglePlayHelper.this.m_iabHelper = null;
					Log.e(TAG, "Failed to setup IAB Helper: " + result);
				} else if (GooglePlayHelper.this.m_iabHelper == null) {
					Log.e(TAG, "IAB Helper disposed during setup");
				} else {

					Log.d(TAG, "IAB Helper setup successful");
					GooglePlayHelper.this.m_isReady = true;
				}
			}
		});
	}

	/**
	 * Returns true only when the billing helper recognised and handled the activity result.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (this.m_iabHelper != null)
			return this.m_iabHelper.handleActivityResult(requestCode, resultCode, data);
		return false;
	}

	/**
	 * With no instance, this only calls invokeQueueForBlockingTasks, which returns at once because
	 * s_instance is null.
	 */
	public static void verifyPurchaseStatic(final boolean isQueue, final Purchase purchase) {
		if (GooglePlayHelper.s_instance == null) {
			GooglePlayHelper.invokeQueueForBlockingTasks();
		} else {
			GooglePlayHelper.s_instance.verifyPurchase(isQueue, purchase);
		}
	}

	void verifyPurchase(final boolean isQueue, final Purchase purchase) {
		GooglePlayHelper.s_instance.m_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A true isQueue adds the verification to the task queue. The queue listener later
				// calls back here with false, which runs the verification directly instead of
				// queuing it again.
				if (isQueue) {
					Log.d(TAG, "Queing verify product: " + purchase.getSku());
					GooglePlayHelper.this.m_taskQueue.queueVerify(purchase);
					GooglePlayHelper.attemptInvokeQueue();
				} else if (GooglePlayHelper.this.m_verificationUrl != null && GooglePlayHelper.this.m_verificationUrl.length() != 0) {
					GooglePlayReceiptValidator verifier = new GooglePlayReceiptValidator(GooglePlayHelper.this.m_gameActivity.getPkgName(),
							GooglePlayHelper.this.m_gameActivity.getDeviceId_2(), GooglePlayHelper.this.m_verificationUrl);
					verifier.verify(purchase, GooglePlayHelper.this.m_receiptValidationListener);
				} else {
					GooglePlayHelper.this.handleVerifySuccess(purchase);
				}
			}
		});
	}

	// ////////////////////////////////////////////////////////////
	// VERIFY METHODS
	// ////////////////////////////////////////////////////////////
	private void handleVerifyUnknown(final Purchase purchase) {
		// Reports VERIFY_UNKNOWN (9) but, unlike handleVerifyFailure, does not consume the
		// purchase.
		final String productId = purchase.getSku();
		final String orderId = purchase.getOrderId();

		// Allow tasks in queue to continue
		this.onProductPurchaseFailed(productId, orderId, purchase, ErrorCode.VERIFY_UNKNOWN.ordinal());
		GooglePlayHelper.invokeQueueForBlockingTasks();
	}

	// ////////////////////////////////////////////////////////////
	// VERIFY METHODS
	// ////////////////////////////////////////////////////////////
	private void handleVerifySuccess(final Purchase purchase) {
		final String productId = purchase.getSku();
		final String orderId = purchase.getOrderId();

		// Success only reports to native code. Consuming the purchase is left to a later
		// consumePurchaseStatic call.
		this.onProductPurchased(productId, orderId, purchase);
	}

	// ////////////////////////////////////////////////////////////
	// VERIFY METHODS
	// ////////////////////////////////////////////////////////////
	private void handleVerifyFailure(final Purchase purchase, int code) {
		final String productId = purchase.getSku();
		final String orderId = purchase.getOrderId();

		// A rejected receipt is consumed directly, without queuing, before the failure is
		// reported. The queue is then released so that waiting purchases or refreshes can run.
		GooglePlayHelper.this.consumePurchase(false, purchase);
		this.onProductPurchaseFailed(productId, orderId, purchase, code);
		GooglePlayHelper.invokeQueueForBlockingTasks();
	}

	// ////////////////////////////////////////////////////////////
	// REFRESH & PRODUCT METHODS
	// ////////////////////////////////////////////////////////////
	private ProductNode getProductNode(String productId) {
		// Returns null for an id that was never registered.
		return this.m_productsMap.get(productId);
	}

	public static boolean isPurchaseAvailableStatic() {
		// False when no instance exists, when setup has not finished yet, or when setup failed.
		return GooglePlayHelper.s_instance != null && GooglePlayHelper.s_instance.isPurchaseAvailable();
	}

	public boolean isPurchaseAvailable() {
		return this.m_isReady;
	}

	public static void setReceiptValidationUrlStatic(String url) {
		if (GooglePlayHelper.s_instance != null) {
			Log.d(TAG, "Setting verification url: " + url);
			// Without an instance the URL is dropped. An empty string behaves like null when
			// verifyPurchase checks it.
			GooglePlayHelper.s_instance.m_verificationUrl = url;
		}
	}

	public static void registerProductStatic(String productId) {
		if (GooglePlayHelper.s_instance != null) {
			GooglePlayHelper.s_instance.registerProduct(productId);
		}
	}

	public void registerProduct(String productId) {
		// Registering an id a second time replaces its node and resets isRefreshed, so the next
		// non-forced refresh queries that product again.
		ProductNode node = new ProductNode();
		node.productId = productId;
		node.isRefreshed = false;
		this.m_productsMap.put(productId, node);
	}

	public static void refreshProductsStatic(final boolean force) {
		if (GooglePlayHelper.s_instance == null) {
			GooglePlayHelper.invokeQueueForBlockingTasks();
		} else {
			// The refresh is queued on the UI thread and started only if the queue is idle.
			GooglePlayHelper.s_instance.m_gameActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GooglePlayHelper.s_instance.m_taskQueue.queueRefresh(force);
					GooglePlayHelper.attemptInvokeQueue();
				}
			});
		}
	}

	/**
	 * With force, every registered product is queried; otherwise only those not yet refreshed.
	 * Example: A is refreshed and B is not, so force=false queries [B] and force=true queries [A,
	 * B].
	 */
	public void refreshProducts(final boolean force) {
		// Retrieve query of products to refresh
		final List<String> productList = new ArrayList<String>();
		Enumeration<ProductNode> each = Collections.enumeration(this.m_productsMap.values());
		while (each.hasMoreElements()) {
			ProductNode node = each.nextElement();
			if (force || !node.isRefreshed) {
				productList.add(node.productId);
			}
		}

		// When nothing needs refreshing, no query is made and the queue is released instead.
		if (productList.size() == 0) {
			Log.d(TAG, "Skipping refresh. No products need to be refreshed");
			GooglePlayHelper.invokeQueueForBlockingTasks();
		} else {
			GooglePlayHelper.s_instance.m_gameActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Start loading
					try {
						// Details are requested for the listed ids, and results arrive in
						// m_gotInventoryListener. An exception thrown here, such as another async
						// operation still running, is only logged.
						GooglePlayHelper.s_instance.m_iabHelper.queryInventoryAsync(true, productList, GooglePlayHelper.this.m_gotInventoryListener);
					} catch (Exception e) {
						Log.w(TAG, "Products not refreshing, async task busy");
					}
				}
			});
		}
	}

	// ////////////////////////////////////////////////////////////
	// PURCHASE METHODS
	// ////////////////////////////////////////////////////////////

	public static void purchaseProductStatic(final String productId) {
		// Without an instance, native code hears UNSUPPORTED (1) through the static callback.
		if (GooglePlayHelper.s_instance == null) {
			Log.e(TAG, "Cannot purchase, Google Play Instance is not instianted");
			onProductPurchaseStartFailedStatic(productId, ErrorCode.UNSUPPORTED.ordinal());
			GooglePlayHelper.invokeQueueForBlockingTasks();
		} else {
			GooglePlayHelper.s_instance.m_gameActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Attempt to queue purchase
					boolean queueSuccessful = GooglePlayHelper.s_instance.m_taskQueue.queuePurchase(productId);
					if (queueSuccessful) {
						GooglePlayHelper.attemptInvokeQueue();
					} else {
						Log.e(TAG, "Failed to queue purchase due to being busy: " + productId);
						GooglePlayHelper.s_instance.m_gameActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								onProductPurchaseStartFailedStatic(productId, ErrorCode.BUSY.ordinal());
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Runs when the queue dispatches a purchase. An unregistered id is reported as
	 * UNREGISTERED_PRODUCT (4), and the queue is released so it does not stall.
	 */
	public void purchaseProduct(final String productId) {
		ProductNode node = this.getProductNode(productId);
		if (node == null) {
			Log.e(TAG, "Cannot purchase, Google Play Instance is not instianted");
			this.onProductPurchaseStartFailedNative(productId, ErrorCode.UNREGISTERED_PRODUCT.ordinal());
			GooglePlayHelper.invokeQueueForBlockingTasks();
		} else {
			Log.i(TAG, "Attempting to purchase product: " + productId);
			this.m_gameActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// The developer payload is the SHA-1 of the device id joined with the
						// product id, so it differs per device and per product.
						String developerPayload = GooglePlayReceiptValidator.sha1(GooglePlayHelper.this.m_gameActivity.getDeviceId_2() + productId);
						// The request code is taken before the static counter is incremented: the
						// first purchase uses 0, the next uses 1, and so on.
						GooglePlayHelper.this.m_iabHelper.launchPurchaseFlow(GooglePlayHelper.this.m_gameActivity, productId,
								GooglePlayHelper.m_nextRequestCode++, GooglePlayHelper.this.m_purchaseFinishedListener, developerPayload);
					} catch (Exception e) {
						Log.w(TAG, "Product failed to purchase, async task busy");
						// Any exception while launching the flow is reported as BUSY, whatever its
						// cause.
						GooglePlayHelper.this.onProductPurchaseStartFailedNative(productId, ErrorCode.BUSY.ordinal());
					}
				}
			});
		}
	}

	/**
	 * Called when a task ends without success or is skipped. The queue keeps running only while a
	 * purchase or refresh is still queued; otherwise busy is cleared, and queued verify or consume
	 * tasks wait for the next attemptInvokeQueue.
	 */
	protected static void invokeQueueForBlockingTasks() {
		// Nothing to release when no instance exists
		if (GooglePlayHelper.s_instance == null) {
			return;
		}
		if (GooglePlayHelper.s_instance.m_taskQueue.isPurchaseQueued() || GooglePlayHelper.s_instance.m_taskQueue.isRefreshQueued()) {
			GooglePlayHelper.s_instance.m_isBusy = true;
			Log.d(TAG, "Invoking task queue to finish blocking tasks");
			GooglePlayHelper.s_instance.m_taskQueue.invokeQueue();
		} else {
			GooglePlayHelper.s_instance.m_isBusy = false;
		}
	}

	/**
	 * Requires a non-null s_instance. Busy is set before invoking the queue, so any call that
	 * arrives while a task runs is ignored until a completion path clears the flag.
	 */
	protected static void attemptInvokeQueue() {
		if (!GooglePlayHelper.s_instance.m_isBusy) {
			Log.d(TAG, "Invoking task queue");
			GooglePlayHelper.s_instance.m_isBusy = true;
			GooglePlayHelper.s_instance.m_taskQueue.invokeQueue();
		} else {
			Log.w(TAG, "Ignoring invoke queue attempt");
		}
	}

	public static void consumePurchaseStatic(final boolean isQueue, final Purchase purchase) {
		if (GooglePlayHelper.s_instance == null) {
			GooglePlayHelper.invokeQueueForBlockingTasks();
		} else {
			GooglePlayHelper.s_instance.consumePurchase(isQueue, purchase);
		}
	}

	/**
	 * Mirrors verifyPurchase: true queues the consume task, while false, as used by the queue
	 * listener and handleVerifyFailure, calls consumeAsync at once.
	 */
	void consumePurchase(final boolean isQueue, final Purchase purchase) {
		this.m_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (isQueue) {
					Log.d(TAG, "Queing consume product: " + purchase.getSku());
					GooglePlayHelper.this.m_taskQueue.queueConsume(purchase);
					GooglePlayHelper.attemptInvokeQueue();
				} else {
					Log.d(TAG, "Attempting to consume product: " + purchase.getSku());
					try {
						// The result arrives in m_consumeFinishedListener. A thrown exception is
						// only logged, so no listener call follows it.
						GooglePlayHelper.this.m_iabHelper.consumeAsync(purchase, GooglePlayHelper.this.m_consumeFinishedListener);
					} catch (Exception e) {
						Log.w(TAG, "Product not consuming, async task busy");
					}
				}
			}
		});
	}

	/**
	 * Each on* wrapper posts its native callback through the activity's runOnGLThread rather than
	 * calling it on the current thread.
	 */
	private void onProductPurchased(final String productId, final String orderId, final Purchase purchase) {
		this.m_gameActivity.runOnGLThread(new Runnable() {
			public void run() {
				GooglePlayHelper.this.onProductPurchasedNative(productId, orderId, purchase);
			}
		});
	}

	private void onProductPurchaseFailed(final String productId, final String orderId, final Purchase purchase, final int errorCode) {
		this.m_gameActivity.runOnGLThread(new Runnable() {
			public void run() {
				GooglePlayHelper.this.onProductPurchaseFailedNative(productId, orderId, purchase, errorCode);
			}
		});
	}

	/**
	 * m_gotInventoryListener calls onProductRefreshedNative directly because it already runs
	 * inside a runOnGLThread runnable.
	 */
	private void onProductRefreshed(final String productId, final String name, final String description, final String price, final double microPrice,
			final double microRevenue, final String currencyCode) {
		this.m_gameActivity.runOnGLThread(new Runnable() {
			public void run() {
				GooglePlayHelper.this.onProductRefreshedNative(productId, name, description, price, microPrice, microRevenue, currencyCode);
			}
		});
	}

	private void onProductsRefreshDone(final int amount) {
		this.m_gameActivity.runOnGLThread(new Runnable() {
			public void run() {
				GooglePlayHelper.this.onProductsRefreshDoneNative(amount);
			}
		});
	}

	private void onProductStocked(final String productId, final String orderId, final Purchase purchase) {
		this.m_gameActivity.runOnGLThread(new Runnable() {
			public void run() {
				GooglePlayHelper.this.onProductStockedNative(productId, orderId, purchase);
			}
		});
	}

	// ////////////////////////////////////////////////////////////
	// LISTENERS
	// ////////////////////////////////////////////////////////////

	/**
	 * The task queue listener that runs the tasks dispatched by the queue
	 * */
	protected GooglePlayTaskQueue.QueueListener m_taskQueueListener = new GooglePlayTaskQueue.QueueListener() {

		// Each dispatched task is turned into a direct, non-queued call, so running a task never
		// re-enqueues it.
		@Override
		public void onStartPurhcase(String productId) {
			Log.i(TAG, "onStartPurhcase: " + productId);
			GooglePlayHelper.this.purchaseProduct(productId);
		}

		@Override
		public void onStartRefresh(boolean force) {
			Log.i(TAG, "onStartRefresh ");
			GooglePlayHelper.this.refreshProducts(force);
		}

		@Override
		public void onStartVerify(Purchase purchase) {
			Log.i(TAG, "onStartVerify: " + purchase.getSku());
			GooglePlayHelper.this.verifyPurchase(false, purchase);
		}

		@Override
		public void onStartConsume(Purchase purchase) {
			Log.i(TAG, "onStartConsume: " + purchase.getSku());
			GooglePlayHelper.this.consumePurchase(false, purchase);
		}

		@Override
		public void onEmpty() {
			Log.i(TAG, "onEmpty: ");
			// Clearing busy when the queue drains lets the next attemptInvokeQueue start it again.
			GooglePlayHelper.this.m_isBusy = false;
		}
	};

	/**
	 * This listens in signal when finished loading store inventory.
	 */
	IabHelper.QueryInventoryFinishedListener m_gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (GooglePlayHelper.this.m_iabHelper == null) {
				Log.d(TAG, "IAB Helper disposed during query inventory");
				GooglePlayHelper.invokeQueueForBlockingTasks();
				return;
			}
			// Is it a failure?
			else if (result.isFailure()) {
				Log.e(TAG, "Failed to query inventory: " + result);

				GooglePlayHelper.invokeQueueForBlockingTasks();
				return;
			}

			Log.d(TAG, "Query inventory was successful.");
			final Inventory downloadedInventory = inventory;

			// Queue native method to finish refreshing
			GooglePlayHelper.this.m_gameActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {

					// Store all product information
					int totalRefreshed = 0;
					// Registered products that the query returned no details for stay unrefreshed
					// and are left out of totalRefreshed.
					Enumeration<String> each = Collections.enumeration(GooglePlayHelper.this.m_productsMap.keySet());
					while (each.hasMoreElements()) {
						String productId = each.nextElement();

						// Retrieve the node
						ProductNode node = GooglePlayHelper.this.getProductNode(productId);
						if (node == null) {
							continue;
						}

						// Retrieve the details
						SkuDetails details = downloadedInventory.getSkuDetails(productId);
						if (details == null) {
							continue;
						}
						totalRefreshed++;
						node.isRefreshed = true;

						// Store pertinent info
						final double microPrice = (double) details.getPriceAmountMicros() / 1000000;
						final double microRevenue = microPrice * 0.70;
						final String currencyCode = details.getPriceCurrencyCode();
						GooglePlayHelper.this.onProductRefreshedNative(productId, details.getTitle(), details.getDescription(), details.getPrice(), microPrice,
								microRevenue, currencyCode);
					}
					GooglePlayHelper.this.onProductsRefreshDone(totalRefreshed);

					// Display all currently stocked items
					final List<Purchase> purchaseList = downloadedInventory.getAllPurchases();
					for (int i = 0; i < purchaseList.size(); i++) {
						Purchase purchase = purchaseList.get(i);
						final String productId = purchase.getSku();
						final String orderId = purchase.getOrderId();
						Log.d(TAG, "Found stocked product: " + productId);

						// Attempt to retrieve product node if it is registered
						ProductNode node = GooglePlayHelper.this.getProductNode(productId);
						if (node != null) {
							GooglePlayHelper.this.onProductStockedNative(productId, orderId, purchase);
						} else {
							Log.w(TAG, "Inventory contains unregistered product: " + productId);
						}
					}

					// Busy is cleared on the UI thread and the queue is advanced to its next task.
					GooglePlayHelper.this.m_gameActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							GooglePlayHelper.this.m_isBusy = false;
							GooglePlayHelper.attemptInvokeQueue();
						}
					});

				}
			});
		}
	};

	/**
	 * This listens in signal when purchase successfully, fails or is canceled.
	 */
	IabHelper.OnIabPurchaseFinishedListener m_purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// Check to see if purchase object was passed in
			if (purchase == null) {
				Log.e(TAG, "Purchase failed, Purchase object is null");
				GooglePlayHelper.this.onProductPurchaseFailed(null, null, null, ErrorCode.UNKNOWN.ordinal());
				GooglePlayHelper.invokeQueueForBlockingTasks();
				return;
			}

			final String productId = purchase.getSku();
			final String orderId = purchase.getOrderId();

			// Have we been disposed of in the meantime? If so, quit.
			if (GooglePlayHelper.this.m_iabHelper == null) {
				Log.e(TAG, "Purchase failed, IABHelper is null");
				GooglePlayHelper.this.onProductPurchaseFailed(productId, orderId, purchase, ErrorCode.UNKNOWN.ordinal());
				GooglePlayHelper.invokeQueueForBlockingTasks();
				return;
			}

			// Is it a failure?
			if (result.isFailure()) {
				Log.e(TAG, "Purchase failed: " + result);
				// A response of 1 maps to CANCELED (2); any other failure maps to PURCHASE_FAILED
				// (7).
				GooglePlayHelper.this.onProductPurchaseFailed(productId, orderId, purchase,
						result.getResponse() == 1 ? ErrorCode.CANCELED.ordinal() : ErrorCode.PURCHASE_FAILED.ordinal());
				GooglePlayHelper.invokeQueueForBlockingTasks();
				return;
			}

			// A successful purchase goes straight to verification without queuing, and the queue
			// is not released at this point.
			GooglePlayHelper.this.verifyPurchase(false, purchase);
		}
	};

	/**
	 * This listens in signal when consumption is completed.
	 */
	IabHelper.OnConsumeFinishedListener m_consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// If we were disposed of in the meantime, quit.
			if (GooglePlayHelper.this.m_iabHelper == null) {
				GooglePlayHelper.invokeQueueForBlockingTasks();
				return;
			}

			// Consumed, so continue with the queue
			if (result.isSuccess()) {
				Log.d(TAG, "Consumption successful. Provisioning.");

				GooglePlayHelper.this.m_gameActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						GooglePlayHelper.this.m_isBusy = false;
						GooglePlayHelper.attemptInvokeQueue();
					}
				});

			} else {
				Log.e(TAG, "Failed to consume: " + result);

				// queue the consumption again
				GooglePlayHelper.this.m_taskQueue.queueConsume(purchase);
				GooglePlayHelper.invokeQueueForBlockingTasks();
			}
		}
	};

	/**
	 * This listens in signal when receipt is verified. This signal is received
	 * if and only if the verification url is set.
	 */
	GooglePlayReceiptValidator.OnReceiptValidationListener m_receiptValidationListener = new GooglePlayReceiptValidator.OnReceiptValidationListener() {

		// An undetermined validation is reported as VERIFY_UNKNOWN, and the purchase stays
		// unconsumed.
		@Override
		public void onReceiptValidtionUnknown(Purchase purchase) {
			GooglePlayHelper.this.handleVerifyUnknown(purchase);
		}

		@Override
		public void onReceiptValidtionFinished(boolean success, Purchase purchase) {
			// A passed validation reports the purchase. A failed one consumes it and reports
			// VERIFY_FAILED (8).
			if (success) {
				Log.d(TAG, "Successfully verified product: " + purchase.getSku());
				GooglePlayHelper.this.handleVerifySuccess(purchase);
			} else {
				Log.e(TAG, "Failed to verify product: " + purchase.getSku());
				GooglePlayHelper.this.handleVerifyFailure(purchase, ErrorCode.VERIFY_FAILED.ordinal());
			}
		}
	};

}
