package com.brareno.core.internal.request;

import com.brareno.core.internal.request.dto.ApiAuthType;

/**
 * A request that {@link RequestProcessor#execV2} sends.
 *
 * @param <Result> what the request gives its caller
 * @param <Response> what its {@link PPHandler} makes of the HTTP response
 */
public interface UrlRequest<Result, Response> {

	/** The path (with {name} variables), or the absolute url of an external request. */
	String getRawUrl();

	Result handleResponse(Response response) throws Exception;

	ApiAuthType getAuthType();

	/** External requests get no device parameters. */
	boolean isExternalRequest();

	RequestScheme getScheme();

	/** Static requests go to the static host. */
	boolean isStaticRequest();

	HttpMethod getMethod();

	PPHandler<Response> getRequestHandler();
}
