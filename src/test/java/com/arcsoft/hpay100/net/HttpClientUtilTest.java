/*
 * Checks HttpClientUtil against a local com.sun.net.httpserver server on a free port. One handler
 * records the query, body, Cookie and Content-Type of each request in fields, then chooses its
 * reply by path. /missing gets a 404, /moved a 302, /cookie a Set-Cookie, /gzip a gzip body, and
 * every other path plain hello. Each test makes a request and then reads those fields, so it
 * checks what was sent as well as what came back.
 */
package com.arcsoft.hpay100.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpClientUtilTest {
	private HttpServer server;
	private String base;
	private Context context;
	private String lastQuery;
	private String lastBody;
	private String lastCookie;
	private String lastContentType;

	@Before
	public void startServer() throws IOException {
		context = RuntimeEnvironment.getApplication();
		// Port 0 takes a free port; base is built from the port actually bound once the server
		// starts.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The raw query keeps its percent-encoding, so the tests compare the encoded form
				// exactly.
				lastQuery = exchange.getRequestURI().getRawQuery();
				// The body is read for every method, and a GET gives an empty string.
				lastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				lastCookie = exchange.getRequestHeaders().getFirst("Cookie");
				lastContentType = exchange.getRequestHeaders().getFirst("Content-Type");
				String path = exchange.getRequestURI().getPath();
				byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
				if (path.equals("/missing")) {
					// A length of -1 sends no body at all.
					exchange.sendResponseHeaders(404, -1);
				} else if (path.equals("/moved")) {
					exchange.getResponseHeaders().set("Location", base + "elsewhere");
					exchange.sendResponseHeaders(302, -1);
				} else {
					if (path.equals("/cookie")) {
						exchange.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
					} else if (path.equals("/gzip")) {
						ByteArrayOutputStream zipped = new ByteArrayOutputStream();
						// Closing the gzip stream writes its trailer; the compressed bytes then
						// replace hello, and the length sent below is their count.
						GZIPOutputStream gzip = new GZIPOutputStream(zipped);
						gzip.write(body);
						gzip.close();
						body = zipped.toByteArray();
						exchange.getResponseHeaders().set("Content-Encoding", "gzip");
					}
					exchange.sendResponseHeaders(200, body.length);
					exchange.getResponseBody().write(body);
				}
				// Closing each exchange ends the response, so the client's read completes.
				exchange.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		// Stopping with no delay lets the next test start its own server at once.
		server.stop(0);
	}

	private static Map<String, String> form(String name, String value) {
		Map<String, String> form = new HashMap<String, String>();
		form.put(name, value);
		return form;
	}

	@Test
	public void formPostCarriesCommonParamsOnlyWhenAsked() throws IOException {
		HttpResult result = HttpClientUtil.post(context, base + "form", null, form("name", "a b"), "UTF-8");
		assertEquals(200, result.getStatusCode());
		assertEquals("hello", EntityUtils.toString(result.getEntity(), "UTF-8"));
		// The value a b is form-encoded as a+b; post also adds packageName and sdkVersion, and 35
		// is the SDK level the runner reports.
		assertTrue(lastBody, lastBody.contains("name=a+b"));
		assertTrue(lastBody, lastBody.contains("packageName=" + context.getPackageName()));
		assertTrue(lastBody, lastBody.contains("sdkVersion=35"));

		// postForm sends only the given form, so the body is exactly name=x.
		HttpClientUtil.postForm(context, base + "form", null, form("name", "x"));
		assertEquals("name=x", lastBody);
	}

	@Test
	public void jsonPostSendsTheStringAsJson() throws IOException {
		// The string holds é, so the comparison shows it goes out as UTF-8, unchanged.
		HttpClientUtil.postJson(context, base + "json", null, "{\"a\":\"\u00e9\"}");
		assertEquals("{\"a\":\"\u00e9\"}", lastBody);
		assertTrue(lastContentType, lastContentType.startsWith("application/json"));
	}

	@Test
	public void getAppendsTheQueryWithQuestionMarkOrAmpersand() throws IOException {
		HttpClientUtil.get(context, base + "get", null, form("k", "v"), "UTF-8", false);
		assertEquals("k=v", lastQuery);
		// When the URL already has a query, the new pairs follow an &, giving a=1&k=v.
		HttpClientUtil.get(context, base + "get?a=1", null, form("k", "v"), "UTF-8", false);
		assertEquals("a=1&k=v", lastQuery);
		HttpClientUtil.get(context, base + "get", null, form("k", "a b&c=\u00e9"), "UTF-8", false);
		// Space becomes +, & becomes %26, = becomes %3D and é becomes its UTF-8 bytes %C3%A9, so
		// the value cannot split into more pairs.
		assertEquals("k=a+b%26c%3D%C3%A9", lastQuery);
		// The four-argument get adds packageName even with no form, whereas the calls passing
		// false added nothing, as the exact k=v checked.
		HttpClientUtil.get(context, base + "get", null, null);
		assertTrue(lastQuery, lastQuery.contains("packageName=" + context.getPackageName()));
	}

	@Test
	public void sharedClientKeepsAndReportsCookies() throws IOException {
		// One client shared by two calls keeps its cookie store, which the second request shows.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpResult first = HttpClientUtil.post(context, base + "cookie", null, null, "UTF-8", client);
		assertEquals("sid=abc", first.getCookieString());
		assertEquals("abc", first.getCookieMap().get("sid"));
		// Consuming the entity frees the connection before the same client makes its next call.
		EntityUtils.consume(first.getEntity());
		HttpClientUtil.get(context, base + "next", null, null, "UTF-8", client);
		assertEquals("sid=abc", lastCookie);
	}

	@Test
	public void gzipBodyArrivesDecoded() throws IOException {
		// The server sent gzip bytes, so reading hello back shows the body was decoded on the way.
		HttpResult result = HttpClientUtil.get(context, base + "gzip", null, null);
		assertEquals("hello", EntityUtils.toString(result.getEntity(), "UTF-8"));
	}

	@Test
	public void redirectIsReportedAndOtherStatusesGiveNull() throws IOException {
		// A 302 is not followed: its status and Location come back, while the 404 below gives
		// null.
		HttpResult moved = HttpClientUtil.post(context, base + "moved", null, null, "UTF-8");
		assertEquals(302, moved.getStatusCode());
		assertEquals(base + "elsewhere", moved.getRedirectUrl());
		assertNull(HttpClientUtil.post(context, base + "missing", null, null, "UTF-8"));
	}
}
