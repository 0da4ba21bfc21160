package com.brareno.ui.activity;

import android.os.CountDownTimer;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * Confirms the member's phone number from the dashboard (request code 0x7c): a code goes by SMS to the number,
 * the member types it back within three minutes, then this device's phone contact is registered and the
 * address book exported again; RESULT_OK makes PPMainMe reload.
 */
public class PPMemberSettingPhoneAuth extends PPTitleActivity {
	private static final long AUTH_TIME_MS = 180000;
	private String code;
	private CountDownTimer timer;

	@Override
	int getContentId() {
		return R.layout.pp_member_setting_phone_auth;
	}

	@Override
	void init() {
		if (!Utility.checkValidInstance(true)) {
			finish();
			return;
		}
		setTitle(getString(R.string.pp_setting_phone_auth_title));
		final EditText phone = (EditText) findViewById(R.id.pp_phone_number);
		phone.setText(PPCore.getInstance().getPhoneNumber());
		findViewById(R.id.pp_btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCode(phone.getText().toString().trim());
			}
		});
	}

	private void sendCode(final String number) {
		if (number.length() == 0) {
			return;
		}
		code = String.format(Locale.US, "%04d", new SecureRandom().nextInt(10000));
		try {
			SmsManager.getDefault().sendTextMessage(number, null, getString(R.string.pp_setting_phone_auth_confirm_sms, code), null, null);
		} catch (Exception e) {
			UIHelper.showConfirmDiag(this, getString(R.string.pp_err_message_fail));
			return;
		}
		ViewGroup content = (ViewGroup) findViewById(R.id.pp_title_screen_content);
		content.removeAllViews();
		LayoutInflater.from(getApplicationContext()).inflate(R.layout.pp_member_setting_phone_auth_confirm, content);
		setTitle(getString(R.string.pp_setting_phone_auth_confirm_title));
		final TextView count = (TextView) findViewById(R.id.pp_auth_count);
		if (timer != null) {
			timer.cancel();
		}
		timer = new CountDownTimer(AUTH_TIME_MS, 1000) {
			@Override
			public void onTick(long left) {
				count.setText(String.format(Locale.US, "%d:%02d", left / 60000, left / 1000 % 60));
			}

			@Override
			public void onFinish() {
				code = null;
				count.setText(R.string.pp_setting_phone_auth_confirm_sms_retry);
			}
		}.start();
		final EditText typed = (EditText) findViewById(R.id.pp_auth_number);
		findViewById(R.id.pp_btn_retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCode(number);
			}
		});
		findViewById(R.id.pp_btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (code == null || !code.equals(typed.getText().toString().trim())) {
					UIHelper.showConfirmDiag(PPMemberSettingPhoneAuth.this, getString(R.string.pp_setting_phone_auth_confirm_error_nomatch));
				} else {
					register();
				}
			}
		});
	}

	private void register() {
		showLoadingSplash();
		PPCore.getInstance().setRegisterPhoneContact(new ApiCallbackAdapter<String>() {
			@Override
			public void onSuccess(String result) {
				stopLoadingSplash();
				PPImpl.getInstanceIfValid().exportContacts(null);
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}
		}, PPCore.getInstance().getUdid(), true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}
}
