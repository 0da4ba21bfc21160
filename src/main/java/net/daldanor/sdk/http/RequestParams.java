package net.daldanor.sdk.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * APIリクエストのパラメータ
 * 値は呼び出し側でエンコード済みのため、ここでは再エンコードせず k=v&k=v の形で出力する
 */
public class RequestParams {

    private final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        params.put(key, value == null ? "" : value);
    }

    public void put(String key, int value) {
        params.put(key, String.valueOf(value));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
