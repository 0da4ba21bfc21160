package com.brareno.base.exception;

/**
 * Thrown when a base module is used before it is initialised.
 */
public class PPInitException extends RuntimeException {
	private static final long serialVersionUID = 4526383040617931870L;

	public PPInitException() {
		super("brareno base module is not initialized");
	}
}
