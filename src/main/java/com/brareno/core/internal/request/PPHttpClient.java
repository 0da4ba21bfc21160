package com.brareno.core.internal.request;

import android.net.Uri;

import com.brareno.core.exception.RequestFailException;
import com.brareno.core.internal.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicStatusLine;

/**
 * HTTP client of the request layer, on {@link HttpURLConnection}.
 *
 * A request whose uri carries a query is a GET (RequestProcessor has put its params there already); one with params
 * and no query is a POST whose params go form-encoded in the body. A non-2xx answer throws {@link RequestFailException};
 * the connect and read timeouts throw {@link java.net.SocketTimeoutException}.
 */
public class PPHttpClient {

	static final int CONNECT_TIMEOUT = 10000;
	static final int READ_TIMEOUT = 30000;

	private static final PPHttpClient client = new PPHttpClient();

	public static PPHttpClient getClient() {
		return client;
	}

	public <R> R execute(Uri uri, Map<String, Object> headers, Map<String, Object> params, PPHandler<R> handler) throws IOException {
		boolean post = uri.getQuery() == null && params != null && !params.isEmpty();
		HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (headers != null) {
				for (Map.Entry<String, Object> e : headers.entrySet()) {
					if (e.getValue() != null) {
						conn.setRequestProperty(e.getKey(), e.getValue().toString());
					}
				}
			}
			if (post) {
				byte[] body = RequestHelper.appendUrlParam(params).getBytes("UTF-8");
				conn.setRequestMethod(HttpMethod.POST.name());
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				try {
					os.write(body);
				} finally {
					Util.closeQuietly(os);
				}
			} else {
				conn.setRequestMethod(HttpMethod.GET.name());
			}

			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new RequestFailException(new BasicStatusLine(HttpVersion.HTTP_1_1, status, conn.getResponseMessage()));
			}
			InputStream in = conn.getInputStream();
			try {
				return handler.handleResponse(in);
			} finally {
				Util.closeQuietly(in);
			}
		} finally {
			conn.disconnect();
		}
	}
}
