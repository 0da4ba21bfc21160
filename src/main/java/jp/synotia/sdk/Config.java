package jp.synotia.sdk;

/**
 * Noah SDK の設定値。
 */
public final class Config
{
    /** デバッグログを出すか。 */
    public static final boolean DEBUG = BuildConfig.DEBUG;
}
