package net.daldanor.sdk.http;

import android.content.Context;

import net.daldanor.sdk.util.DebugTools;

/**
 * HttpUtil の通信結果を受け取るハンドラ（ワーカースレッド上で呼ばれる）
 * 呼び出し側は onSuccess を上書きし、先頭で super.onSuccess を呼ぶ
 */
public class ResponseHandler {

    private static final String TAG = "[ORCA] ResponseHandler";

    /**
     * @param context    呼び出し元のContext
     * @param showDialog 通信中ダイアログの表示（SDK内の呼び出しはすべて false）
     */
    public ResponseHandler(Context context, boolean showDialog) {
    }

    public void onSuccess(int statusCode, byte[] responseBody) {
        DebugTools.d(TAG, "[onSuccess] statusCode = " + statusCode);
    }

    public void onFailure(int statusCode, byte[] responseBody, Throwable error) {
        DebugTools.e(TAG, "[onFailure] statusCode = " + statusCode, error);
    }
}
