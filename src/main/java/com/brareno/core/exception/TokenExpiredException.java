/*
 * Filled from a JsonResult exactly as ApiFailException does, so callers can tell this failure
 * apart only by its type.
 */
package com.brareno.core.exception;

import com.brareno.core.internal.request.dto.JsonResult;

/**
 * The Exception thrown when token expired.
 */
public class TokenExpiredException extends ApiFailException{
	private static final long serialVersionUID = 1292937079155862952L;

	public TokenExpiredException(JsonResult<?> respBody) {
		super(respBody);
	}
	
}
