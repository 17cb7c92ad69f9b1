package com.aldenix.digitalatlas.neuroanatomy.billing;

/**
 * Outcome of a billing call: a response code, 0 for success, and a message.
 */
public class ErrorDetail {

	int code;
	String message;

	public ErrorDetail(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		// Any nonzero code counts as failure, negative ones included; isFailure is the exact
		// negation.
		return code == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
