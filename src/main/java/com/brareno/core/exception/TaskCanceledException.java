/*
 * Unchecked exception with no state of its own; the three constructors wrap a cause, carry
 * nothing, or carry a message.
 */
package com.brareno.core.exception;

/**
 *  The exception thrown when ApiTask called cancel();
 */
public class TaskCanceledException extends RuntimeException {
	private static final long serialVersionUID = -6401114451877423945L;

	public TaskCanceledException(Throwable e) {
		super(e);
	}
	public TaskCanceledException(){
		super();
	}
	public TaskCanceledException(String msg){
		super(msg);
	}
}
