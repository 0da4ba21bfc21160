/*
 * Turns a UrlRequest and its parameters into an HTTP call. execV2 works on a fresh parameter map
 * and adds device, locale and app-id defaults according to the request type. It then builds the
 * Uri: the raw URL for file downloads, otherwise generateApiUri against the ApiHost chosen at
 * construction. Next it moves User-Agent into the headers, adds auth headers by auth type, calls
 * PPHttpClient and lets the request convert the response. ApiHost constants have public, mutable
 * fields, so any change to one is seen by every processor using that constant.
 */
package com.brareno.core.internal.request;

import android.net.Uri;

import com.brareno.core.PPConfig.ApiServer;
import com.brareno.core.exception.PPException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;

import java.net.HttpURLConnection;
import java.util.Map;

public class RequestProcessor {

	// API parameter keys
	public static final String PARAM_USER_AGENT = "User-Agent";

	public static final String PARAM_SECURE_ID = "cp-ud";

	public static final String PARAM_PACKET_UD = "pp-ud";
	public static final String PARAM_PACKET_TS = "ts";
	public static final String PARAM_PACKET_VER = "ver";
	public static final String PARAM_PACKET_FP = "fp";

	public static final String PARAM_ACCESS_TOKEN = "access_token";

	// Device info
	public static final String PARAM_DEVICE_CD = "device_cd";
	public static final String PARAM_DEVICE_CD_VAL = "ANDROID";
	public static final String PARAM_LOCAL_CD = "local_cd";
	public static final String PARAM_LOCALE = "locale";

	public static final String PARAM_IMEI = "pp-imei";

	public static final String PARAM_APP_ID = "app_id";
	public static final String PARAM_APP_SECRET = "app_secret";
	public static final String PARAM_APP_KEY = "app_key";

	private static final String API_VERSION = "4";
	private final ApiHost hostInfo;

	public RequestProcessor(ApiServer apiServerMode) {
		hostInfo = ApiHost.getHostByApiServer(apiServerMode);
	}

	/**
	 * Points the processor at a custom server by overwriting the DEV constant's fields. Because
	 * the constant is shared, DEV changes for every user of it, and its static host becomes the
	 * same as the main host.
	 */
	public RequestProcessor(String host, String urlPrefix, int port) {
		hostInfo = ApiHost.getHostByApiServer(ApiServer.DEV);
		hostInfo.setApiHost(ApiServer.DEV, host, urlPrefix, port);
	}

	/**
	 * Each target holds the API host, a host for static requests, a prefix placed before every
	 * request path, and a port that generateApiUri puts into the authority only for DEV.
	 */
	public enum ApiHost {
		DEV("dev.api-host.example", "dev.api-host.example", "", 80),
		QA("qa.api-host.example", "qa.static.api-host.example", "", 80),
		REAL("api-host.example", "static.api-host.example", "", 80),
		TQ("tq.api-host.example", "tq.static.api-host.example", "", 80);

		public String host, staticHost, urlPrefix;
		public int port;

		/**
		 * The static host is the main host here, and the port is fixed at 80.
		 */
		ApiHost(String host, String urlPrefix) {
			this.host = host;
			this.staticHost = this.host;
			this.urlPrefix = urlPrefix;
			this.port = 80;
		}

		/**
		 * The static host is the main host here.
		 */
		ApiHost(String host, String urlPrefix, int port) {
			this.host = host;
			this.staticHost = this.host;
			this.urlPrefix = urlPrefix;
			this.port = port;
		}

		ApiHost(String host, String staticHost, String urlPrefix, int port) {
			this.host = host;
			this.staticHost = staticHost;
			this.urlPrefix = urlPrefix;
			this.port = port;
		}

		/**
		 * A mode with no case of its own falls back to REAL.
		 */
		public static ApiHost getHostByApiServer(ApiServer apiServerMode) {
			ApiHost host;
			switch (apiServerMode) {
			case DEV:
				host = ApiHost.DEV;
				break;
			case QA:
				host = ApiHost.QA;
				break;
			case REAL:
				host = ApiHost.REAL;
				break;
			case TQ:
				host = ApiHost.TQ;
				break;
			default:
				host = ApiHost.REAL;
				break;
			}
			return host;
		}

		/**
		 * Changes fields only when the mode is DEV; any other mode leaves them as they are.
		 */
		public void setApiHost(ApiServer apiServerMode, String host, String urlPrefix, int port) {
			if (apiServerMode == ApiServer.DEV) {
				this.host = host;
				this.staticHost = host;
				this.urlPrefix = urlPrefix;
				this.port = port;
			}
		}
	}

	/**
	 * Runs on the calling thread and returns what req.handleResponse makes of the response body.
	 * Exceptions from building the Uri, from the HTTP client or from the handler are not caught
	 * here and reach the caller.
	 */
	@SuppressWarnings("unchecked")
	public <Result, Response> Result execV2(final UrlRequest<Result, Response> req, final Map<String, Object> params) throws Throwable {

		HttpURLConnection urlConnection = null;
		try {
			Map<String, Object> modifiedParams;

			// Later steps add defaults and remove path variables and User-Agent, so these changes
			// go to the map from Util.newMap or Util.copyMap and not to params.
			if (params == null) {
				modifiedParams = Util.newMap();
			} else {
				// query parameter 조작을 하기 때문에, 원본 map은 복제된 것을 사용한다.
				modifiedParams = Util.copyMap(params);
			}

			// API 기본 파라미터 설정
			// 외부 요청인 경우 디바이스 정보를 넣지 않는다.
			if (!req.isExternalRequest()) {
				// Device and locale codes are added only to non-external requests, so a
				// UrlFileGetRequest gets neither.
				modifiedParams.put(PARAM_DEVICE_CD, PARAM_DEVICE_CD_VAL);
				modifiedParams.put(PARAM_LOCAL_CD, Util.getLocaleCode().name());
			}

			// App auth 요청이면 app_id param을 추가
			if (req.getAuthType() == ApiAuthType.APP_AUTH) {
				// An app_id already supplied by the caller is kept instead of the configured one.
				if (!modifiedParams.containsKey(RequestProcessor.PARAM_APP_ID)) {
					modifiedParams.put(RequestProcessor.PARAM_APP_ID, PPCore.getInstance().getConfig().appId);
				}
			}

			Uri reqUri;

			// File downloads use their raw URL as given, so host selection, path-variable filling
			// and query building are skipped for them.
			if (req instanceof UrlFileGetRequest) {
				reqUri = Uri.parse(req.getRawUrl());
			} else {
				reqUri = generateApiUri(hostInfo, req, modifiedParams);
			}

			if (reqUri == null) {
				PPLog.e("pplus_network", "fail to generate uri! req:" + req);
				throw new PPException("fail to generate request uri!");
			}

			Map<String, Object> headerParams = Util.newMap();

			// User-Agent goes out as a request header, not a parameter, so it is taken out of the
			// parameter map.
			if (modifiedParams != null && modifiedParams.containsKey(PARAM_USER_AGENT)) {
				String ua = (String) modifiedParams.get(PARAM_USER_AGENT);
				modifiedParams.remove(PARAM_USER_AGENT);
				headerParams.put(PARAM_USER_AGENT, ua);
			}

			// Auth인증 header
			if (req.getAuthType() == ApiAuthType.TOKEN_AUTH) {
				// Token-auth requests carry PPCore's current access token under the access_token
				// header.
				headerParams.put(RequestProcessor.PARAM_ACCESS_TOKEN, PPCore.getInstance().getAccessToken());
			} else if (req.getAuthType() == ApiAuthType.APP_AUTH) {
				headerParams.put(RequestProcessor.PARAM_IMEI, PPCore.getInstance().getTelephonyDeviceId());

				// APP인증 건에 대해서는 config 정보를 header에 포함시킨다.
				Map<String, String> configMap = PPCore.getInstance().getConfig().toMap();
				// For app auth, every config entry except app_key is copied into the headers.
				for (Map.Entry<String, String> e : configMap.entrySet()) {
					if (!e.getKey().equals(RequestProcessor.PARAM_APP_KEY)) {
						headerParams.put(e.getKey(), e.getValue());
					}
				}
			}

			// CustomUrlRequest는 header에 cp-ud를 포함시킨다.
			if (req instanceof CustomUrlRequest) {
				// The header value comes from Util.getSaltSecureId with the PPCore context.
				headerParams.put(RequestProcessor.PARAM_SECURE_ID, Util.getSaltSecureId(PPCore.getInstance().getCtx()));
			}

			// For GET, generateApiUri has also put these parameters into the query string. For
			// other methods the Uri has none, so this map is what carries them.
			Response respBody = PPHttpClient.getClient().execute(reqUri, headerParams, modifiedParams, req.getRequestHandler());

			return req.handleResponse(respBody);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	/**
	 * Builds the scheme and authority, then the path (urlPrefix plus the raw URL with placeholders
	 * filled), then, for GET, the query. The DEV check compares this processor's hostInfo, not the
	 * apiHost argument. Example with DEV, a static request and raw URL "/img/{id}" with id=3: the
	 * authority is "dev.api-host.example:80" and the path is "/img/3". Non-DEV hosts use the
	 * request's scheme and leave out the port.
	 */
	public Uri generateApiUri(ApiHost apiHost, UrlRequest req, Map<String, ? super Object> paramMap) {
		Uri.Builder builderUri = new Uri.Builder();
		if (ApiHost.DEV == hostInfo) {
			builderUri.scheme("HTTP");
			builderUri.encodedAuthority(new StringBuilder()
					.append(req.isStaticRequest() ? apiHost.staticHost : apiHost.host)
					.append(":")
					.append(apiHost.port).toString());
		} else {
			builderUri.scheme(req.getScheme().name());
			builderUri.encodedAuthority(req.isStaticRequest() ? apiHost.staticHost : apiHost.host);
		}
		// Runs before the query loop so that path variables are first removed from paramMap and
		// are not repeated as query parameters.
		builderUri.encodedPath(apiHost.urlPrefix + RequestHelper.setPathVariables(req.getRawUrl(), paramMap, true));

		// Composite requests get their parameters from makeCompositeReqParam with paramMap, and no
		// query string is added to the Uri for them.
		if (req instanceof CompositeUrlRequest) {
			((CompositeUrlRequest) req).makeCompositeReqParam(paramMap);
		} else if (paramMap != null) {
			// GET 요청은 모든 파라미터를 query string으로 붙인다.
			if (req.getMethod() == HttpMethod.GET) {
				for (Map.Entry<String, ?> e : paramMap.entrySet()) {
					builderUri.appendQueryParameter(e.getKey(), (e.getValue() != null) ? e.getValue().toString() : "");
				}
			}
		}

		return builderUri.build();
	}
}
