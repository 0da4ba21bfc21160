/*
 * Shows a blocking "please wait" dialog after a store purchase while the purchase is registered or
 * verified with the server, then reports the outcome through JSONManager and closes. onCreate
 * copies the purchase fields from the intent extras and starts doBackgroundDeliverying, which
 * picks a request by the configured payment gateway pg. Timeout and request-failure errors are
 * retried every 3 seconds on the core handler until another outcome arrives or the user quits from
 * the dialogs. isDelegateCalled is shared by the callbacks and the quit button, so paths that
 * check it stay silent once a result has been delivered. The static sPopActivity marks a visible
 * instance and is cleared in finish.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.core.model.purchase.VerifyResult;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;

import java.util.List;

public class PPPurchasePopActivity extends Activity {

	private PPConfig.PG pg;
	private Bundle extra;
	private boolean isDelegateCalled = false;
	private String signedData;
	private String signature;
	private String storeInAppId;
	private String storeTransactionId;
	private long storeTime;
	private String storeApplicationId;
	private String storeTxid;
	private String storeReceipt;

	public static PPPurchasePopActivity sPopActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Utility.checkValidInstance(true)) {
			finish();
			return;
		}

		pg = PPCore.getInstance().getConfig().optionalConfig.pg;
		extra = getIntent().getExtras();
		// Only an instance created while no other one is registered starts verification.
		// sPopActivity is still set below in either case, so a later instance replaces the
		// reference.
		if (extra != null && sPopActivity == null) {
			showDiag(); // diag생성을 먼저 해야함.
			signedData = extra.getString("purchase_data");
			signature = extra.getString("signature");
			storeInAppId = extra.getString("inapp_id");
			storeTransactionId = extra.getString("transaction_id");
			storeTime = extra.getLong("time");
			storeApplicationId = extra.getString("application_id");
			storeTxid = extra.getString("txid");
			storeReceipt = extra.getString("receipt");

			doBackgroundDeliverying();
		}
		sPopActivity = this;
	}

	private void doBackgroundDeliverying() {

		switch (pg) {
			case GOOGLEPLAY:

				PPLog.d("pplus", "call verifyGoogle..");

				// An empty order string means the signed data and signature could not be
				// converted, so the purchase is reported as failed with API_ERR_UNKNOWN before any
				// server call.
				final String orders = Utility.convertToGoogleOrder(signedData, signature);

				if (orders.isEmpty()) {
					PPLog.e("pplus", "convertToGoogleOrder error.");
					JSONManager.invokeOnPurchaseFail(storeInAppId, storeTime, new MarketFailException(ErrorCode.API_ERR_UNKNOWN));
					finish();
					break;
				}

				PPCore.getInstance().registerProductOfGooglePlayMarketV3(orders, new ApiCallbackAdapter<List<GoogleIAPResult>>() {

					@Override
					public void onError(Throwable throwable) {
						super.onError(throwable);

						if (isDelegateCalled)
							return;

						// Both exception types are treated as transient. postDeliverying re-runs
						// the whole request after 3000 ms, with no retry limit.
						if ((throwable instanceof TimeoutException) || (throwable instanceof RequestFailException)) {
							// retry after a delay
							postDeliverying();

						} else {
							// Any other error is final: it is reported once, the flag is set and
							// the activity closes.
							PPLog.d("pplus", "registerProductOfGooglePlayMarket onError : " + throwable.toString());
							JSONManager.invokeOnPurchaseFail(storeInAppId, storeTime, throwable);
							isDelegateCalled = true;
							finish();
						}
					}

					@Override
					public void onSuccess(List<GoogleIAPResult> result) {
						super.onSuccess(result);

						// Each server entry is reported on its own, so a list of two can give one
						// success and one failure. A failed entry uses the server's time rather
						// than the intent's. An empty list reports nothing but still finishes.
						for (GoogleIAPResult purchaseFromServer : result) {
							if (purchaseFromServer.getResult()) {
								JSONManager.invokeOnPurchase(purchaseFromServer.getProductId(), purchaseFromServer.getOrderId(), purchaseFromServer.getProductType(),
										purchaseFromServer.getPayId(), purchaseFromServer.getDeveloperPayload(), purchaseFromServer.getUserPayload(), purchaseFromServer.getPurchaseToken(),
										purchaseFromServer.getTime(),false);

							} else {
								PPLog.d("pplus", "pp registerMarketV3 result error");
								JSONManager.invokeOnPurchaseFail(storeInAppId, purchaseFromServer.getTime(), new MarketFailException(ErrorCode.API_ERR_PAY_VERIFY));
							}
						}

						isDelegateCalled = true;
						finish();
					}
				});

				break;
			case OLLEHMARKET:
			case TSTORE:
				PPLog.d("pplus", "call verifyStore");

				ApiCallback<VerifyResult> apiCallback = new ApiCallbackAdapter<VerifyResult>() {

					@Override
					public void onError(Throwable e) {
						PPLog.d("pplus", "call verifyStore.. onError: " + Thread.currentThread().getName());

						if (isDelegateCalled)
							return;

						if ((e instanceof RequestFailException) || (e instanceof TimeoutException)) {
							postDeliverying();
						} else {
							PPLog.d("pplus", "verifySstoreEx onError : " + e.toString());
							JSONManager.invokeOnPurchaseFail(storeInAppId, storeTime, e);
							isDelegateCalled = true;
							finish();
						}
					}

					@Override
					public void onSuccess(VerifyResult result) {
						PPLog.d("pplus", "call verifyStore.. onSuccess: " + Thread.currentThread().getName());
						if (isDelegateCalled)
							return;

						// A false result is reported as API_ERR_PAY_VERIFY.
						if (!result.isResult()) {
							PPLog.d("pplus", "verifyStore (but result is false");
							JSONManager.invokeOnPurchaseFail(storeInAppId, storeTime, new MarketFailException(ErrorCode.API_ERR_PAY_VERIFY));
							return;
						}

						PPLog.d("pplus", "verifyStoreEx onSuccess : " + storeInAppId);
						// Product id, transaction id and time come from the intent extras. Only
						// the payloads and purchase token come from the server result, and product
						// type and pay id are passed as null.
						JSONManager.invokeOnPurchase(storeInAppId, storeTransactionId, null, null, result.getDeveloperPayload(), result.getUserPayload(),
								result.getPurchaseToken(), storeTime,false);
						isDelegateCalled = true;
						finish();
					}
				};

				switch (pg) {
					case TSTORE:
						// The purchase time, a long in milliseconds, is sent as its decimal
						// string.
						PPCore.getInstance().verifyTStore(storeInAppId, storeTransactionId, "" + storeTime, storeApplicationId, storeTxid, storeReceipt, apiCallback);
						break;
					case OLLEHMARKET:
					default:
						throw new Error("not implemented PG: " + pg.toString());
				}

				break;

			default:
				break;
		}
	}

	/**
	 * The retry runs on PPCore's handler, so a callback thread is not blocked during the 3000 ms
	 * wait.
	 */
	private void postDeliverying() {
		PPCore.getInstance().getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				doBackgroundDeliverying();
			}
		}, 3000);
	}


	/**
	 * Both dialog references are kept so finish can dismiss whichever is still showing.
	 */
	private AlertDialog verifyDialog = null; // "잠시만 기다려주세요" 창
	private AlertDialog rQuitDialog = null; // "정말로 종료 하실래요?" 창

	// 기다려주세요 창
	private void showDiag() {
		// The dialog cannot be cancelled with back. Its close button only opens the quit
		// confirmation, while the server request keeps running.
		verifyDialog =
				new AlertDialog.Builder(this).setPositiveButton(R.string.pp_close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showReallyQuitDiag();
					}
				}).setTitle(R.string.pp_alert).setMessage(R.string.pp_payment_deliver_alert_wait).setCancelable(false).show();
	}

	// 정말로 종료하시겠습니까? 창
	private void showReallyQuitDiag() {
		rQuitDialog =
				new AlertDialog.Builder(this).setMessage(R.string.pp_payment_deliver_alert_quit)
						.setPositiveButton(R.string.pp_close, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Quitting before any result is reported sends
								// API_ERR_PAY_VERIFY_TIMEOUT and sets the flag, so later callbacks
								// that check it report nothing more.
								switch (pg) {
									case GOOGLEPLAY:
									case OLLEHMARKET:
									case TSTORE:
										if (!isDelegateCalled) {
											JSONManager.invokeOnPurchaseFail(storeInAppId, storeTime, new MarketFailException(ErrorCode.API_ERR_PAY_VERIFY_TIMEOUT));
											isDelegateCalled = true;
										}
										break;
								}
								finish();
							}
						})
						.setNegativeButton(R.string.pp_payment_deliver_alert_retry, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Retry only shows the wait dialog again. The pending request or
								// retry loop was never stopped, so no new request is sent here.
								showDiag();
							}
						}).setCancelable(false).show();
	}

	@Override
	public void finish() {
		if (verifyDialog != null) {
			verifyDialog.dismiss();
		}
		if (rQuitDialog != null) {
			rQuitDialog.dismiss();
		}
		// Clearing the static reference lets the next instance run its own verification.
		sPopActivity = null;
		super.finish();
	}
}
