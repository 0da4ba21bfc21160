package net.daldanor.sdk.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.daldanor.sdk.util.Constants;

/**
 * API通信
 * 通信はワーカースレッドで行い、結果もそのスレッド上で ResponseHandler に渡す
 * （onSuccess 内でアイコン取得や次のAPI呼び出しを続けるため）
 */
public class HttpUtil {

    /**
     * @param method 0: GET（パラメータはクエリ文字列。SDK内の呼び出しはすべて 0）
     */
    public static void request(byte method, final String url, final RequestParams params, final ResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    String query = params == null ? "" : params.toString();
                    conn = (HttpURLConnection) new URL(query.isEmpty() ? url : url + "?" + query).openConnection();
                    conn.setConnectTimeout(Constants.HTTP_TIMEOUT);
                    conn.setReadTimeout(Constants.HTTP_TIMEOUT);
                    int status = conn.getResponseCode();
                    InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; in != null && (n = in.read(buf)) != -1; ) {
                        body.write(buf, 0, n);
                    }
                    if (status == HttpURLConnection.HTTP_OK) {
                        handler.onSuccess(status, body.toByteArray());
                    } else {
                        handler.onFailure(status, body.toByteArray(), null);
                    }
                } catch (IOException e) {
                    handler.onFailure(0, null, e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
