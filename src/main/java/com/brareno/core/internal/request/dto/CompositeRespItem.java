package com.brareno.core.internal.request.dto;

/**
 * One answer of a composite request: the value of its item, typed by the item's request.
 */
public class CompositeRespItem {

	private final Object resultObject;

	public CompositeRespItem(Object resultObject) {
		this.resultObject = resultObject;
	}

	public Object getResultObject() {
		return resultObject;
	}

	@Override
	public String toString() {
		return "CompositeRespItem [resultObject=" + resultObject + "]";
	}
}
