package com.brareno.core.internal.request;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns the body of a successful HTTP response into T; called by {@link PPHttpClient}.
 */
public interface PPHandler<T> {
	T handleResponse(InputStream content) throws IOException;
}
