package com.brareno.core.exception;

/**
 * The Exception thrown PPCore error. 
 */
public class PPException extends Exception {
	private static final long serialVersionUID = 354945503132480094L;

	/**
	 * Checked exception, so callers must handle it. The message is stored as given.
	 */
	public PPException(String detailMsg) {
		super(detailMsg);
	}
}
