package jp.synotia.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.synotia.sdk.framework.util.Logger;

/**
 * Noah SDK の窓口。Widget 画面の閉じる通知と、その結果をアプリへ渡すハンドラー。
 */
public class Noah {
    /** Widget が閉じたときのメッセージ。data の "result" は 900 (通常の閉じる) か 901 (エラー)、"link" は押されたリンク。 */
    static final int MSG_WIDGET_CLOSE = 15;

    /** Widget の結果を受け取るアプリのリスナー。 */
    public interface WidgetListener
    {
        void onWidgetClose(int result, String link);
    }

    private static WidgetListener sWidgetListener = null;

    public static void setWidgetListener(WidgetListener listener)
    {
        sWidgetListener = listener;
    }

    /**
     * Widget を閉じ始めた。
     */
    static void widgetClose()
    {
        Logger.v(Config.DEBUG, "Noah.widgetClose");
    }

    /**
     * メインスレッドで Widget の結果を受け取り、アプリのリスナーへ渡す。
     */
    public static class NoahCallbackHandler extends Handler
    {
        public NoahCallbackHandler()
        {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what != MSG_WIDGET_CLOSE) return;
            Bundle data = msg.getData();
            int result = data.getInt("result");
            String link = data.getString("link");
            Logger.v(Config.DEBUG, "widget result: " + result + " link: " + link);
            if (sWidgetListener != null) {
                sWidgetListener.onWidgetClose(result, link);
            }
        }
    }
}
