/*
 * Callback that receives the list position whose buy control was tapped.
 */
package com.aldenix.digitalatlas.neuroanatomy;

public interface BuyClickListener {
	void onBuyClick(int position);
}
