/*
 * Holds a parsed INIT response. setAll reads one string and eight string-encoded integers from a
 * JSONObject into fields, and the getters and setters expose them. The public constants name the
 * values that callers compare these fields with, such as the BMODE, BTYPE and WV_FOOTER codes.
 * setAll stores values without any range check, so a bmode of 7 is kept as is, and a caller
 * matching it against BMODE_BUILT_IN through BMODE_FLOAT_CONTINUE (1 to 4) finds no match.
 */
package net.daldanor.sdk.entity;

import net.daldanor.sdk.util.DebugTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API=INITのレスポンス用インフォ
 *
 */
public class InitInfo  {
	private static final String TAG = "[ORCA] InitInfo";
	
	public static final int PLATFORM_iOS = 1;
	public static final int PLATFORM_ANDROID = 2;	
	
	public static final int DEBUG_MODE_DISABLE = 0;
	public static final int DEBUG_MODE_ENABLE = 1;

	public static final int NOT_BLACK_DEVICE = 0;
	public static final int BLACK_DEVICE = 1;
	
	/**
	 * Unlike the int constants around them, these two are Strings ("0" enables, "1" disables), so
	 * compare them with equals, not ==.
	 */
	public static final String ADID_ENABLE = "0";
	public static final String ADID_DISABLE = "1";

	public static final int ADID_AVAILABLE = 1;
	public static final int ADID_UNAVAILABLE = 0;

	public static final int BROWSER_TYPE_WEBVIEW = 1;
	public static final int BROWSER_TYPE_DEFAULT = 2;
	
	public static final int WV_FOOTER_DISABLE = 0;
	public static final int WV_FOOTER_ENABLE = 1;

	public static final int BMODE_BUILT_IN = 1;
	public static final int BMODE_FLOAT  = 2;
	public static final int BMODE_BOTH  = 3;
	public static final int BMODE_FLOAT_CONTINUE  = 4;

	public static final int TRANSISION_LIST = 1;
	public static final int TRANSISION_SELF = 2;
	
	public static final int LANGUAGE_JA = 1;
	public static final int LANGUAGE_EN = 2;
	public static final int LANGUAGE_OTHER = 9999;
	
	public static final int INIT_TYPE_NORM = 1;
	public static final int INIT_TYPE_RESUME = 2;
	public static final int INIT_TYPE_FIRST = 9;

	
	/**
	 * Every field except app holds an int parsed from a string in the response. A new object
	 * starts with null and zeros, and those stay until setAll or a setter writes over them.
	 */
	private String app;
	private int adav;
	private int oscompver;
	private int debug;
	private int bmode;
	private int slttype;
	private int black;
	private int btype;
	private int wvfooter;

	/*********************************************************************
	 ** [概　要]		パラメータ設定
	 ** [パラメータ]	JSONObject
	 ** [戻り値]		なし
	 **********************************************************************/
	public void setAll(JSONObject jsonObj) {
		// パラメータ設定
		try {
			// Assignment follows this order. A missing key throws JSONException, which is logged,
			// and the fields after that key keep their prior values, so the object may be only
			// partly filled.
			this.app = jsonObj.getString(CommonParams.APP);
			// Each number arrives as a JSON string and is parsed: "2" gives 2. A value like "2.0"
			// or " 2" throws NumberFormatException, which the catch below does not handle.
			this.adav = Integer.parseInt(jsonObj.getString(CommonParams.ADAV));
			this.oscompver = Integer.parseInt(jsonObj.getString(CommonParams.OSCOMPVER));
			this.debug = Integer.parseInt(jsonObj.getString(CommonParams.DEBUG));
			this.bmode = Integer.parseInt(jsonObj.getString(CommonParams.BMODE));
			this.slttype = Integer.parseInt(jsonObj.getString(CommonParams.SLTTYPE));
			this.black = Integer.parseInt(jsonObj.getString(CommonParams.BLACK));
			this.btype = Integer.parseInt(jsonObj.getString(CommonParams.BTYPE));
			this.wvfooter = Integer.parseInt(jsonObj.getString(CommonParams.WVFOOTER));
		} catch (JSONException e) {
			DebugTools.e(TAG, "Got exception parsing items." , e);
		}
	}
	
	public String getApp() {
		return app;
	}
	public void setApp(String app) {
		this.app = app;
	}
	public int getAdav() {
		return adav;
	}
	public void setAdav(int adav) {
		this.adav = adav;
	}
	public int getOScompver() {
		return oscompver;
	}
	public void setOScompver(int oscompver) {
		this.oscompver = oscompver;
	}
	public int getDebug() {
		return debug;
	}
	public void setDebug(int debug) {
		this.debug = debug;
	}
	public int getBmode() {
		return bmode;
	}
	public void setBmode(int bmode) {
		this.bmode = bmode;
	}
	public int getSlttype() {
		return slttype;
	}
	public void setSlttype(int slttype) {
		this.slttype = slttype;
	}
	public int getBlack() {
		return black;
	}
	public void setBlack(int black) {
		this.black = black;
	}
	public int getBtype() {
		return btype;
	}
	public void setBtype(int btype) {
		this.btype = btype;
	}
	public int getWvfooter() {
		return wvfooter;
	}
	public void setWvfooter(int wvfooter) {
		this.wvfooter = wvfooter;
	}
}
