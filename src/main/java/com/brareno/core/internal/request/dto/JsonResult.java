package com.brareno.core.internal.request.dto;

import java.util.Map;

/**
 * The envelope of every API answer; result_code "000" means success.
 *
 * @param <T> the type of value
 */
public class JsonResult<T> {

	private String resultCode;
	private String resultMsg;
	private T value;
	private Map<String, Object> errorParams;
	private String errorHost;
	private String errorTimestamp;
	private String errorMessage;
	private String errorMessageDetail;

	/** the raw body, not a field of the answer */
	private transient String respBody;

	public String getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public T getValue() {
		return value;
	}

	public Map<String, Object> getErrorParams() {
		return errorParams;
	}

	public String getErrorHost() {
		return errorHost;
	}

	public String getErrorTimestamp() {
		return errorTimestamp;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getErrorMessageDetail() {
		return errorMessageDetail;
	}

	public String getRespBody() {
		return respBody;
	}

	public void setRespBody(String respBody) {
		this.respBody = respBody;
	}
}
