/*
 * Holds a parsed EVENT response. setAll copies app as a string and event and debug as ints from a
 * JSONObject, and the accessors expose or override them afterward. The EVENT_TYPE constants name
 * the event codes.
 */
package net.daldanor.sdk.entity;

import net.daldanor.sdk.util.DebugTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API=EVENTのレスポンス用インフォ
 *
 */
public class EventInfo {
	private static final String TAG = "[ORCA] EventInfo";

	public static int EVENT_TYPE_APP_START		= 1;
	public static int EVENT_TYPE_IMP			= 2;
	public static int EVENT_TYPE_WEBVIEW		= 3;
	
	private String app;
	private int event;
	private int debug;

	/*********************************************************************
	 ** [概  要]		パラメータ設定
	 ** [パラメータ]	JSONObject
	 ** [戻り値]		なし
	 **********************************************************************/
	public void setAll(JSONObject jsonObj) {
		// Fields are assigned in this order. If a key is missing, the JSONException is logged, and
		// the fields after it keep their earlier values (null or 0 on a new object). A non-numeric
		// string such as "x" makes parseInt throw NumberFormatException, which is not caught here
		// and reaches the caller.
		try {
			this.app = jsonObj.getString(CommonParams.APP);
			this.event = Integer.parseInt(jsonObj.getString(CommonParams.EVENT));
			this.debug = Integer.parseInt(jsonObj.getString(CommonParams.DEBUG));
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

	public int getEvent() {
		return event;
	}

	public void setEvent(int event) {
		this.event = event;
	}

	public int getDebug() {
		return debug;
	}

	public void setDebug(int debug) {
		this.debug = debug;
	}

}
