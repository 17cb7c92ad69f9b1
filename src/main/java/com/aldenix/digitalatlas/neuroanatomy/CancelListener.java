/*
 * Callback run after the download dialog is closed by tapping its progress bar.
 */
package com.aldenix.digitalatlas.neuroanatomy;

public interface CancelListener {
	void cancel();
}
