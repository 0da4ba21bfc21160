/*
 * Describes a plain download from a full URL. It uses no auth and counts as external, so no device
 * parameters are added. The method is GET, and the temporary File produced by
 * FileGetRequestHandler is wrapped together with the URL in a UrlFile.
 */
package com.brareno.core.internal.request;

import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.UrlFile;

import java.io.File;

public class UrlFileGetRequest implements UrlRequest<UrlFile, File> {
	private String url;

	public UrlFileGetRequest(String url) {
		this.url = url;
	}

	@Override
	public String getRawUrl() {
		return url;
	}

	@Override
	public UrlFile handleResponse(File tempFile) throws Exception {
		return new UrlFile(tempFile, url);
	}

	@Override
	public ApiAuthType getAuthType() {
		return ApiAuthType.NO_AUTH;
	}

	@Override
	public boolean isExternalRequest() {
		return true;
	}

	@Override
	public RequestScheme getScheme() {
		return RequestScheme.HTTP;
	}

	@Override
	public boolean isStaticRequest() {
		return false;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.GET;
	}

	@Override
	public PPHandler<File> getRequestHandler() {
		return new FileGetRequestHandler();
	}
}
