/*
 * Forwards a received push payload to the delegate of the current PPImpl instance, switching to
 * the main thread first.
 */
package com.brareno.push;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.PPImpl;

public class PPPush {
    public static void notifyPush(final String user_payload) {
        try {
            Log.d("Message Received : %s", user_payload);
            // Null or empty payloads are dropped without posting anything.
            if (!TextUtils.isEmpty(user_payload)) {
                // The delegate callback runs on the main thread. The instance is looked up when
                // the runnable runs, not when it is posted, so the payload is silently discarded
                // if there is no valid instance or delegate at that moment.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        PPImpl pp = (PPImpl) PPImpl.getInstanceIfValid();
                        if (pp != null && pp.getDelegate() != null) {

                            pp.getDelegate().onReceiveNotification(user_payload);
                            PPLog.d("pplus_gcm", "GCM : onReceiveNotification" + user_payload);

                        }
                    }
                });

            }
        } catch (Throwable t) {
            // This catch only covers errors raised while posting, because run executes later on
            // the main looper.
            Log.e("MessageReceivedError : ", t.toString());
            PPLog.d("pplus_gcm", "GCM : notifyPush exception occur");

        }
    }
}
