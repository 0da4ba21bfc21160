package com.brareno.ui.activity;

import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MemberValidator;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.NonSpaceInputFilter;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

/** Edits one member attribute from the dashboard (ATTR_CODE 1123204: the nickname); RESULT_OK makes PPMainMe reload. */
public class PPMemberSettingInput extends PPTitleActivity {
	private EditText input;
	private TextView warn;

	@Override
	int getContentId() {
		return R.layout.pp_member_setting_input;
	}

	@Override
	void init() {
		if (!Utility.checkValidInstance(true)) {
			finish();
			return;
		}
		setTitle(getString(R.string.pp_nickname));
		input = (EditText) findViewById(R.id.pp_setting_input);
		input.setFilters(new InputFilter[] { new NonSpaceInputFilter(), new InputFilter.LengthFilter(MemberValidator.NICKNAME_LENGTH_MAX) });
		input.setText(getIntent().getStringExtra("ATTR_VALUE"));
		warn = (TextView) findViewById(R.id.pp_setting_input_warn);
		Button confirm = (Button) findViewById(R.id.pp_setting_btn_confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save(input.getText().toString());
			}
		});
	}

	private void save(final String nickname) {
		UIHelper.hideKeyboard(getApplicationContext(), input.getWindowToken());
		if (nickname.length() == 0) {
			showWarn(getString(R.string.pp_err_format_nickname));
			return;
		}
		PPCore.getInstance().setProfileNickname(new ApiCallbackAdapter<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				PPCore.getInstance().getLoginMember().setNickname(nickname);
				JSONManager.invokeOnProfileChange(nickname, null, false);
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onError(Throwable e) {
				String msg = e instanceof ApiFailException ? Utility.getLoginErrorString(getApplicationContext(), (ApiFailException) e) : null;
				showWarn(msg != null ? msg : getString(R.string.pp_err_update_member_setting));
			}
		}, nickname);
	}

	private void showWarn(String msg) {
		warn.setText(msg);
		warn.setVisibility(View.VISIBLE);
	}
}
