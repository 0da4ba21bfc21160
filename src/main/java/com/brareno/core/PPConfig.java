package com.brareno.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The config for initialize PMANG+ Core. 
 */
public final class PPConfig {
	
	/** The PMANG+ app Id. */
	public final long appId;
	/** The PMANG+ app key. */
	public final String appKey;
	/** The PMANG+ app secret. */
	public final String appSecret;
	/** The PMANG+ server to target. */
	public final ApiServer targetServer;
	/** Whether check adult on every pp login. */
	public final boolean adultAuthRequired;
	/** The Optional config. */
	public final OptionalConfig optionalConfig;
	
	/**
	 * optionalConfig may be null, in which case every optional field takes its default.
	 */
	public PPConfig(long appId, String appKey, String appSecret, ApiServer server, boolean adultAuthRequired, OptionalConfig optionalConfig) {
		this.appId = appId;
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.targetServer = server;
		this.adultAuthRequired = adultAuthRequired;
		// The caller's OptionalConfig is copied, so changing it after construction does not affect
		// this config.
		if(optionalConfig == null) this.optionalConfig = new OptionalConfig();
		else this.optionalConfig = optionalConfig.clone();
		// Runs last because the map reads appId, appKey and appSecret, which must already be
		// assigned.
		buildMap();
	}
	
	/**
	 * Builds the credentials map once. It is read-only afterwards, so every toMap() call returns
	 * the same instance.
	 */
	private void buildMap() {
		map = new HashMap<String, String>();

		map.put("app_id", Long.toString(appId));
		map.put("app_key", appKey);
		map.put("app_secret", appSecret);
		
		// Wrapped so that callers of toMap() cannot add or change entries. Any put() through the
		// wrapper throws UnsupportedOperationException.
		map = Collections.unmodifiableMap(map);
	}
	
	Map<String, String> map;
	
	public Map<String, String> toMap() {
		return map;
	}
	
	/**
	 * The config for optional data initialize PMANG+ Core. 
	 */
	public static class OptionalConfig implements Cloneable {
		/** The orientation of in-app login/payment screen. */
		public ScreenOrientation screenOrientation = ScreenOrientation.LANDSCAPE;
		/** The orientation of Canned Advertizement screen. */
		public ScreenOrientation csboardOrientation = ScreenOrientation.LANDSCAPE;
		/** Whether in-app login is required one pp login. */
		public boolean requireLogin = true;
		/** Specifies PG(Payment Gateway) in what u use. */
		public PG pg = PG.NONE;
		/** The log level to use. */
		public LogLevel logLevel = LogLevel.ERROR;
		/** The directory path where cache files will be saved. */
		public String cacheDirPath = null;
		/** GCM Sender Id for push message. */
		public String gcmSenderId = null;
		public boolean checkCrackTools = true;
		public boolean useRetryUnfinishedPurchaseOnlogin = true;
		public boolean allowVm = true;
		/** Whether u want to share UDID with other apps. */
		public boolean shareUdid = true;
		/** Whether u want to use PMANG+ analytics function. */
		public boolean useAnalytics = true;
		public boolean useImei = true;
		public String developEnvServerHost = "dev.brareno.com";
		public int developEnvServerPort = 80;
		public String developEnvUrlPrefix = "";
		
		/**
		 * Copies each field by hand rather than calling super.clone(). A new field must be added
		 * here too, or every PPConfig silently gets its default instead of the caller's value.
		 */
		public final OptionalConfig clone(){
			OptionalConfig clone = new OptionalConfig();
			clone.screenOrientation = screenOrientation;
			clone.csboardOrientation = csboardOrientation;
			clone.requireLogin = requireLogin;
			clone.pg = pg;
			clone.logLevel = logLevel;
			clone.cacheDirPath = cacheDirPath;
			clone.gcmSenderId = gcmSenderId;
			clone.checkCrackTools = checkCrackTools;
			clone.useRetryUnfinishedPurchaseOnlogin = useRetryUnfinishedPurchaseOnlogin;
			clone.allowVm = allowVm;
			clone.shareUdid = shareUdid;
			clone.useAnalytics = useAnalytics;
			clone.useImei = useImei;
			clone.developEnvServerHost = developEnvServerHost;
			clone.developEnvServerPort = developEnvServerPort;
			clone.developEnvUrlPrefix = developEnvUrlPrefix;
			return clone;
		}
	}
	
	/** 
	 * Select screen orientation. 
	 *
	 */
	public enum ScreenOrientation {
		/** in landscape mode. */
		LANDSCAPE(2), 
		/** in portrait mode. */
		PORTRAIT(1), 
		/** in landscape/reverse landscape mode (both). */
		SENSOR_LANDSCAPE(3);
		ScreenOrientation(int configOrientation){
			this.configOrientation = configOrientation;
		}
		/** The numeric orientation value. */
		public final int configOrientation;
	}
	/** The PG type. */
	public enum PG {
		/** Not specified. */
		NONE,
		/** TStore Billing. */
		TSTORE,
		/** Google Play Billing. */
		GOOGLEPLAY,
		/** Olleh market Billing. */
		OLLEHMARKET,
		/** Oz market Billing. */
		OZMARKET,
		/** N Store Billing. */
		NSTORE,
		;
	}

	/**
	 * target PMANG+ server.
	 *
	 */
	public enum ApiServer {
		/** PMANG+ Dev Server. */
		DEV,
		/** PMANG+ QA Server. (Use only when testing with your QA server.) */
		QA,
		/** PMANG+ Real Server (korea). */
		REAL,
		/** PMANG+ Real Server (global). */
		REAL_GLOBAL,
		TQ
	};
}
