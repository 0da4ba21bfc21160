package jp.synotia.sdk;

public final class BuildConfig
{
	public static final boolean DEBUG = Boolean.parseBoolean("true");
	public static final String VERSION_NAME = "2.1.0";
	public static final String FLAVOR = "production";
	public static final int VERSION_CODE = 201000;
	public static final String APPLICATION_ID = "jp.synotia.sdk";
	public static final String BUILD_TYPE = "debug";
    public static final String HOST = "http://api.sdk.example/api.php";
    public static final String SSL_HOST = "https://api.sdk.example/api.php";
}
