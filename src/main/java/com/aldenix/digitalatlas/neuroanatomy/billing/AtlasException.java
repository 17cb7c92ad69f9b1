/*
 * A checked exception carrying only a message, without a code or cause.
 */
package com.aldenix.digitalatlas.neuroanatomy.billing;

public class AtlasException extends Exception {

	public AtlasException(String msg) {
		super(msg);
	}
}
