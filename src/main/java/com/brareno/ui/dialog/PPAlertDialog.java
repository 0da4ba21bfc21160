/*
 * An activity that shows a single confirmation dialog with an error message and closes when the
 * dialog is confirmed. The message comes from the launching intent in one of two ways. An integer
 * "diagId" extra is mapped to a string resource by getErrorDiagMsgId. Otherwise the text comes
 * from the "errorMsg" extra. If an optional JSON string was passed under
 * BUNDLE_LOGIN_ERROR_JSONSTRING, finish() forwards it to JSONManager.invokeOnLoginFail, so the
 * login-failure callback fires only once the user has closed the alert.
 */
package com.brareno.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;

public class PPAlertDialog extends Activity {

	/**
	 * Intent extra key for the JSON string that finish() hands to JSONManager.invokeOnLoginFail.
	 */
	public static final String BUNDLE_LOGIN_ERROR_JSONSTRING = "BUNDLE_LOGIN_ERROR_JSONSTRING";

	public static final int DIAG_DEFAULT_ERROR = 900;
	public static final int DIAG_PROCESS_ERROR = 912;
	public static final int DIAG_NETWORK_ERROR = 911;
	public static final int DIAG_TOKEN_EXPIRED_ERROR = 921;
	public static final int DIAG_PASSWD_ERROR = 922; // 액션에 따라 이메일 주소는 제출 되지 않았던가 아니면 비밀번호 항목이
														// 비어 있었던가
	public static final int DIAG_EMAIL_ERROR = 923; // 액션 따라 비밀번호 항목은 제출되지 않았던가 아니면
													// 이메일항목이 비어있었던가
	public static final int DIAG_BOTH_ERROR = 924; // 이메일 주소와 비밀번호 항목이다 제출되지 않았을 지우
	public static final int DIAG_LOGIN_ERROR = 931;
	public static final int DIAG_CAPTCHAR_ERROR = 932; // 캡챠 일치하지 않는 경우
	public static final int DIAG_PASSWD_CONFIRM_ERROR = 933; // 새로입력한 비밀번호가 틀린경우.
	public static final int DIAG_PMANG_EULA_NOT_CHECK = 941; // pmang eula 안한경우

	private AlertDialog dialog;
	/**
	 * getStringExtra can replace this empty default with null when the extra is absent, which is
	 * why finish() checks for null before checking length.
	 */
	private String loginErrorJsonstring = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PPLog.d("pplus_alert", "alert onCreate");

		String errorMessage;
		if (getIntent() != null) {
			// A diagId of 0, the default when the extra is missing, selects the free-text
			// "errorMsg" extra instead of a resource message.
			int diagId = getIntent().getIntExtra("diagId", 0);
			if (diagId != 0) {
				errorMessage = getString(this.getErrorDiagMsgId(diagId));
			} else {
				errorMessage = getIntent().getStringExtra("errorMsg");
			}
			loginErrorJsonstring = getIntent().getStringExtra(BUNDLE_LOGIN_ERROR_JSONSTRING);
		} else {
			errorMessage = getString(R.string.pp_pmang_error_msg_unknown_login_error);
		}
		dialog = UIHelper.makeConfirmDiag(this, errorMessage, false,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dlgInterface, int which) {
						dlgInterface.dismiss();
						finish();
					}
				}, R.string.pp_confirm);

		// Without this, touching outside would dismiss only the dialog and leave this dialog-less
		// activity open.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	@Override
	public void onBackPressed() {
		// The default back handling finishes the activity, so the overridden finish() and its
		// login-fail callback also run on this path.
		super.onBackPressed();
		dialog.dismiss();
	}

	/**
	 * Maps a dialog code to a message resource; any code not listed falls to the generic failure
	 * text, e.g. DIAG_DEFAULT_ERROR (900) yields pp_err_message_fail, the same as
	 * DIAG_PROCESS_ERROR.
	 */
	private int getErrorDiagMsgId(int diagId) {
		int result;
		switch (diagId) {
		case DIAG_NETWORK_ERROR:
			result = R.string.pp_error_network_diag;
			break;
		case DIAG_PROCESS_ERROR:
			result = R.string.pp_err_message_fail;
			break;
		case DIAG_TOKEN_EXPIRED_ERROR:
			result = R.string.pp_err_token_expired;
			break;
		case DIAG_PASSWD_ERROR:
			result = R.string.pp_login_blank_password;
			break;
		case DIAG_EMAIL_ERROR:
			result = R.string.pp_login_blank_email;
			break;
		case DIAG_BOTH_ERROR:
			result = R.string.pp_login_blank;
			break;
		case DIAG_LOGIN_ERROR:
			result = R.string.pp_login_fail;
			break;
		case DIAG_CAPTCHAR_ERROR:
			result = R.string.pp_captchar_error;
			break;
		case DIAG_PASSWD_CONFIRM_ERROR:
			result = R.string.pp_error_reset_password_confirm;
			break;
		case DIAG_PMANG_EULA_NOT_CHECK:
			result = R.string.pp_pmang_eula_not_check_msg;
			break;
		default:
			result = R.string.pp_err_message_fail;
			break;
		}
		return result;
	}

	@Override
	public void finish() {

		super.finish();

		// Only a non-empty JSON string triggers the callback, so alerts launched without the extra
		// close silently.
		if (loginErrorJsonstring != null && loginErrorJsonstring.length() > 0) {
			JSONManager.invokeOnLoginFail(loginErrorJsonstring);
		}
	}

}
