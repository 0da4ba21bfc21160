/*
 * Stand-in for the Facebook SDK's deferred app links (Facebook's server is not rebuilt here):
 * no install came through a Facebook app link, so the handler gets null, as the SDK gives when there is none.
 */
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private Uri mTargetUri;

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        completionHandler.onDeferredAppLinkDataFetched(null);
    }

    public Uri getTargetUri() {
        return mTargetUri;
    }
}
