package com.brareno.core.internal.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.brareno.core.exception.RequestFailException;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.District;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PPHttpClient against a local server that echoes what it got: "METHOD uri|body|x-test header". */
@RunWith(RobolectricTestRunner.class)
public class PPHttpClientTest {

	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String uri = ex.getRequestURI().toString();
				String answer = uri.startsWith("/miscs/areas/")
						? "{\"result_code\":\"000\",\"value\":[{\"district_srl\":11,\"county_srl\":3,\"county_name\":\"" + uri + "\"}]}"
						: ex.getRequestMethod() + " " + uri + "|" + new String(ex.getRequestBody().readAllBytes(), "UTF-8") + "|" + ex.getRequestHeaders().getFirst("x-test");
				byte[] bytes = answer.getBytes("UTF-8");
				ex.sendResponseHeaders(uri.startsWith("/missing") ? 404 : 200, bytes.length);
				OutputStream os = ex.getResponseBody();
				os.write(bytes);
				os.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void getSendsTheUriQueryAndPostSendsAFormBody() throws Exception {
		PPHttpClient client = PPHttpClient.getClient();
		String get = client.execute(Uri.parse(base + "/apps/1?a=1"), Util.newMap("x-test", "h1"), Util.newMap("a", 1),
				BasicJsonUrlRequest.BODY_HANDLER);
		assertEquals("GET /apps/1?a=1||h1", get);

		String post = client.execute(Uri.parse(base + "/accounts/3/login"), Util.newMap("x-test", "h2"),
				Util.newLinkedHashMap("login_id", "a@b.c", "passwd", "p w&"), BasicJsonUrlRequest.BODY_HANDLER);
		assertEquals("POST /accounts/3/login|login_id=a%40b.c&passwd=p+w%26|h2", post);
	}

	@Test
	public void non2xxThrowsRequestFailWithItsStatusLine() throws Exception {
		try {
			PPHttpClient.getClient().execute(Uri.parse(base + "/missing"), null, null, BasicJsonUrlRequest.BODY_HANDLER);
			fail();
		} catch (RequestFailException e) {
			assertEquals(404, e.getStatusLine().getStatusCode());
			assertEquals("404:Not Found", e.getMessage());
		}
	}

	@Test
	public void processorCallsTheApiAndParsesItsAnswer() throws Throwable {
		RequestProcessor processor = new RequestProcessor("127.0.0.1", "", server.getAddress().getPort());
		List<District> counties = processor.execV2(RequestFactory.MISC_LIST_DISTRICT, Util.newMap("district_srl", 11));
		assertEquals(3, counties.get(0).getCountySrl());
		String uri = counties.get(0).getCountyName();
		assertTrue(uri, uri.startsWith("/miscs/areas/11?") && uri.contains("device_cd=ANDROID") && uri.contains("local_cd="));
	}
}
