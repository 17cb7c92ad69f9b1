package com.aldenix.digitalatlas.neuroanatomy.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases a user owns, by SKU.
 */
public class Inventory {

	Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		// Keyed by SKU, so a second purchase of the same SKU replaces the first.
		purchases.put(purchase.getSku(), purchase);
	}

	/**
	 * Null when the SKU is not owned.
	 */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
