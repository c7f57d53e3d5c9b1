// Stand-in for the Play billing helper (no store is reachable here). It answers unpaid: setup
// succeeds, the inventory holds no purchase and a purchase flow fails. Only a test's own call to
// recordPurchase makes a SKU count as bought.
package com.renvonix.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingHelper {

	public interface SetupFinishedListener {
		void onSetupFinished(BillingResult result);
	}

	public interface QueryInventoryListener {
		void onQueryInventoryFinished(BillingResult result, Inventory inventory);
	}

	public interface PurchaseFinishedListener {
		void onPurchaseFinished(BillingResult result, Purchase purchase);
	}

	private final Set<String> purchases = new HashSet<String>();

	public BillingHelper(Context context, String key) {
	}

	/** For tests only: records a paid purchase of the SKU, as the store would after payment. */
	public void recordPurchase(String sku) {
		purchases.add(sku);
	}

	public void startSetup(SetupFinishedListener listener) {
		listener.onSetupFinished(new BillingResult(true));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			QueryInventoryListener listener) {
		listener.onQueryInventoryFinished(new BillingResult(true), new Inventory(purchases));
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			PurchaseFinishedListener listener, String payload) {
		boolean paid = purchases.contains(sku);
		listener.onPurchaseFinished(new BillingResult(paid), paid ? new Purchase(sku) : null);
	}

	/** No purchase screen is ever started, so no result is this helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
