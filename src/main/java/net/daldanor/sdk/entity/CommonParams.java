/*
 * Holds the JSON key strings used by the API response parsers in this package; each Info class's
 * setAll looks up its fields with these constants. The class is final and has no instance state.
 * Every member is a compile-time String constant, so other classes copy the value in when they are
 * compiled, and changing a value here needs those classes recompiled too.
 */
package net.daldanor.sdk.entity;

/**
 * APIパラメータクラス（共通）
 *
 */
public final class CommonParams {
	/**
	 * PAGE is read by PageInfo.setAll and SCENE by SceneInfo.setAll. HEADER is the only key that
	 * SceneInfo.setAll checks with has() before reading, so it may be absent from a response.
	 */
	public static final String INFO						= "info";
	public static final String HEADER					= "header";
	public static final String PAGE						= "page";
	public static final String SCENE					= "scene";
	public static final String PLATFORM					= "platform";
	
	public static final String DEVICE					= "device";
	public static final String SDKVER					= "sdkver";
	public static final String OSCOMPVER				= "oscompver";
	public static final String OSVER					= "osver";
	/**
	 * APP is read by each of the four setAll methods here (EventInfo, InitInfo, PageInfo and
	 * SceneInfo). DEBUG is read by EventInfo and InitInfo, and EVENT only by EventInfo.
	 */
	public static final String APP						= "app";
	public static final String DEBUG					= "debug";
	public static final String CLIENT					= "client";
	public static final String XUNIQ					= "xuniq";
	public static final String EVENT					= "event";
	public static final String BMODE					= "bmode";
	public static final String BLACK					= "black";
	public static final String BTYPE					= "btype";
	public static final String ADID						= "adid";
	public static final String ADAV						= "adav";
	public static final String TYPE						= "type";
	public static final String WVFOOTER					= "wvfooter";
	public static final String REVIEW					= "review";
	public static final String RP						= "rp";
	public static final String VIDEO					= "video";
	public static final String SITE						= "site";
	public static final String EVAL						= "eval";
	public static final String TSES						= "tses";
	public static final String TTYPE					= "ttype";
	public static final String TTIME					= "ttime";
	public static final String SLTTYPE					= "slttype";
	public static final String EXP 						= "exp";
	public static final String ADDS						= "adds";
	public static final String SCOMP					= "scomp";
	public static final String RPS						= "rps";
	public static final String EXPIRE					= "expire";
	/**
	 * The FI keys are read together by PageInfo.setAll. FIURL is kept as a string, and the other
	 * four are parsed to int.
	 */
	public static final String FIURL					= "fiurl";
	public static final String FIPOS					= "fipos";
	public static final String FITYPE					= "fitype";
	public static final String FIW						= "fiw";
	public static final String FIH						= "fih";

	/**
	 * SceneInfo.setAll reads these keys and keeps each value as a raw string, without parsing.
	 */
	public static final String CREATIVE					= "creative";
	public static final String HCONTENTS				= "hcontents";
	public static final String VCONTENTS				= "vcontents";
	public static final String SCONTENTS				= "scontents";
	public static final String RCONTENTS				= "rcontents";
	public static final String OPTIONAL					= "optional";
	public static final String LANG						= "lang";
	public static final String VISITED					= "visited";

	public static final String CHARA					= "chara";
	public static final String LEVEL					= "level";
}
