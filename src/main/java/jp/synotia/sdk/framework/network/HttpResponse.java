package jp.synotia.sdk.framework.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * HTTP のレスポンス。使い終わったら close() する。
 */
public class HttpResponse {

    private final HttpURLConnection mConnection;
    private final int mStatusCode;

    public HttpResponse(HttpURLConnection connection) throws IOException {
        mConnection = connection;
        mStatusCode = connection.getResponseCode();
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public InputStream getContentStream() throws IOException {
        return mConnection.getInputStream();
    }

    public void close() {
        mConnection.disconnect();
    }

}
