package jp.synotia.sdk;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.synotia.sdk.framework.network.HttpResponse;

/**
 * Noah サーバーとの通信。
 */
public class NoahNetwork
{
    private static final int TIMEOUT = 10000;
    private static NoahNetwork sInstance = null;
    private final String mUserAgent;

    private NoahNetwork(Context context)
    {
        mUserAgent = "NoahSDK/" + BuildConfig.VERSION_NAME + " (Linux; Android " + Build.VERSION.RELEASE + "; "
                + Build.MODEL + ") " + context.getPackageName();
    }

    public static synchronized NoahNetwork getInstance(Context context)
    {
        if (sInstance == null) {
            sInstance = new NoahNetwork(context);
        }
        return sInstance;
    }

    public String getUserAgent()
    {
        return mUserAgent;
    }

    /**
     * User-Agent を付けて GET する。
     */
    public static HttpResponse requestGet(String userAgent, String url) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setRequestProperty("User-Agent", userAgent);
        return new HttpResponse(connection);
    }
}
