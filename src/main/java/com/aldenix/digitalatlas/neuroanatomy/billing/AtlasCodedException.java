/*
 * A checked exception that carries an ErrorDetail. Every constructor ends in the last one, which
 * passes the detail's message and any cause to Exception and keeps the detail for getError.
 */
package com.aldenix.digitalatlas.neuroanatomy.billing;

public class AtlasCodedException extends Exception {
	
	ErrorDetail error;

	public AtlasCodedException(int codeId, String msg) {
		this(new ErrorDetail(codeId, msg));
	}

	public AtlasCodedException(int codeId, String msg, Exception orignextension) {
		this(new ErrorDetail(codeId, msg),orignextension);
	}
	
	public AtlasCodedException(ErrorDetail error) {
		this(error,null);
	}

	public AtlasCodedException(ErrorDetail error, Exception orignextension) {
		super(error.getMessage(),orignextension);
		this.error = error;
	}

	public ErrorDetail getError() {
		return error;
	}
}
