package com.brareno.core.exception;

import org.apache.http.StatusLine;

/**
 * The Exception thrown http server.
 */
public class RequestFailException extends RuntimeException {
	private static final long serialVersionUID = -6489573678913802075L;
	
	final public StatusLine statusLine;

	/**
	 * statusLine must not be null, because getMessage() and getStatusLine() read it.
	 */
	public RequestFailException(StatusLine statusLine) {
		this.statusLine = statusLine;
	}

	/**
	 * Gets http status code and reason phrase.
	 * @return the status code and reason phrase
	 */
	@Override
	public String getMessage() {
		// Formats as code and phrase, for example "404:Not Found".
		return statusLine.getStatusCode() + ":" + statusLine.getReasonPhrase();
	}

	public StatusLine getStatusLine() {
		return statusLine;
	}
	
}
