/*
 * Reads the advertising ID from Google Play services. It can run on a background AsyncTask and
 * deliver the result to a Listener, or run synchronously on the caller's thread.
 */
package com.brareno.sns;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class GoogleAdid {
    public static abstract class Listener {
        /**
         * The task passes either an exception or an ID here. On failure the ID is null and
         * limitTrackingEnabled is false.
         */
        public abstract void onComplete(Exception exception, String advertId, boolean limitTrackingEnabled);
    }

    /**
     * A named subtype, so callers can hold the running task that getId returns.
     */
    public static abstract class Task extends AsyncTask<Void, Void, Pair<AdvertisingIdClient.Info, Exception>> {
      
    }
    @SuppressLint("NewApi")
	public static Task getId(final Context context, final Listener listener) {
        Task task = new Task() {
            @Override
            protected Pair<AdvertisingIdClient.Info, Exception> doInBackground(Void... params) {
                Pair<AdvertisingIdClient.Info, Exception> pair;

                try {
                    // This is a blocking call, which is why it runs in doInBackground.
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    pair = new Pair<AdvertisingIdClient.Info, Exception>(info, null);
                } catch (Exception e) {
                    // Any exception is captured in the pair's second slot, so failures reach the
                    // listener instead of being thrown.
                    pair = new Pair<AdvertisingIdClient.Info, Exception>(null, e);
                }

                return pair;
            }

            @SuppressLint("NewApi")
			@Override
            protected void onPostExecute(Pair<AdvertisingIdClient.Info, Exception> result) {
                // A null result falls back to a generic "Unknown" exception.
                if (result == null) {
                    listener.onComplete(new Exception("Unknown"), null, false);
                } else if (result.first != null){
                    AdvertisingIdClient.Info info = result.first;
                    listener.onComplete(null, info.getId(), info.isLimitAdTrackingEnabled());
                } else {
                    listener.onComplete(result.second, null, false);
                }
            }
        };

        // execute returns the same task instance, cast back to Task.
        return (Task) task.execute();
    }

    @SuppressLint("NewApi")
	public static String getIdSync(Context context) throws Exception {
        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        return info.isLimitAdTrackingEnabled() ? null : info.getId();
    }
}
