/*
 * Stand-in for Google Play's in-app billing service (the Play Store is not rebuilt). Plain and in-process:
 * it answers unpaid. Its buy screen ends cancelled unless the caller's own payNextPurchase() asked for the next
 * purchase to be paid; a paid purchase is then owned until it is consumed. A test or a run puts it where the
 * Play Store's service would be bound (under Robolectric: ShadowApplication.setComponentNameAndServiceForBindService)
 * and reads what the buy screen hands back with buyScreenResult().
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingStandIn extends IInAppBillingService.Stub {
    private static final int OK = 0, USER_CANCELED = 1, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    private final Context context;
    /** Owned purchases by token: {type, sku, purchase JSON, signature}. */
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private boolean payNext;
    private int orders;
    private Instrumentation.ActivityResult buyScreenResult;

    public InAppBillingStandIn(Context context) {
        this.context = context;
    }

    /** The next buy screen ends paid. */
    public synchronized void payNextPurchase() {
        payNext = true;
    }

    /** What the last buy screen handed back to the activity that opened it. */
    public synchronized Instrumentation.ActivityResult buyScreenResult() {
        return buyScreenResult;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return OK;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        for (String[] p : owned.values()) {
            if (p[1].equals(sku)) {
                answer.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
                return answer;
            }
        }
        orders++;
        Intent data = new Intent();
        if (payNext) {
            payNext = false;
            String token = "standin-token-" + orders;
            String json;
            try {
                json = new JSONObject().put("orderId", "GPA.standin-" + orders).put("packageName", packageName)
                        .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            String signature = sign(json);
            owned.put(token, new String[] {type, sku, json, signature});
            data.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", signature);
            buyScreenResult = new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
        } else {
            data.putExtra("RESPONSE_CODE", USER_CANCELED);
            buyScreenResult = new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
        }
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
        answer.putInt("RESPONSE_CODE", OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, orders, screen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (String[] p : owned.values()) {
            if (p[0].equals(type)) {
                skus.add(p[1]);
                data.add(p[2]);
                signatures.add(p[3]);
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }

    /** The signature of purchase data, which the game's server checks with the store's key (here: its digest). */
    public static String sign(String json) {
        try {
            return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
