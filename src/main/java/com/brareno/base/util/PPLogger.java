package com.brareno.base.util;

/**
 * Logger of the base modules; messages are String.format patterns.
 */
public interface PPLogger {

	void d(String message, Object... params);

	void i(String message, Object... params);

	void w(Throwable throwable);

	void w(String message);

	void w(String message, Object... params);

	void w(String message, Throwable throwable);

	void w(String message, Throwable throwable, Object... params);

	void e(Throwable throwable);

	void e(String message);

	void e(String message, Object... params);

	void e(String message, Throwable throwable);

	void e(String message, Throwable throwable, Object... params);
}
