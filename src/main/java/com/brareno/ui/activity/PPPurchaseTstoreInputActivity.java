/*
 * Runs a T store in-app payment through IapPlugin and turns its outcome into a purchase callback.
 * onCreate checks the SDK instance and requires the cached pay-limit flag to be true. It then
 * creates a transaction id, reads the application id and item from the config and intent, and
 * sends a single payment request. The request uses release mode on the real server and development
 * mode otherwise. The plugin callbacks only record an error or a result code and call finish,
 * which does the reporting. RESULT_OK hands the tid to store verification, and RESULT_CANCELED
 * reports a failure. The pay-limit flag and the static popup guard are reset on each finish that
 * gets past the instance check.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;
import com.brareno.ui.PPImpl;
import com.brareno.ui.billing.tstore.PaymentResponse;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.skplanet.dodo.helper.PaymentParams;

import java.util.TreeMap;

public class PPPurchaseTstoreInputActivity extends PPBaseActivity {

	private static final String KEY_IS_PAY_LIMIT = "pp_is_pay_limit";

	/**
	 * Static so it survives a recreated activity, for example after rotation, and stops a second
	 * payment request. It is reset at the end of finish.
	 */
	private static boolean purchasePopuped = false;

	private String applicationId;

	/**
	 * Failure passed to invokeOnPurchaseFail when finish runs with RESULT_CANCELED.
	 */
	MarketFailException error;
	String storeInAppId;

	String userPayload;

	private IapPlugin iapPlugin;

	Gson gson = new Gson();

	String tid;

	/**
	 * Starts as cancelled, and only a "0000" payment response moves it to RESULT_OK.
	 */
	int currentResultCode = Activity.RESULT_CANCELED;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Utility.checkValidInstance(true)) {
			error = new MarketFailException(ErrorCode.API_ERR_PAY_TSTORE_ERROR, Util.newMap("description", "invalid state"));
			finish();
			return;
		}

		// finish always stores false again, so each payment needs the flag set to true beforehand.
		if (!PPDataCacheManager.getBoolean(KEY_IS_PAY_LIMIT, false)) {
			error = new MarketFailException(ErrorCode.API_ERR_PAY_TSTORE_ERROR, Util.newMap("description", "please check pay-limit first."));
			PPLog.e("pplus_iap", "please check pay-limit first. (Tstore)");
			finish();
			return;
		}

		tid = ((PPImpl) PPImpl.getInstanceIfValid()).generateTransactionID();

		if (!purchaseInitialize()) {
			error = new MarketFailException(ErrorCode.API_ERR_PAY_TSTORE_ERROR, Util.newMap("description", "tstore application id is not set"));
			finish();
			return;
		}

		UIHelper.doRotateScreenIncludingSensorLandscape(this);

		PPConfig.ApiServer apiServer = PPCore.getInstance().getConfig().targetServer;
		String mode = apiServer == PPConfig.ApiServer.REAL ? "release" : "development";

		iapPlugin = IapPlugin.getPlugin(this, mode);

		if (!purchasePopuped) {
			purchasePopuped = true;

			// The bp info is a JSON object whose app_id and member_id are both string values of
			// the long ids.
			PaymentParams params =
					new PaymentParams.Builder(applicationId, storeInAppId).addTid(tid)
							.addBpInfo(gson.toJson(Util.newStringMap("app_id", Long.toString(PPCore.getInstance().getConfig().appId), "member_id", Long.toString(PPCore.getInstance().getMemerId()))))
							.build();
			String requestId = iapPlugin.sendPaymentRequest(new IapPlugin.RequestCallback() {
				@Override
				public void onError(String requestId, String errcode, String errmsg) {
					error = new MarketFailException(ErrorCode.API_ERR_PAY_TSTORE_ERROR, Util.newMap("description", "sendPaymentRequest() called onError()", "errcode", errcode, "errmsg", errmsg));
					finish();
				}

				@Override
				public void onResponse(IapResponse resp) {
					String respStr = resp.getContentToString();
					PPLog.i("sendPaymentRequest() returned: " + respStr);
					
					PaymentResponse paymentResponse = gson.fromJson(respStr, PaymentResponse.class);
					// On "0000" the fields are gathered in a sorted TreeMap, turned into a
					// transaction and saved under tid, so verification in finish can find it by
					// tid. "9100" is treated as a user cancel, and any other code keeps the
					// store's code and message.
					if (paymentResponse.result.code.equals("0000")) {
						if (!Utility.checkValidInstance(true)) {
							error =
									new MarketFailException(ErrorCode.API_ERR_PAY_USER_CANCEL, Util
											.newMap("description", "invalid ppsdk instance"));
							finish();
							return;
						}

						TreeMap<String, String> params = new TreeMap<String, String>();
						params.put("application_id", applicationId);
						params.put("inapp_id", storeInAppId);
						params.put("tid", tid);
						params.put("user_payload", userPayload);
						params.put("txid", paymentResponse.result.txid);
						params.put("receipt", paymentResponse.result.receipt);
						// Stored as the current time in milliseconds, written as a decimal string.
						params.put("current_time", "" + System.currentTimeMillis());

						TreeMap<String, String> transaction = Utility.generateTransaction(params);
						Utility.saveTransaction(tid, transaction);

						currentResultCode = Activity.RESULT_OK;

					} else if (paymentResponse.result.code.equals("9100")) {
						error = new MarketFailException(ErrorCode.API_ERR_PAY_USER_CANCEL);

					} else {
						error =
								new MarketFailException(ErrorCode.API_ERR_PAY_TSTORE_ERROR, Util.newMap("description",
										"sendPaymentRequest() returned error", "errcode", paymentResponse.result.code,
										"errmsg", paymentResponse.result.message));
					}

					finish();
				}
			}, params);

			// A null or empty request id means the request was not sent and no callback will come,
			// so the activity closes here with an error.
			if (TextUtils.isEmpty(requestId)) {
				error = new MarketFailException(ErrorCode.API_ERR_PAY_TSTORE_ERROR, Util.newMap("description", "sendPaymentRequest() failed"));
				finish();
			}
		}
	}

	/**
	 * Returns false and shows a toast when the purchase init map has no
	 * "android_tstore_application_id". Only when the id is present are the INAPP_ID and
	 * USER_PAYLOAD extras read, and either may be null.
	 */
	protected boolean purchaseInitialize() {
		boolean result = true;
		PPImpl ppimpl = (PPImpl) PPImpl.getInstanceIfValid();
		applicationId = (String) ppimpl.getPurchaseInitMap().get("android_tstore_application_id");

		if (applicationId == null) {
			result = false;
			Toast.makeText(this, "tstore application id is not set", Toast.LENGTH_LONG).show();
		} else {
			Intent i = getIntent();
			storeInAppId = i.getStringExtra("INAPP_ID");
			userPayload = i.getStringExtra("USER_PAYLOAD");
		}
		return result;
	}

	@Override
	public void finish() {
		// With an invalid instance the activity closes without reporting, resetting the pay-limit
		// flag or clearing purchasePopuped.
		if (!Utility.checkValidInstance(true)) {
			super.finish();
			return;
		}

		if (currentResultCode == PPImpl.RESULT_OK_ALREADY_PURCHASED) {
			// An already-purchased result is reported as a success with only the in-app id, the
			// current time and a final true flag.
			JSONManager.invokeOnPurchase(storeInAppId, null, null, null, null, null, null, System.currentTimeMillis(),true);

		} else if (currentResultCode == Activity.RESULT_CANCELED) {
			if (error != null && error.getErrorParams() != null) {
				PPLog.e(error.resultMsg + "(" + error.resultCode + ") : " + gson.toJson(error.getErrorParams()));
			}
			JSONManager.invokeOnPurchaseFail(storeInAppId, System.currentTimeMillis(), error);

		} else if (currentResultCode == Activity.RESULT_OK) {
			// Success is not reported directly: verification loads the transaction saved under tid
			// in onResponse.
			Utility.verifyStoreAfterPurchase(tid);
		}

		PPDataCacheManager.putBoolean(KEY_IS_PAY_LIMIT, false);
		setResult(currentResultCode, null);
		super.finish();
		// The guard is cleared only after super.finish.
		purchasePopuped = false;
	}

}
