package com.brareno.core.internal.request;

import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.JsonResult;

/**
 * A request to any path of the API host, asked for by the game; it gives the whole answer's text once the
 * envelope says success. RequestProcessor adds the cp-ud header to it.
 */
public class CustomUrlRequest extends BasicJsonUrlRequest<String> {

	public CustomUrlRequest(RequestScheme scheme, HttpMethod method, String url, ApiAuthType authType) {
		super(scheme, method, url, JsonResult.class, authType);
	}

	@Override
	public String handleResponse(String body) throws Exception {
		parseResult(body, jsonResultType);
		return body;
	}
}
