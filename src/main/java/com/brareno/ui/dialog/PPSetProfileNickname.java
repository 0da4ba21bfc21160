/*
 * Edits the profile nickname in a fixed-size, centered dialog. The OK button checks the minimum
 * length, sends the text with PPCore.setProfileNickname, then reads the saved nickname back with
 * getProfileNickname and reports it as JSON. An ApiFailException from the save keeps the dialog
 * open with a message so the user can try again; other failures, the close icon and the back key
 * finish the activity and report failure through JSONManager with the OPEN_PROFILE callback from
 * CallbackManager. btnClickedFlag blocks repeat OK taps until 300 ms after each attempt ends.
 */
package com.brareno.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MemberValidator;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.R;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.NonSpaceInputFilter;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.util.HashMap;

public class PPSetProfileNickname extends PPWhiteBaseDialog {

	EditText editNickname;
	boolean btnClickedFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!Utility.checkValidInstance(true)) {
			finish();
		} else {

			setTitle(getString(R.string.pp_profile_nickname));

			editNickname = (EditText) findViewById(R.id.edit_profile_nickname);
			// IME_FLAG_NO_EXTRACT_UI stops the keyboard from switching to a full-screen edit box,
			// for example in landscape.
			editNickname.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			editNickname.setInputType(InputType.TYPE_CLASS_TEXT);
			// Typing is capped at NICKNAME_LENGTH_MAX characters by LengthFilter and also passes
			// through NonSpaceInputFilter; the minimum length is checked only when OK is pressed.
			editNickname.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MemberValidator.NICKNAME_LENGTH_MAX), new NonSpaceInputFilter() });

			ViewGroup diagLayout = (ViewGroup) findViewById(R.id.pp_base_layout);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) diagLayout.getLayoutParams();
			lp.width = getResources().getDimensionPixelSize(R.dimen.pp_white_base_nickname_dialog_width);
			lp.height = getResources().getDimensionPixelSize(R.dimen.pp_white_base_nickname_dialog_height);
			lp.gravity = Gravity.CENTER;
			diagLayout.setLayoutParams(lp);

			titleView.setCloseImageClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden while editNickname's window token is still valid,
					// before finish closes the activity.
					imm.hideSoftInputFromWindow(editNickname.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);

					finish();
					JSONManager.invokeOnProfileFail("nickname", true, null, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
					JSONManager.invokeOnViewClose(5);
				}
			});
			
			Button btnOk = (Button) findViewById(R.id.btn_ok);
			btnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 중복 클릭 막기 위해서
					if(!btnClickedFlag) {
					btnClickedFlag = true;
					
					final String newNickname = editNickname.getText().toString();
					// Length is counted in UTF-16 chars by String.length(); text shorter than
					// NICKNAME_LENGTH_MIN gets an alert, no request is sent, and the flag is
					// released.
					if (newNickname.length() < MemberValidator.NICKNAME_LENGTH_MIN) {
						UIHelper.showAlertDialog(PPSetProfileNickname.this, getString(R.string.pp_pmang_error_msg_illegal_nickname_min));
						btnRelease();
					} else {

						PPCore.getInstance().setProfileNickname(new ApiCallbackAdapter<Boolean>() {

							@Override
							public void onSuccess(Boolean result) {
								// The flag stays set through both requests; btnRelease runs only
								// when this read-back finishes.
								PPCore.getInstance().getProfileNickname(new ApiCallbackAdapter<HashMap<String, String>>() {
									
									@Override
									public void onError(Throwable e) {											
										btnRelease();
										finish();
										JSONManager.invokeOnProfileFail("nickname", false, e, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
										JSONManager.invokeOnViewClose(5);
									}

									@Override
									public void onSuccess(HashMap<String, String> result) {	
										btnRelease();
										finish();
										// The read-back map is serialized with Gson, so the
										// reported JSON holds whatever keys getProfileNickname
										// returned, while invokeOnProfileChange gets the typed
										// newNickname.
										String strTemp = Util.getGson().toJson(result);
										JSONManager.invokeOnProfile("nickname", strTemp, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
										JSONManager.invokeOnProfileChange(newNickname, null, false);
										JSONManager.invokeOnViewClose(5);
									}
								});
							}

							@Override
							public void onError(Throwable e) {
								btnRelease();
								// An ApiFailException keeps the dialog open: the message mapped by
								// getLoginErrorString is shown, or showErrorDiaglog runs when
								// there is none, and nothing is reported to the callback yet.
								if (e instanceof ApiFailException) {
									ApiFailException ae = (ApiFailException) e;
									String errorMsg = Utility.getLoginErrorString(getApplicationContext(), ae);
									if (errorMsg != null) {
										UIHelper.showAlertDialog(PPSetProfileNickname.this, errorMsg);
									} else {
										showErrorDiaglog(e);
									}
								} else {
									// Any other exception ends the dialog and is reported as a
									// failure.
									finish();
									JSONManager.invokeOnProfileFail("nickname", false, e, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
									JSONManager.invokeOnViewClose(5);
								}
							}
						}, newNickname);
					}
				  }
				}
			});
		}
	}

	@Override
	protected void init() {

	}

	@Override
	protected int getContentId() {
		return R.layout.pp_white_diag_set_profile_nickname;
	}
	
	@Override
	public void onBackPressed() {
		finish();
		JSONManager.invokeOnProfileFail("nickname", true, null, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
		JSONManager.invokeOnViewClose(5);
	}

	private void btnRelease() {
		editNickname.postDelayed(new Runnable() {// re-enable clicks after a short delay
			@Override
			public void run() {
				btnClickedFlag = false;
			}
		}, 300);
	}
}
