/*
 * Links Google Play in-app billing, through IabHelper, with the server. finishPurchase consumes a
 * purchase once the server has finished it, and the retry methods re-submit all owned purchases to
 * the server and hand verified ones back to the client. The shared purchaseTokenMap connects the
 * two: the retry paths store each verified pay id's Google token, and finishPurchase uses and
 * removes it to find the purchase to consume. Each call builds its own IabHelper and chains setup,
 * inventory query, then consume or server registration through nested callbacks, so results arrive
 * asynchronously.
 */
package com.brareno.ui.internal;

import android.text.TextUtils;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.ui.billing.googleplay.IabHelper;
import com.brareno.ui.billing.googleplay.IabResult;
import com.brareno.ui.billing.googleplay.Inventory;
import com.brareno.ui.billing.googleplay.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleplayUtil {
	private static final String TAG_FINISH = "pplus_gg_finish";
	private static final String TAG_RETRY = "pplus_gg_retry";

	/**
	 * Maps pay id to Google purchase token. It is a plain HashMap shared by all callbacks, and an
	 * entry is removed only when finishPurchase finds a match.
	 */
	public static final Map<String, String> purchaseTokenMap = new HashMap<String, String>();
	/**
	 * Tells the server the pay id is finished, then separately finds the matching owned in-app
	 * purchase and consumes it. The server call and the consume run independently, and neither
	 * waits for the other.
	 */
	public static void finishPurchase(final String purchaseId, final String payId) {
		PPLog.d(TAG_FINISH, "[finishPurchase] purchaseId:" + purchaseId + ",payId:" + payId);

		PPCore ppCore = PPCore.getInstance();
		if (ppCore == null) {
			PPLog.e(TAG_FINISH, "ppCore is null");
			return;
		}

		// A null payId skips the server finish call, but the Play lookup and consume below still
		// run.
		if (payId != null) {
			PPCore.getInstance().finishPurchase(payId, new ApiCallbackAdapter<Boolean>() {
				@Override
				public void onError(Throwable e) {
					super.onError(e);
					PPLog.d(TAG_FINISH, "finishPurchase error! pay_id:" + payId);
				}

				@Override
				public void onSuccess(Boolean result) {
					super.onSuccess(result);
					PPLog.d(TAG_FINISH, "finishPurchase success! pay_id:" + payId);
				}
			});
		}

		final IabHelper mHelperUtil = new IabHelper(ppCore.getCtx());

		PPLog.d(TAG_FINISH, "IabHelper :::::::::: " + mHelperUtil);
		mHelperUtil.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				PPLog.d(TAG_FINISH, "startSetup onIabSetupFinished : " + result);
				if (result.isSuccess() == false) {
					PPLog.e(TAG_FINISH, "startSetup error : " + result);
					return;
				}

				mHelperUtil.queryInventoryAsync(false,
						new IabHelper.QueryInventoryFinishedListener() {
					@Override
					public void onQueryInventoryFinished(
							IabResult result, Inventory inv) {
						if (result.isSuccess()) {
							PPLog.d(TAG_FINISH,
									"queryInventoryAsync size : "
											+ inv.getAllPurchases().size());
							boolean isFind = false;
							for (Purchase purchase : inv.getAllPurchases()) {
								// Only one-time "inapp" items are considered, and all other item
								// types are skipped.
								if (!purchase.getItemType().equals("inapp")) {
									continue;
								}
								final String purchaseToken = purchaseTokenMap.get(payId);
								// A purchase matches when its order id equals purchaseId, or when
								// a token was stored for payId and it equals this purchase's
								// token.
								if (purchase.getOrderId().equals(purchaseId) ||
										(!TextUtils.isEmpty(purchaseToken) && purchaseToken.equals(purchase.getToken()))) {
									// The token entry is dropped as soon as a match is found,
									// before the consume result arrives.
									purchaseTokenMap.remove(payId);
									mHelperUtil.consumeAsync(
											purchase,
											new IabHelper.OnConsumeFinishedListener() {
												@Override
												public void onConsumeFinished(
														Purchase purchase,
														IabResult result) {
													if (result.isSuccess() == false) {
														PPLog.d(TAG_FINISH,
																"consumeAsync error : "
																		+ result);
														return;
													}
													PPLog.d(TAG_FINISH,
															"consumeAsync success. purchase process termination.");
												}
											});
									// Only the first matching purchase is consumed.
									isFind = true;
									break;
								}
							}

							if (isFind == false) {
								PPLog.d(TAG_FINISH, "queryInventoryAsync not find.");
							}
						} else {
							PPLog.e(TAG_FINISH, "queryInventoryAsync error : " + result);
						}
					}
				});
			}
		});
	}

	/**
	 * Re-submits every owned purchase to the server and passes each verified, not yet effected
	 * purchase to the client one at a time via JSONManager.invokeOnRetryPurchase. Every return
	 * path, success or failure, ends with Utility.callDelegateOnRetryUnfinishedPurchaseEnd.
	 */
	public static void retryUnfinishedTransaction() {
		PPLog.d(TAG_RETRY, "[retryUnfinishedTransaction]");

		PPCore ppCore = PPCore.getInstance();
		
		if (ppCore == null) {
			PPLog.e(TAG_RETRY, "ppCore or ppImpl is null");
			Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
			return;
		}
		final IabHelper mHelperUtil = new IabHelper(ppCore.getCtx());
		mHelperUtil.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				PPLog.d(TAG_RETRY, "startSetup onIabSetupFinished : " + result);
				if (result.isSuccess() == false) {
					PPLog.e(TAG_RETRY, "startSetup error : " + result);
					Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
					return;
				}
				mHelperUtil.queryInventoryAsync(false, new IabHelper.QueryInventoryFinishedListener() {
					@Override
					public void onQueryInventoryFinished(IabResult result, Inventory inv) {
						if (result.isSuccess() == false) {
							PPLog.e(TAG_RETRY, "queryInventoryAsync error : " + result);
							Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
							return;
						}
						List<Purchase> listPurchase = inv.getAllPurchases();
						PPLog.d(TAG_RETRY, "Purchase count : " + listPurchase.size());
						// With no owned purchases there is nothing to retry, so the end signal is
						// sent at once.
						if (listPurchase.isEmpty()) {
							Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
						} else {
							// Starts null, and each pass hands the array built so far back to
							// getAccArrayParamsOne along with the purchase's original JSON and
							// signature.
							JSONArray orderArray = null;

							for (Purchase purchase : listPurchase) {
								PPLog.d("google purchase order id:" + purchase.getOrderId()
										+ ", item type:" + purchase.getItemType());
								orderArray = Utility.getAccArrayParamsOne(orderArray,
										purchase.getOriginalJson(), purchase.getSignature());
							}

							// The server receives one string of the form {"orders": [...]}.
							JSONObject ordersJSONObject = new JSONObject();
							try {
								ordersJSONObject.put("orders", orderArray);
							} catch (JSONException e1) {
								PPLog.e(TAG_RETRY, "JSONException error : "	+ e1.toString());
								Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
								return;
							}

							String orders = ordersJSONObject.toString();
							PPCore.getInstance().registerProductOfGooglePlayMarketV3(orders,
								new ApiCallbackAdapter<List<GoogleIAPResult>>() {
								@Override
								public void onError(Throwable e) {
									super.onError(e);
									if (e instanceof TimeoutException) {
										// network error
									} else if (e instanceof RequestFailException) {
										// request error
									}

									Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
								}

						 	 	@Override
								public void onSuccess(List<GoogleIAPResult> result) {
									super.onSuccess(result);
									int cnt = result.size();
									for (int i = 0; i < cnt; i++) {
										GoogleIAPResult purchaseFromServer = result.get(i);
										PPLog.d(TAG_RETRY, "pp registerMarketV3 result:" + purchaseFromServer.toString());
										// Purchases the server reports as already effected are
										// skipped. Of the rest, only those with a true result
										// store their Google token under their pay id, so
										// finishPurchase can later match them, and are sent to the
										// client.
										if (purchaseFromServer.getIsEffected()) {
											continue;
										}
										if (purchaseFromServer.getResult()) {
											purchaseTokenMap.put(purchaseFromServer.getPayId(), purchaseFromServer.getGooglePurchaseToken());
											//send this purchase to client
											JSONManager.invokeOnRetryPurchase(purchaseFromServer.getProductId(),
													purchaseFromServer.getOrderId(), purchaseFromServer.getProductType()
													, purchaseFromServer.getPayId(), purchaseFromServer.getDeveloperPayload(), purchaseFromServer.getUserPayload(), purchaseFromServer.getPurchaseToken(), purchaseFromServer.getTime(), false);

										} else {
											PPLog.d(TAG_RETRY, "pp registerMarketV3 result error! productId:" + purchaseFromServer.getProductId());
										}
									}
									Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
								}

							});

						}
					}
				});
			}
		});
	}

	/**
	 * Runs the same flow as the no-argument version, but collects verified purchases into one list
	 * and delivers it through JSONManager.invokeOnRetryPurchase with the given callback. Any
	 * failure, or having no owned purchases, delivers null instead. A successful server reply
	 * always yields a list, which may be empty.
	 */
	public static void retryUnfinishedTransaction(final PPCallback callback) {
		PPLog.d(TAG_RETRY, "[retryUnfinishedTransaction]");

		PPCore ppCore = PPCore.getInstance();
		if (ppCore == null) {
			PPLog.e(TAG_RETRY, "ppCore or ppImpl is null");
			JSONManager.invokeOnRetryPurchase(null, callback);
			return;
		}
		final IabHelper mHelperUtil = new IabHelper(ppCore.getCtx());
		mHelperUtil.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				PPLog.d(TAG_RETRY, "startSetup onIabSetupFinished : " + result);
				if (result.isSuccess() == false) {
					PPLog.e(TAG_RETRY, "startSetup error : " + result);
					JSONManager.invokeOnRetryPurchase(null, callback);
					return;
				}
				mHelperUtil.queryInventoryAsync(false, new IabHelper.QueryInventoryFinishedListener() {
					@Override
					public void onQueryInventoryFinished(IabResult result, Inventory inv) {
						if (result.isSuccess() == false) {
							PPLog.e(TAG_RETRY, "queryInventoryAsync error : " + result);
							JSONManager.invokeOnRetryPurchase(null, callback);
							return;
						}
						List<Purchase> listPurchase = inv.getAllPurchases();
						PPLog.d(TAG_RETRY, "Purchase count : " + listPurchase.size());
						if (listPurchase.isEmpty()) {
							JSONManager.invokeOnRetryPurchase(null, callback);
						} else {
							JSONArray orderArray = null;

							for (Purchase purchase : listPurchase) {
								PPLog.d("google purchase order id:" + purchase.getOrderId()
										+ ", item type:" + purchase.getItemType());
								orderArray = Utility.getAccArrayParamsOne(orderArray,
										purchase.getOriginalJson(), purchase.getSignature());
							}

							JSONObject ordersJSONObject = new JSONObject();
							try {
								ordersJSONObject.put("orders", orderArray);
							} catch (JSONException e1) {
								PPLog.e(TAG_RETRY, "JSONException error : "	+ e1.toString());
								JSONManager.invokeOnRetryPurchase(null, callback);
								return;
							}

							String orders = ordersJSONObject.toString();
							PPCore.getInstance().registerProductOfGooglePlayMarketV3(orders,
								new ApiCallbackAdapter<List<GoogleIAPResult>>() {
								@Override
								public void onError(Throwable e) {
									super.onError(e);
									if (e instanceof TimeoutException) {
										// network error
									} else if (e instanceof RequestFailException) {
										// request error
									}
									JSONManager.invokeOnRetryPurchase(null, callback);
								}

						 	 	@Override
								public void onSuccess(List<GoogleIAPResult> result) {
									super.onSuccess(result);
									// Gets one item map per purchase that is ready for the client,
									// in the server's order. It is still delivered when empty, if
									// every result was effected or failed.
									final List<Map<String, Object>> verifyList = new ArrayList<Map<String, Object>>();
									int cnt = result.size();
									for (int i = 0; i < cnt; i++) {
										GoogleIAPResult purchaseFromServer = result.get(i);
										PPLog.d(TAG_RETRY, "pp registerMarketV3 result:" + purchaseFromServer.toString());
										if (purchaseFromServer.getIsEffected()) {
											continue;
										}
										if (purchaseFromServer.getResult()) {
											purchaseTokenMap.put(purchaseFromServer.getPayId(), purchaseFromServer.getGooglePurchaseToken());

											//send this purchase to client
											Map<String, Object> item = JSONManager.makePurchaseItem(purchaseFromServer.getProductId(),
														purchaseFromServer.getOrderId(), purchaseFromServer.getProductType(),
														purchaseFromServer.getPayId(), purchaseFromServer.getDeveloperPayload(), purchaseFromServer.getUserPayload(),
														purchaseFromServer.getPurchaseToken(), purchaseFromServer.getTime(), false);
											verifyList.add(item);
										} else {
											PPLog.d(TAG_RETRY, "pp registerMarketV3 result error! productId:" + purchaseFromServer.getProductId());
										}
									}
									JSONManager.invokeOnRetryPurchase(verifyList, callback);
								}

							});

						}
					}
				});
			}
		});
	}

}
