package com.brareno.core;

import android.util.Log;

/**
 * The log level to print console log.
 */
public enum LogLevel {
	/** Only print debug logs and up. */
	DEBUG(Log.DEBUG),
	/** Only print info logs and up. */
	INFO(Log.INFO),
	/** Only print warning logs and up. */
	WARN(Log.WARN),
	/** Only print error logs and up. */
	ERROR(Log.ERROR);
	
	/**
	 * Each constant stores the matching android.util.Log priority, so a level can be compared
	 * directly with Log's integer priorities.
	 */
	private LogLevel(int logLevel) {
		this.logLevel = logLevel;
	}
	public int logLevel;
	
	/**
	 * Any priority without a constant here, such as Log.VERBOSE or Log.ASSERT, falls back to
	 * DEBUG.
	 */
	static LogLevel getByLogLevel(int logLevel) {
		for(LogLevel l: values()) {
			if(l.logLevel == logLevel) return l;
		}
		return LogLevel.DEBUG;
	}
}
