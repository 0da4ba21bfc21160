package jp.synotia.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;

public class NoahUtil
{
    /**
     * Noah のアクションリンクか調べる。http/https 以外のスキームは WebView で開かず、アプリへ渡す。
     */
    public static boolean checkUrlScheme(String url)
    {
        String scheme = Uri.parse(url).getScheme();
        return scheme != null && !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https");
    }

    /**
     * 画面サイズが LARGE 以上ならタブレット。
     */
    public static boolean isTabletDevice(Context context)
    {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
