/*
 * Keeps four content file paths in static fields, so every caller in the process shares a single
 * value per path. Each getter returns null until its matching setter has run, and a later set
 * replaces the path for all readers.
 */
package net.daldanor.sdk.entity;

/**
 * ブラウザコンテンツのファイルパス格納クラス
 *
 */
public class ContentsPathInfo {
	private static String HEADER_CONTENTS_PATH;
	private static String VIDEO_CONTENTS_PATH;
	private static String REVIEW_CONTENTS_PATH;
	private static String REVIEW_HISTORY_PATH;
	
	public static String getContentsPath_H() {
		return HEADER_CONTENTS_PATH;
	}
	public static void setContentsPath_H(String hp) {
		HEADER_CONTENTS_PATH = hp;
	}
	public static String getContentsPath_V() {
		return VIDEO_CONTENTS_PATH;
	}
	public static void setContentsPath_V(String vc) {
		VIDEO_CONTENTS_PATH = vc;
	}
	public static String getContentsPath_R() {
		return REVIEW_CONTENTS_PATH;
	}
	public static void setContentsPath_R(String rc) {
		REVIEW_CONTENTS_PATH = rc;
	}
	public static String getReviewHistoryPath() {
		return REVIEW_HISTORY_PATH;
	}
	public static void setReviewHistoryPath(String rh) {
		REVIEW_HISTORY_PATH = rh;
	}	
}
