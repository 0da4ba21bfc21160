/*
 * Holds a parsed PAGE response. setAll reads two identifier strings, a URL string and four
 * string-encoded integers (fipos, fitype, fiw, fih) from a JSONObject, and the accessors expose
 * them. The FLOAT_TYPE constants name int codes for callers to compare against.
 */
package net.daldanor.sdk.entity;

import net.daldanor.sdk.util.DebugTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API=PAGEのレスポンス用インフォ
 *
 */
public class PageInfo {
	
	private static final String TAG = "[ORCA] PageInfo";

	public static final int FLOAT_TYPE_CIRCLE = 1;
	public static final int FLOAT_TYPE_SQUARE = 2;

	private String app;
	private String page;
	private String fiurl;
	private int fipos;
	private int fitype;
	private int fiw;
	private int fih;

	/***********************************************************************
	 ** [概  要]		パラメータ設定
	 ** [パラメータ]	JSONObject
	 ** [戻り値]		なし
	 **********************************************************************/
	public void setAll(JSONObject jsonObj) {
		// Fields fill in this order. On a missing key the JSONException is only logged, so the
		// fields after it keep their earlier values (null or 0 on a new object).
		try {
			this.app = jsonObj.getString(CommonParams.APP);
			this.page = jsonObj.getString(CommonParams.PAGE);
			this.fiurl = jsonObj.getString(CommonParams.FIURL);
			// The four int fields are parsed from strings: "120" gives 120. There is no range
			// check, so for example fitype "5" is stored unchanged. Non-numeric text throws
			// NumberFormatException, which is not caught here.
			this.fipos = Integer.parseInt(jsonObj.getString(CommonParams.FIPOS));
			this.fitype = Integer.parseInt(jsonObj.getString(CommonParams.FITYPE));	
			this.fiw = Integer.parseInt(jsonObj.getString(CommonParams.FIW));
			this.fih = Integer.parseInt(jsonObj.getString(CommonParams.FIH));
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
	
	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getFiurl() {
		return fiurl;
	}

	public void setFiurl(String fiurl) {
		this.fiurl = fiurl;
	}

	public int getFipos() {
		return fipos;
	}

	public void setFipos(int fipos) {
		this.fipos = fipos;
	}

	public int getFitype() {
		return fitype;
	}

	public void setFitype(int fitype) {
		this.fitype = fitype;
	}

	public int getFiw() {
		return fiw;
	}

	public void setFiw(int fiw) {
		this.fiw = fiw;
	}

	public int getFih() {
		return fih;
	}

	public void setFih(int fih) {
		this.fih = fih;
	}

}
