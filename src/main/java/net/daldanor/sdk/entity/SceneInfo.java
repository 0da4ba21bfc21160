/*
 * Holds a parsed SCENE response. setAll copies thirteen required string values from a JSONObject,
 * plus header only when that key is present, and the accessors expose or override each field. No
 * value is parsed or converted, so number-like fields such as creative or visited stay strings.
 * The int constants are provided for callers to compare against after parsing. Because nothing is
 * parsed, setAll can fail only by a missing required key.
 */
package net.daldanor.sdk.entity;

import net.daldanor.sdk.util.DebugTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API=SCENEのレスポンス用データインフォ
 *
 */
public class SceneInfo {

	private static final String TAG = "[ORCA] SceneInfo";
	
	/**
	 * The fields these codes describe are stored as strings, so a caller must parse first: for
	 * example, Integer.parseInt("2") == CREATIVE_TYPE_VIDEO.
	 */
	public static final int CREATIVE_TYPE_SITE = 1;
	public static final int CREATIVE_TYPE_VIDEO = 2;
	public static final int CREATIVE_TYPE_BOTH = 3;

	public static final int VISITED_DISABLE = 0;
	public static final int VISITED_ENABLE = 1;
	
	public static final int DISP_HEADER_DISABLE = 0;
	public static final int DISP_HEADER_ENABLE = 1;
	
	public static final int DISP_REVIEW_DISABLE = 0;
	public static final int DISP_REVIEW_ENABLE = 1;
	
	private String app;
	private String scene;
	private String rp;
	private String creative;
	private String video;
	private String site;
	private String hcontents;
	private String vcontents;
	private String scontents;
	private String review;
	private String rcontents;
	private String expire;
	private String visited;
	/**
	 * This is the only optional field. It stays null when the response has no header key and
	 * setHeader has not been called.
	 */
	private String header;


	/*********************************************************************
	 ** [概  要]		パラメータ設定
	 ** [パラメータ]	JSONObject
	 ** [戻り値]		なし
	 **********************************************************************/
	public void setAll(JSONObject jsonObj) {
		// Required keys are read in this order. The first missing one throws JSONException, which
		// is logged. The fields after it, header included, keep their previous values, so the
		// object can be partly filled.
		try {
			this.app = jsonObj.getString(CommonParams.APP);
			this.scene = jsonObj.getString(CommonParams.SCENE);
			this.rp = jsonObj.getString(CommonParams.RP);
			this.creative = jsonObj.getString(CommonParams.CREATIVE);
			this.video = jsonObj.getString(CommonParams.VIDEO);
			this.site = jsonObj.getString(CommonParams.SITE);
			this.hcontents = jsonObj.getString(CommonParams.HCONTENTS);
			this.vcontents = jsonObj.getString(CommonParams.VCONTENTS);
			this.scontents = jsonObj.getString(CommonParams.SCONTENTS);
			this.review = jsonObj.getString(CommonParams.REVIEW);
			this.rcontents = jsonObj.getString(CommonParams.RCONTENTS);
			this.expire = jsonObj.getString(CommonParams.EXPIRE);
			this.visited = jsonObj.getString(CommonParams.VISITED);
			// Checking with has() means a response without header does not throw, and the header
			// field keeps its previous value (null on a new object).
			if(jsonObj.has(CommonParams.HEADER)){
				this.header = jsonObj.getString(CommonParams.HEADER);
			}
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
	public String getScene() {
		return scene;
	}
	public void setScene(String scene) {
		this.scene = scene;
	}
	public String getRp() {
		return rp;
	}
	public void setRp(String rp) {
		this.rp = rp;
	}
	public String getCreative() {
		return creative;
	}
	public void setCreative(String creative) {
		this.creative = creative;
	}
	public String getVideo() {
		return video;
	}
	public void setVideo(String video) {
		this.video = video;
	}
	public String getSite() {
		return site;
	}
	public void setSite(String site) {
		this.site = site;
	}
	public String getHcontents() {
		return hcontents;
	}
	public void setHcontents(String hcontents) {
		this.hcontents = hcontents;
	}
	public String getVcontents() {
		return vcontents;
	}
	public void setVcontents(String vcontents) {
		this.vcontents = vcontents;
	}
	public String getScontents() {
		return scontents;
	}
	public void setScontents(String scontents) {
		this.scontents = scontents;
	}
	public String getReview() {
		return review;
	}
	public void setReview(String review) {
		this.review = review;
	}
	public String getRcontents() {
		return rcontents;
	}
	public void setRcontents(String rcontents) {
		this.rcontents = rcontents;
	}
	public String getExpire() {
		return expire;
	}
	public void setExpire(String expire) {
		this.expire = expire;
	}
	public String getVisited() {
		return visited;
	}
	public void setVisited(String visited) {
		this.visited = visited;
	}
	/**
	 * Returns null when the last setAll saw no header key, so callers must check for null before
	 * using it.
	 */
	public String getHeader() {
		return header;
	}
	public void setHeader(String header) {
		this.header = header;
	}

}
