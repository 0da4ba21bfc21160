package com.brareno.core.internal.request;

import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

/**
 * A platform API request whose answer is a {@link JsonResult} envelope; it gives the envelope's value.
 *
 * @param <T> the type of the value
 */
public class BasicJsonUrlRequest<T> implements UrlRequest<T, String> {

	/** Reads the body as UTF-8 text. */
	static final PPHandler<String> BODY_HANDLER = new PPHandler<String>() {
		@Override
		public String handleResponse(InputStream content) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = content.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		}
	};

	private final RequestScheme scheme;
	private final HttpMethod method;
	private final String url;
	/** JsonResult&lt;T&gt; */
	final Type jsonResultType;
	private final ApiAuthType authType;
	private final boolean isStatic;

	public BasicJsonUrlRequest(RequestScheme scheme, HttpMethod method, String url, Type jsonResultType, ApiAuthType authType) {
		this(scheme, method, url, jsonResultType, authType, false);
	}

	public BasicJsonUrlRequest(RequestScheme scheme, HttpMethod method, String url, Type jsonResultType, ApiAuthType authType, boolean isStatic) {
		this.scheme = scheme;
		this.method = method;
		this.url = url;
		this.jsonResultType = jsonResultType;
		this.authType = authType;
		this.isStatic = isStatic;
	}

	@Override
	public T handleResponse(String body) throws Exception {
		return BasicJsonUrlRequest.<T>parseResult(body, jsonResultType).getValue();
	}

	/** Parses the envelope; a result_code other than "000" throws through {@link RequestHelper#processError}. */
	static <T> JsonResult<T> parseResult(String body, Type jsonResultType) {
		PPLog.printRemovedSecureLog(body);
		JsonResult<T> result = Util.getGson().fromJson(body, jsonResultType);
		result.setRespBody(body);
		if (!ErrorCode.API_OK.code.equals(result.getResultCode())) {
			RequestHelper.processError(result);
		}
		return result;
	}

	@Override
	public String getRawUrl() {
		return url;
	}

	@Override
	public ApiAuthType getAuthType() {
		return authType;
	}

	@Override
	public boolean isExternalRequest() {
		return false;
	}

	@Override
	public RequestScheme getScheme() {
		return scheme;
	}

	@Override
	public boolean isStaticRequest() {
		return isStatic;
	}

	@Override
	public HttpMethod getMethod() {
		return method;
	}

	@Override
	public PPHandler<String> getRequestHandler() {
		return BODY_HANDLER;
	}

	@Override
	public String toString() {
		return method + " " + url;
	}
}
