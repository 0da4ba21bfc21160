/*
 * Runs one Google Play in-app purchase behind a centered spinner and reports the outcome through
 * JSONManager. The steps run in a fixed order: onCreate checks the pay-limit flag, and
 * initExtraAndGoogleIAP reads the extras, sets up IabHelper and queries inventory. It then asks
 * PPCore for a developer payload and launches the consumable or subscription flow, whose result
 * comes back through onActivityResult. verifyPurchaseToServer then registers the signed order.
 * storeInAppId, mProductType, userPayload and mHelper are shared by the nested callbacks, and
 * every exit goes through finish(), which clears the flag.
 */
package com.brareno.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.LogLevel;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.purchase.GoogleIAPRequest;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.billing.googleplay.IabHelper;
import com.brareno.ui.billing.googleplay.IabResult;
import com.brareno.ui.billing.googleplay.Inventory;
import com.brareno.ui.billing.googleplay.Purchase;
import com.brareno.ui.internal.GoogleplayUtil;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;

import java.util.List;

public class PPPurchaseGoogleplayInputActivity extends PPBaseActivity {
	private final String TAG = "pplus_gg_payment";

	/**
	 * REQ_PURCHASE is the request code given to the purchase flows, and onActivityResult forwards
	 * it to the helper; REQ_INCOMPLETE marks the retry popup, whose result only finishes this
	 * activity.
	 */
	private final int REQ_PURCHASE = 100;
	private final int REQ_INCOMPLETE = 101;

	// product type
	private final String PRODUCT_SUBS = "SUBSCRIPTION";
	/**
	 * Only an exact match with PRODUCT_CUNS takes the consumable flow; any other non-empty type
	 * takes the subscription flow.
	 */
	private final String PRODUCT_CUNS = "CONSUMABLE";

	// cache key of the pay limit flag
	private final static String KEY_IS_PAY_LIMIT = "pp_is_pay_limit";

	// IAB instance
	private IabHelper mHelper;

	// Product ID
	private String storeInAppId;
	private String mProductType;

	// progress bar
	private ProgressBar mProgressBar;

	// user's payload
	private String userPayload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PPLog.d(TAG, "onCreate");
		if (!Utility.checkValidInstance(true)) {
			finish();
			return;
		}

		// The caller must set this flag to true before starting the activity; otherwise it exits
		// at once, and finish() writes false again.
		if (!PPDataCacheManager.getBoolean(KEY_IS_PAY_LIMIT, false)) {
			finish();
			return;
		}
		// The spinner is built first, so it is the only thing shown while the asynchronous billing
		// steps run.
		setWidget();
		initExtraAndGoogleIAP();
	}

	private void setWidget() {
		// main
		FrameLayout llayout = new FrameLayout(this);

		// progress
		mProgressBar = new ProgressBar(this);

		// add views
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		llayout.addView(mProgressBar, params);

		// set view
		setContentView(llayout);
	}

	private void initExtraAndGoogleIAP() {
		Bundle args = getIntent().getExtras();
		// impl supplies the transaction ID, so without it or the extras there is nothing to
		// purchase with.
		PPImpl impl = (PPImpl) PPImpl.getInstanceIfValid();
		if (args == null || impl == null) {
			finish();
			return;
		}

		storeInAppId = args.getString("INAPP_ID");
		mProductType = args.getString("PRODUCT_TYPE");
		userPayload = args.getString("USER_PAYLOAD");

		// A missing or empty PRODUCT_TYPE extra falls back to the consumable flow.
		if (mProductType == null || TextUtils.isEmpty(mProductType)) {
			mProductType = PRODUCT_CUNS;
		}

		// tid is captured by every later callback: it goes to the payload request and, if
		// registration times out, to the retry popup.
		final String tid = impl.generateTransactionID();

		if (storeInAppId == null || storeInAppId.length() == 0) {
			PPLog.d(TAG, "[initExtraAndGoogleIAP] storeInAppId is invalid");
			finish();
			return;
		}

		PPLog.d(TAG, "[initExtraAndGoogleIAP] storeInAppId:" + storeInAppId);

		// onActivityResult relies on mHelper being set here, before any purchase flow can return a
		// result.
		mHelper = new IabHelper(this);
		mHelper.enableDebugLogging(PPCore.isLoggable(LogLevel.DEBUG));

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				PPLog.d(TAG, "startSetup onIabSetupFinished : " + result);

				if (result.isSuccess()) {
					mHelper.queryInventoryAsync(false, new IabHelper.QueryInventoryFinishedListener() {
						@Override
						public void onQueryInventoryFinished(IabResult result, Inventory inv) {
							// fail.
							if (result.isSuccess() == false) {
								PPLog.e(TAG, "queryInventoryAsync error : " + result);
								callDelegateAndFinish(createMarketException(result.getResponse()), true);
							} else {

								// An existing purchase for this ID means an earlier purchase is
								// still pending, so no new flow is launched.
								Purchase purchase = inv.getPurchase(storeInAppId);

								if (purchase != null) {
									PPLog.d(TAG, "google purchase info: storeInAppId:" + storeInAppId + ", purchase:" + purchase);

									// purchase succeeded but not sent item to server
									if (purchase.getItemType().equals("inapp")) {
										callDelegateAndFinish(new MarketFailException(ErrorCode.API_ERR_PAY_NEED_VERIFY), true);

										// subscription
									} else {
										callDelegateAndFinish(new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLEITEM_ALREADY_OWNED), true);
									}

									// need purchase
								} else {
									// get a playload first.
									PPCore.getInstance().getGoogleIAPRequestInfoV3(storeInAppId, tid, userPayload, new ApiCallbackAdapter<GoogleIAPRequest>() {

										@Override
										public void onError(Throwable e) {
											super.onError(e);
											PPLog.e(TAG, "pp payload error : " + e.toString());
											// A payload failure reports purchase time 0 and
											// finishes without a dialog.
											JSONManager.invokeOnPurchaseFail(storeInAppId, 0, e);
											finish();
										}

										@Override
										public void onSuccess(final GoogleIAPRequest result) {
											super.onSuccess(result);
											String payload = result.getDeveloperPayload();
											PPLog.d(TAG, "payload : " + payload);

											// Both branches share the same handling: failure maps
											// the response code to a dialog, and success sends the
											// purchase to the server with the same tid.
											if (mProductType.equals(PRODUCT_CUNS))
												mHelper.launchPurchaseFlow(PPPurchaseGoogleplayInputActivity.this, storeInAppId, REQ_PURCHASE, new IabHelper.OnIabPurchaseFinishedListener() {
													@Override
													public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
														if (!result.isSuccess()) {
															PPLog.e(TAG, "launchPurchaseFlow error : " + result);
															callDelegateAndFinish(createMarketException(result.getResponse()), true);
														} else {
															PPLog.d(TAG, "launchPurchaseFlow success.");
															verifyPurchaseToServer(purchase, tid);
														}
													}
												}, payload);
											else
												mHelper.launchSubscriptionPurchaseFlow(PPPurchaseGoogleplayInputActivity.this, storeInAppId, REQ_PURCHASE, new IabHelper.OnIabPurchaseFinishedListener() {
													@Override
													public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
														if (!result.isSuccess()) {
															PPLog.e(TAG, "launchSubscriptionPurchaseFlow error : " + result);
															callDelegateAndFinish(createMarketException(result.getResponse()), true);
														} else {
															PPLog.d(TAG, "launchSubscriptionPurchaseFlow success.");
															verifyPurchaseToServer(purchase, tid);
														}
													}
												}, payload);
										}
									});
								}
							}
						}
					});
				} else {
					PPLog.e(TAG, "startSetup error : " + result);
					callDelegateAndFinish(createMarketException(result.getResponse()), true);
				}
			}
		});
	}

	/**
	 * Maps an IAB response code to a MarketFailException. Play's user-cancel code and the helper's
	 * own cancel code both give USER_CANCEL, and any unmatched code gives GOOGLE_UNKNOWN. For
	 * example, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE becomes
	 * API_ERR_PAY_GOOGLE_NOT_SUPPORTED, which callDelegateAndFinish shows with the unsupported
	 * message.
	 */
	private MarketFailException createMarketException(int result) {
		MarketFailException e;
		switch (result) {
		case IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED:
		case IabHelper.IABHELPER_USER_CANCELLED:
			e = new MarketFailException(ErrorCode.API_ERR_PAY_USER_CANCEL);
			break;
		case IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
			e = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED);
			break;
		case IabHelper.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
			e = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE);
			break;
		case IabHelper.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR:
			e = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_DEVELOPER);
			break;
		case IabHelper.BILLING_RESPONSE_RESULT_ERROR:
			e = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ERROR);
			break;
		case IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
			e = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLEITEM_ALREADY_OWNED);
			break;
		case IabHelper.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
			e = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ITEM_NOT_OWNED);
			break;
		default:
			e = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_UNKNOWN);
			break;
		}

		return e;
	}

	/**
	 * With showDiag true, a user cancel is reported silently, and any other code shows a modal
	 * dialog whose button reports the failure and finishes. With showDiag false, the failure is
	 * reported and the activity finishes at once.
	 */
	private void callDelegateAndFinish(final MarketFailException mfe, boolean showDiag) {

		if (showDiag) {
			if (mfe.resultCode.equals(ErrorCode.API_ERR_PAY_USER_CANCEL.code)) {
				JSONManager.invokeOnPurchaseFail(storeInAppId, 0, mfe);
				finish();
			} else {
				String errorString;

				if (mfe.resultCode.equals(ErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED.code)) {
					// The unsupported and generic messages embed the result code; the need-verify
					// and already-owned messages do not.
					errorString = getString(R.string.pp_googleplay_iab_unsupported, mfe.resultCode);
				} else if (mfe.resultCode.equals(ErrorCode.API_ERR_PAY_NEED_VERIFY.code)) {
					errorString = getString(R.string.pp_googleplay_iab_not_effectuate);
				} else if (mfe.resultCode.equals(ErrorCode.API_ERR_PAY_GOOGLEITEM_ALREADY_OWNED.code)) {
					errorString = getString(R.string.pp_googleplay_iab_already_owned_subs_item);
				} else {
					errorString = getString(R.string.pp_googleplay_iab_errcode, mfe.resultCode);

				}

				showDiag(errorString, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						JSONManager.invokeOnPurchaseFail(storeInAppId, 0, mfe);
						finish();
					}
				});
			}
		} else {
			JSONManager.invokeOnPurchaseFail(storeInAppId, 0, mfe);
			finish();
		}

	}

	private void showDiag(String message, DialogInterface.OnClickListener listener) {
		// setCancelable(false) leaves the button as the only way out, so the failure callback and
		// finish() always run once the dialog is shown.
		new AlertDialog.Builder(this).setMessage(message).setTitle(R.string.pp_alert).setCancelable(false)
				.setPositiveButton(R.string.pp_confirm, listener).show();
	}

	private void verifyPurchaseToServer(final Purchase purchase, final String tid) {
		// An empty string from the conversion is treated as failure, and the purchase time is
		// still passed along with the failure.
		String orders = Utility.convertToGoogleOrder(purchase.getOriginalJson(), purchase.getSignature());

		if (orders.length() == 0) {
			PPLog.e(TAG, "convertToGoogleOrder error.");
			JSONManager.invokeOnPurchaseFail(storeInAppId, purchase.getPurchaseTime(), new MarketFailException(ErrorCode.API_ERR_UNKNOWN));
			finish();
			return;
		}

		// send to server
		PPCore.getInstance().registerProductOfGooglePlayMarketV3(orders, new ApiCallbackAdapter<List<GoogleIAPResult>>() {
			@Override
			public void onError(Throwable e) {
				super.onError(e);

				// go to incomplete
				if (e instanceof TimeoutException || e instanceof RequestFailException) {
					Intent pop = new Intent(PPPurchaseGoogleplayInputActivity.this, PPPurchasePopActivity.class);
					pop.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					pop.putExtra("purchase_data", purchase.getOriginalJson());
					pop.putExtra("signature", purchase.getSignature());
					pop.putExtra("inapp_id", storeInAppId);
					pop.putExtra("time", purchase.getPurchaseTime());
					pop.putExtra("transaction_id", tid);
					pop.putExtra("user_payload", userPayload);
					startActivityForResult(pop, REQ_INCOMPLETE);
					return;

				}

				PPLog.d(TAG, "pp registerMarketV3 error : " + e.toString());
				JSONManager.invokeOnPurchaseFail(storeInAppId, purchase.getPurchaseTime(), e);
				finish();
			}

			@Override
			public void onSuccess(final List<GoogleIAPResult> result) {
				super.onSuccess(result);

				// sucess
				for (GoogleIAPResult purchaseFromServer : result) {
					if (purchaseFromServer.getIsEffected()) {
						PPLog.d(TAG, "pp registerMarketV3 result: already item effectuate! product_id:" + purchaseFromServer.getProductId());
					} else if (purchaseFromServer.getResult()) {
						GoogleplayUtil.purchaseTokenMap.put(purchaseFromServer.getPayId(), purchaseFromServer.getGooglePurchaseToken());
						JSONManager.invokeOnPurchase(purchaseFromServer.getProductId(), purchaseFromServer.getOrderId(), purchaseFromServer.getProductType(), purchaseFromServer.getPayId(),
								purchaseFromServer.getDeveloperPayload(), purchaseFromServer.getUserPayload(), purchaseFromServer.getPurchaseToken(), purchaseFromServer.getTime(), false);
					} else {
						PPLog.d(TAG, "pp registerMarketV3 result error");
						JSONManager.invokeOnPurchaseFail(storeInAppId, purchase.getPurchaseTime(), new MarketFailException(ErrorCode.API_ERR_PAY_VERIFY));
					}

				}
				finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PPLog.d(TAG, "onDestroy");
	}

	/**
	 * Back is ignored, so the flow can only end through one of the finish paths.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// mHelper is null when initExtraAndGoogleIAP exited before creating it, so no result can
		// be forwarded.
		if (mHelper == null) {
			PPLog.e(TAG, "onActivityResult : helper is null.");
			finish();
			return;
		}

		switch (requestCode) {
		case REQ_PURCHASE:
			// Pass on the activity result to the helper for handling
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled by the helper, so pass it on
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
			break;
		case REQ_INCOMPLETE:
			// The popup owns the retry and reporting of the unregistered purchase, so its result
			// only needs to close this activity.
			finish();
			break;
		}

	}

	@Override
	public void finish() {
		// The flag is cleared on every exit, so each new purchase needs the caller to set it to
		// true again.
		PPDataCacheManager.putBoolean(KEY_IS_PAY_LIMIT, false);
		super.finish();
	}

}
