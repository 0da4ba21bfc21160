package com.brareno.ui.billing.googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Google Play in-app billing (API 3) for the purchase code: binds Google Play's billing service, reads the owned
 * purchases, opens the buy screen and reads its answer, and consumes purchases. Listeners are called on the main
 * thread. The purchase signature is not checked here: the platform server verifies it with the order.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	private static final int IABHELPER_BAD_RESPONSE = -1002;
	private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	private static final int IABHELPER_INVALID_CONSUMPTION = -1010;

	static final String ITEM_TYPE_INAPP = "inapp";
	static final String ITEM_TYPE_SUBS = "subs";

	private static final int API_VERSION = 3;
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String TAG = "pplus_iab";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean debugLogging;
	private IInAppBillingService service;
	private boolean subscriptionsSupported;

	// the purchase whose buy screen is open
	private int purchaseRequestCode;
	private String purchaseItemType;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	/** Binds Google Play's billing service and checks that it sells in-app items (and whether subscriptions). */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				if (service == null) {
					listener.onIabSetupFinished(result(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable."));
					return;
				}
				try {
					int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						listener.onIabSetupFinished(result(response, "In-app billing v3 not supported."));
						return;
					}
					subscriptionsSupported = service.isBillingSupported(API_VERSION, context.getPackageName(),
							ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
				} catch (RemoteException e) {
					listener.onIabSetupFinished(result(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up billing."));
					return;
				}
				listener.onIabSetupFinished(result(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(result(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/**
	 * Reads the owned purchases (in-app items, and subscriptions where supported) off the main thread.
	 * No caller reads SKU details, so querySkuDetails asks for nothing more.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inv = new Inventory();
				IabResult outcome = queryPurchases(inv, ITEM_TYPE_INAPP);
				if (outcome.isSuccess() && subscriptionsSupported) {
					outcome = queryPurchases(inv, ITEM_TYPE_SUBS);
				}
				final IabResult done = outcome;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(done, inv);
					}
				});
			}
		}).start();
	}

	private IabResult queryPurchases(Inventory inv, String itemType) {
		String continuationToken = null;
		try {
			do {
				Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), itemType, continuationToken);
				int response = owned.getInt(RESPONSE_CODE);
				if (response != BILLING_RESPONSE_RESULT_OK) {
					return result(response, "Error refreshing inventory (querying owned items).");
				}
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				if (data == null || signatures == null) {
					return result(IABHELPER_BAD_RESPONSE, "Owned items answer without purchase data.");
				}
				for (int i = 0; i < data.size(); i++) {
					inv.addPurchase(new Purchase(itemType, data.get(i), signatures.get(i)));
				}
				continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (!TextUtils.isEmpty(continuationToken));
		} catch (RemoteException e) {
			return result(IABHELPER_REMOTE_EXCEPTION, "RemoteException while refreshing inventory.");
		} catch (JSONException e) {
			return result(IABHELPER_BAD_RESPONSE, "Error parsing owned purchase JSON.");
		}
		return result(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/** Consumes an in-app item, off the main thread, so that it can be bought again. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult outcome;
				if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
					outcome = result(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
				} else {
					try {
						int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
						outcome = result(response, response == BILLING_RESPONSE_RESULT_OK
								? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
					} catch (RemoteException e) {
						outcome = result(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
					}
				}
				final IabResult done = outcome;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, done);
					}
				});
			}
		}).start();
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, payload);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
		if (!subscriptionsSupported) {
			listener.onIabPurchaseFinished(result(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Subscriptions are not available."), null);
			return;
		}
		launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, payload);
	}

	/** Opens Google Play's buy screen for sku; its answer comes back through handleActivityResult. */
	private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String payload) {
		try {
			Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, payload);
			int response = buy.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(result(response, "Unable to buy item."), null);
				return;
			}
			PendingIntent buyScreen = buy.getParcelable("BUY_INTENT");
			purchaseRequestCode = requestCode;
			purchaseItemType = itemType;
			purchaseListener = listener;
			act.startIntentSenderForResult(buyScreen.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			purchaseListener = null;
			listener.onIabPurchaseFinished(result(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(result(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
		}
	}

	/**
	 * Reads the buy screen's answer: paid (RESULT_OK with the purchase), cancelled (RESULT_CANCELED) or failed.
	 * Returns false if the result is not the open purchase's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != purchaseRequestCode || purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(result(IABHELPER_BAD_RESPONSE, "Null data in IAB activity result."), null);
			return true;
		}
		int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			Purchase purchase = null;
			if (purchaseData != null && signature != null) {
				try {
					purchase = new Purchase(purchaseItemType, purchaseData, signature);
				} catch (JSONException e) {
					Log.e(TAG, "Failed to parse purchase data.", e);
				}
			}
			if (purchase == null) {
				listener.onIabPurchaseFinished(result(IABHELPER_BAD_RESPONSE, "No readable purchase data in the answer."), null);
			} else {
				listener.onIabPurchaseFinished(result(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			}
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(result(response, "Problem purchasing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(result(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			listener.onIabPurchaseFinished(result(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	private IabResult result(int response, String message) {
		if (debugLogging) {
			Log.d(TAG, message + " (response: " + response + ")");
		}
		return new IabResult(response, message);
	}
}
