/*
 * Adds an EventInfo result to the shared response base; it stays null until setResult runs.
 */
package net.daldanor.sdk.entity;

/**
 * API=EVENTのレスポンス用
 *
 */
public class EventResponse extends CommonResponse {
	private EventInfo result;
	
	public EventInfo getResult() {
		return result;
	}
	public void setResult(EventInfo result) {
		this.result = result;
	}

}
