/*
 * Static helpers for building requests and handling their results. processError turns a failed
 * JSON result into an exception. setPathVariables fills {name} placeholders in a URL path from a
 * parameter map. appendUrlParam builds a UTF-8 URL-encoded query string.
 */
package com.brareno.core.internal.request;

import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RequestHelper {
	/**
	 * Matches the shortest run of characters between braces, and group 1 is the name without the
	 * braces, so "/users/{id}/{tab}" yields "id" and then "tab".
	 */
	private static final Pattern PATH_VAR_PATTERN = Pattern.compile("\\{(.+?)\\}");

	private RequestHelper() {
	}

	/**
	 * Never returns normally. The access-token auth error code becomes TokenExpiredException, and
	 * any other result code becomes ApiFailException.
	 */
	public static void processError(JsonResult result) {
		if (result.getResultCode().equals(ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code)) {
			throw new TokenExpiredException(result);
		} else {
			throw new ApiFailException(result);
		}
	}

	/**
	 * Substitutes one placeholder per pass, then rebuilds the string and restarts the matcher on
	 * it. Example: "/u/{id}" with id=7 gives "/u/7". With removeAfterApply, the key just used is
	 * removed from the caller's map.
	 */
	public static String setPathVariables(String url, Map<String, ?> paramMap, boolean removeAfterApply) {

		StringBuffer sb = new StringBuffer(url);

		Matcher matcher = PATH_VAR_PATTERN.matcher(sb.toString());
		while (matcher.find()) {
			sb = new StringBuffer(); // clear contents of the StringBuffer
			String paramName = matcher.group(1);
			matcher.appendReplacement(sb, paramMap.get(paramName).toString()); // {key이름}을 변수값으로 변경
			matcher.appendTail(sb);
			// Resetting on the rebuilt text makes the next find start from its beginning; the
			// replaced placeholder is gone, so the loop moves on to the next one.
			matcher.reset(sb.toString());
			if (removeAfterApply)
				paramMap.remove(paramName); // 사용한 변수는 삭제
		}

		return sb.toString();
	}

	/** 파라미터 값을 URLEncode 처리하여 query string을 생성한다. */
	public static String appendUrlParam(Map<String, Object> paramMap) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : paramMap.entrySet()) {
			sb.append(e.getKey()).append("=")
					.append(e.getValue() == null ? "" : encodeUrlUtf8(e.getValue().toString()))
					.append("&");
		}
		// Drops the trailing '&'; an empty map gives "". Keys are not encoded, and a null value
		// gives "key=", so {a=1, b=null} gives "a=1&b=".
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * If the encoding is rejected, the failure is logged and the input is returned unencoded.
	 */
	public static String encodeUrlUtf8(String s) {
		try {
			s = URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			PPLog.e("UnsupportedEncodingException URLEncode value:" + s);
		}
		return s;
	}
}
