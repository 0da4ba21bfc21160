package com.brareno.core.exception;

import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.model.ErrorCode;

import java.util.HashMap;
import java.util.Map;

/**
 * The Exception thrown by PMANG+ Api Server.
 */
public class ApiFailException extends RuntimeException {
	/**
	 * Shared by this class and its subclasses for serialization.
	 */
	private static final long serialVersionUID = 816931930055703771L;
	/** Unknown code string. */
	public String API_ERR_UNKNOWN_CODE = "999";
	/** Unknown msg string. */
	public String API_ERR_UNKNOWN_MSG = "API_ERR_UNKNOWN";
	
	/** PMANG+ api result code. */
	public String resultCode;
	/** PMANG+ api result message. */
	public String resultMsg;
	/** Detail data for result message. */
	final public Map<String, Object> errorParams;
	
	/** host information of actual error. for debug.*/
	public String errorHost;
	
	/** request timestamp. for debug. */
	public String errorTimestamp;
	
	/** more error information. for debug. */
	public String errorMessage;
	
	/** more error information. for debug.*/
	public String errorMessageDetail;
	
	/** response body. for debug. */
	public String respBody;
	
	/**
	 * A null response produces the unknown error code and an empty, non-null errorParams. The
	 * debug fields then stay null.
	 */
	public ApiFailException(JsonResult<?> responseJson) {
		if(responseJson != null){
			resultCode = responseJson.getResultCode();
			resultMsg = responseJson.getResultMsg();
			errorParams = responseJson.getErrorParams();
			errorHost = responseJson.getErrorHost();
			errorTimestamp = responseJson.getErrorTimestamp();
			errorMessage = responseJson.getErrorMessage();
			errorMessageDetail = responseJson.getErrorMessageDetail();
			respBody = responseJson.getRespBody();
		}else{
			resultCode = ErrorCode.API_ERR_UNKNOWN.code;
			resultMsg = ErrorCode.API_ERR_UNKNOWN.name();
			errorParams = new HashMap<String, Object>();
		}
	}
	
	/**
	 * errorParams is null on this path, so getErrorParams() callers must handle null.
	 */
	public ApiFailException(ErrorCode errorCode) {
		resultCode = errorCode.code;
		resultMsg = errorCode.name();
		errorParams = null;
		respBody = null;
	}
	
	/**
	 * All four values are stored as given. errorParams and respBody may be null.
	 */
	public ApiFailException(String resultCode, String resultMsg, Map<String, Object> errorParams, String respBody) {
		this.resultCode = resultCode;
		this.resultMsg = resultMsg;
		this.errorParams = errorParams;
		this.respBody = respBody;
	}
	
	/**
	 * Prints "null" in place of absent errorParams, so building the message never throws.
	 */
	@Override
	public String getMessage() {
		String message = String.format("PP Api Failed.Code:%s\tMsg:%s\tErrorParams:%s", resultCode, resultMsg, errorParams == null ? "null" : errorParams.toString());
		return message;
	}

	/**
	 * Gets the error parameters.
	 * @return the error parameters
	 */
	public Map<String, Object> getErrorParams() {
		return errorParams;
	}

	/**
	 * Gets the error host. for debug.
	 * @return the error host
	 */
	public String getErrorHost() {
		return errorHost;
	}

	/**
	 * Gets the error timestamp for debug.
	 * @return the error timestamp
	 */
	public String getErrorTimestamp() {
		return errorTimestamp;
	}

	/**
	 * Gets the error message for debug.
	 * @return the error message
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Gets the error message detail for debug.
	 * @return the error message detail
	 */
	public String getErrorMessageDetail() {
		return errorMessageDetail;
	}
	
}
