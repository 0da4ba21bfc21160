/*
 * Stand-in for T store's in-app purchase plug-in (the billing service is not rebuilt here).
 * A payment request answers on the main thread, unpaid (code 9100, the user did not pay), unless a test's own
 * call has set sPaymentResultCode ("0000" paid, or another T store error code) for that one request.
 */
package com.skplanet.dodo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.skplanet.dodo.helper.PaymentParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class IapPlugin {

    public interface RequestCallback {
        void onResponse(IapResponse response);

        void onError(String requestId, String errorCode, String errorMessage);
    }

    public static final String RESULT_UNPAID = "9100";
    /** Outcome of the next payment request; back to unpaid after it. */
    public static volatile String sPaymentResultCode = RESULT_UNPAID;

    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin();
    }

    public String sendPaymentRequest(final RequestCallback callback, PaymentParams params) {
        final String requestId = UUID.randomUUID().toString();
        String code = sPaymentResultCode;
        sPaymentResultCode = RESULT_UNPAID;
        final JSONObject response = new JSONObject();
        try {
            JSONObject result = new JSONObject().put("code", code);
            if ("0000".equals(code)) {
                String txid = "TX" + UUID.randomUUID().toString().replace("-", "");
                String receipt = params.getAppId() + "|" + params.getProductId() + "|" + params.getTid() + "|" + txid;
                result.put("message", "paid").put("txid", txid).put("count", 1)
                        .put("receipt", Base64.encodeToString(receipt.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            } else {
                result.put("message", RESULT_UNPAID.equals(code) ? "payment cancelled" : "payment failed").put("count", 0);
            }
            response.put("identifier", requestId).put("method", "purchase").put("result", result);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(new IapResponse(response.toString()));
            }
        });
        return requestId;
    }
}
