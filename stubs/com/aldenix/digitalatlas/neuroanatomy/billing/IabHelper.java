package com.aldenix.digitalatlas.neuroanatomy.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * STAND-IN for the Google Play in-app billing client, which cannot run here. It answers as the
 * store does for a user who has paid for nothing: setup succeeds, the inventory owns nothing and
 * every purchase fails. Answers arrive on the main thread a moment after the call returns, as the
 * store service's do after its round trip, so a screen has drawn before they come. Only a test's
 * own call to setOwnedForTest makes a SKU owned; then the inventory holds it and buying it succeeds.
 */
public class IabHelper {

	public interface SetupFinishedListener {
		void onSetupFinished(ErrorDetail result);
	}

	public interface QueryInventoryListener {
		void onQueryInventoryFinished(ErrorDetail result, Inventory inventory);
	}

	public interface PurchaseFinishedListener {
		void onPurchaseFinished(ErrorDetail result, Purchase purchase);
	}

	private static final int OK = 0, USER_CANCELED = 1;
	private static final long ROUND_TRIP_MS = 200;
	private static Set<String> ownedSkus = new HashSet<String>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * The key is ignored here, so no purchase signature is verified, unlike the real helper, which
	 * checks each purchase against it.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: the SKUs the store then reports as owned; none clears them. */
	public static void setOwnedForTest(String... skus) {
		ownedSkus = new HashSet<String>(Arrays.asList(skus));
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(final SetupFinishedListener listener) {
		mainHandler.postDelayed(new Runnable() {
			public void run() {
				listener.onSetupFinished(new ErrorDetail(OK, "Setup successful."));
			}
		}, ROUND_TRIP_MS);
	}

	public void queryInventoryAsync(final QueryInventoryListener listener) {
		final Inventory inventory = new Inventory();
		for (String sku : ownedSkus) {
			inventory.addPurchase(new Purchase(sku, ""));
		}
		mainHandler.postDelayed(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new ErrorDetail(OK, "Inventory refresh successful."), inventory);
			}
		}, ROUND_TRIP_MS);
	}

	public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
			final PurchaseFinishedListener listener, final String developerPayload) {
		final boolean owned = ownedSkus.contains(sku);
		mainHandler.postDelayed(new Runnable() {
			public void run() {
				if (owned) {
					listener.onPurchaseFinished(new ErrorDetail(OK, "Success"), new Purchase(sku, developerPayload));
				} else {
					listener.onPurchaseFinished(new ErrorDetail(USER_CANCELED, "Not paid"), null);
				}
			}
		}, ROUND_TRIP_MS);
	}

	/** No store activity is ever started, so no result belongs to this helper. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
