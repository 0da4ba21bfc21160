/*
 * Builds an ApiFailException from an ErrorCode alone, with the code's code field as result code,
 * its enum name as result message, and no response body.
 */
package com.brareno.core.exception;

import com.brareno.core.model.ErrorCode;

import java.util.Map;

/**
 * The Exception thrown by StoreKit(Or Google play market).
 */
public class MarketFailException extends ApiFailException {
	private static final long serialVersionUID = -1147751197419132816L;
	
	public MarketFailException(ErrorCode errorCode) {
		super(errorCode.code, errorCode.name(), null, null);
	}
	
	public MarketFailException(ErrorCode errorCode, Map<String, Object> errorParam) {
		super(errorCode.code, errorCode.name(), errorParam, null);
	}
}
