/*
 * A single checked type for every shop-server failure. The cause constructor keeps the underlying
 * exception for logging.
 */
package com.formssi.jalvador;

/**
 * Raised when a call to the shop server fails or its answer can't be read.
 */
public class JalvadorException extends Exception {

	private static final long serialVersionUID = -2623309261327598087L;

	public JalvadorException(String msg) {
		super(msg);
	}

	public JalvadorException(Exception cause) {
		super(cause);
	}
}
