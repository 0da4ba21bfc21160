package net.daldanor.sdk.util;

/**
 * 広告ID（Google Play services）関連
 */
public class AdvertisingId {

    /**
     * 広告IDクライアントが利用可能な環境か
     */
    public static boolean isSupportedEnv() {
        return Tools.isLibrary("com.google.android.gms.ads.identifier.AdvertisingIdClient");
    }
}
