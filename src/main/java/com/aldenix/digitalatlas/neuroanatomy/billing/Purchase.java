package com.aldenix.digitalatlas.neuroanatomy.billing;

/**
 * One owned product: its SKU and the developer payload sent with the purchase.
 */
public class Purchase {

	String sku;
	String developerPayload;

	/**
	 * Both values are kept as given; neither is checked for null here.
	 */
	public Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
