package com.brareno.core.exception;

/**
 * The Exception thrown PPCore task timeout.
 */
public class TimeoutException extends RuntimeException {
	private static final long serialVersionUID = 3383635633141063542L;

	/**
	 * Thrown with no message when a task runs past its time limit. The other constructor keeps the
	 * cause.
	 */
	public TimeoutException() {
		super();
	}
	public TimeoutException(Throwable throwable){
		super(throwable);
	}
}
