/*
 * Lets the user pick a male or female profile gender in a fixed-size, centered dialog, marks the
 * stored value once it loads, and sends the choice with PPCore.setProfileGender. Every way out
 * (close icon, back key, success or error) finishes the activity, reports through JSONManager with
 * the callback fetched by CallbackManager.getAndRemove under OPEN_PROFILE, and then calls
 * invokeOnViewClose. Both gender rows share btnClickedFlag, so one tap blocks the other row until
 * 300 ms after the request returns.
 */
package com.brareno.ui.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;

import java.util.HashMap;

public class PPSetProfileGender extends PPWhiteBaseDialog {
	/**
	 * Set by the first tap on either gender row and cleared only by btnRelease, so taps made while
	 * a request is running are ignored.
	 */
	boolean btnClickedFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When this check fails the activity finishes, and none of the views or listeners below
		// are set up.
		if (!Utility.checkValidInstance(true)) {
			finish();
		} else {
		
			setTitle(getString(R.string.pp_profile_gender));

			ViewGroup diagLayout = (ViewGroup) findViewById(R.id.pp_base_layout);
			// This is the same LayoutParams object that PPWhiteBaseDialog.onCreate already gave
			// margins, so only size and gravity change here.
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) diagLayout.getLayoutParams();
			lp.width = getResources().getDimensionPixelSize(R.dimen.pp_white_base_gender_dialog_width);
			lp.height = getResources().getDimensionPixelSize(R.dimen.pp_white_base_gender_dialog_height);
			lp.gravity = Gravity.CENTER;
			diagLayout.setLayoutParams(lp);

			titleView.setCloseImageClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
					// The user-close path passes true and no exception, while the request-error
					// path passes false together with the exception.
					JSONManager.invokeOnProfileFail("gender", true, null, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
					JSONManager.invokeOnViewClose(5);
				}
			});
			
			LinearLayout llMale = (LinearLayout) findViewById(R.id.profile_male);
			llMale.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!btnClickedFlag) {
						btnClickedFlag = true;
						setGenderCall("M");
					}
				}
			});

			LinearLayout llFemale = (LinearLayout) findViewById(R.id.profile_female);
			llFemale.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!btnClickedFlag) {
						btnClickedFlag = true;
						setGenderCall("F");
					}
				}
			});
		}
	}

	@Override
	protected void init() {
		// Mark the currently stored gender as selected
		PPCore.getInstance().getProfileGender(new ApiCallbackAdapter<HashMap<String, String>>() {
			
			@Override
			public void onSuccess(HashMap<String, String> result) {
				// A stored gender other than M or F, or none at all, leaves both rows unselected;
				// onError likewise changes nothing.
				String gender = result.get("gender");
				if (gender != null) {
					if (result.get("gender").equals("M")) {
						LinearLayout llMale = (LinearLayout) findViewById(R.id.profile_male);
						llMale.setSelected(true);
					} else if (result.get("gender").equals("F")) {
						LinearLayout llFemale = (LinearLayout) findViewById(R.id.profile_female);
						llFemale.setSelected(true);
					}
				}
			}

			@Override
			public void onError(Throwable e) {
			}
		});

	}
	
	@Override
	protected int getContentId() {
		return R.layout.pp_white_diag_set_profile_gender;
	}
	
	private void setGenderCall(final String gender) {
		PPCore.getInstance().setProfileGender(new ApiCallbackAdapter<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				btnRelease();
				finish();
				// gender can only be M or F, since only the two row listeners call this method, so
				// plain concatenation gives for example {"gender":"M"} with nothing to escape.
				JSONManager.invokeOnProfile("gender", "{\"gender\":\"" + gender + "\"}", CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
				JSONManager.invokeOnViewClose(5);
			}

			@Override
			public void onError(Throwable e) {
				btnRelease();
				finish();
				JSONManager.invokeOnProfileFail("gender", false, e, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
				JSONManager.invokeOnViewClose(5);
			}
		}, gender);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		JSONManager.invokeOnProfileFail("gender", true, null, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
		JSONManager.invokeOnViewClose(5);
	}
			
	private void btnRelease() {
		// The flag is cleared 300 ms after the request ends rather than at once, so a quick repeat
		// tap right after the result is still ignored.
		titleView.postDelayed(new Runnable() {// re-enable clicks after a short delay
					@Override
					public void run() {
						btnClickedFlag = false;
					}
				}, 300);
	}
}
