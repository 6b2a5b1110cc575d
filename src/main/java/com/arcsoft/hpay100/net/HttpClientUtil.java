/*
 * Builds HTTP GET and POST requests with Apache HttpClient, sends them, and wraps accepted
 * responses in an HttpResult. The request methods turn optional form maps into URL-encoded bodies
 * or query strings, some first adding CommonParams. Every request method puts an Accept-Encoding
 * gzip entry into the header map, converts the map with toHeaders, and passes the request to
 * execute. execute adds a ResponseInterceptor, runs the request, and fills an HttpResult only for
 * status 200, 301 or 302; for any other status it returns null. Overloads without a client
 * argument create a new DefaultHttpClient per call, while the others use the caller's client and
 * its cookie store.
 */
package com.arcsoft.hpay100.net;

import android.content.Context;
import android.text.TextUtils;

import com.arcsoft.hpay100.utils.CommonParams;
import com.arcsoft.hpay100.utils.LogUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {

	public static final int CONNECT_TIMEOUT = 20000;

	public static final int SOCKET_TIMEOUT = 30000;

	public static final String ENCODING_UTF8 = "utf-8";

	public static final String ENCODING_GZIP = "gzip";

	/**
	 * Sends the form as a UTF-8 URL-encoded POST on a new client, without CommonParams, so only
	 * the caller's fields are sent.
	 */
	public static HttpResult postForm(Context context, String url,
			Map headerMap, Map formMap) throws IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		// A null form becomes an empty map, so an empty body is posted instead of failing in the
		// key loop.
		if (formMap == null) {
			formMap = new HashMap();
		}
		List params = new ArrayList();
		Iterator iter = formMap.keySet().iterator();
		while (iter.hasNext()) {
			String name = (String) iter.next();
			String value = (String) formMap.get(name);
			params.add(new BasicNameValuePair(name, value));
		}

		HttpPost post = new HttpPost(url);
		if (headerMap == null) {
			headerMap = new HashMap();
		}
		// The gzip entry is written into the caller's own header map, so that map keeps
		// Accept-Encoding after the call and any value the caller set for it is replaced.
		addGzipHeader(headerMap);

		if (headerMap != null) {
			post.setHeaders(toHeaders(headerMap));

		}

		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, ENCODING_UTF8);
		post.setEntity(entity);
		return execute(client, post);
	}

	/**
	 * Posts the JSON string unchanged as an application/json UTF-8 body on a new client; the body
	 * is also written to the debug log.
	 */
	public static HttpResult postJson(Context context, String url,
			Map headerMap, String json) throws IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);
		if (headerMap == null) {
			headerMap = new HashMap();
		}
		addGzipHeader(headerMap);
		if (headerMap != null) {
			post.setHeaders(toHeaders(headerMap));
		}
		LogUtils.debug("devTest", "json:" + json);
		StringEntity se = new StringEntity(json, ENCODING_UTF8);
		se.setContentEncoding("UTF-8");
		se.setContentType("application/json");
		post.setEntity(se);
		return execute(client, post);
	}

	/**
	 * put replaces any Accept-Encoding value already in the map, so every request built here asks
	 * for gzip.
	 */
	public static void addGzipHeader(Map headerMap) {
		headerMap.put("Accept-Encoding", ENCODING_GZIP);
	}

	/**
	 * Uses a new client and turns CommonParams on.
	 */
	public static HttpResult post(Context context, String url, Map headerMap,
			Map formMap, String charset) throws IOException {
		return post(context, url, headerMap, formMap, charset, true);
	}

	/**
	 * Uses the caller's client, so its cookie store carries over between calls, and turns
	 * CommonParams on.
	 */
	public static HttpResult post(Context context, String url, Map headerMap,
			Map formMap, String charset, DefaultHttpClient client) throws IOException {
		return post(context, url, headerMap, formMap, charset, client, true);
	}
	/**
	 * @param useCommonParams
	 *            是否使用公用请求参数
	 */
	public static HttpResult post(Context context, String url, Map headerMap,
			Map formMap, String charset, DefaultHttpClient client,
			boolean useCommonParams) throws IOException {
		// A null form becomes an empty map so CommonParams.add has a map to add to; whatever it
		// puts in the map is sent along with the caller's fields.
		if (formMap == null) {
			formMap = new HashMap();
		}
		if (useCommonParams) {

			CommonParams.add(context, formMap);
		}

		List params = new ArrayList();
		Iterator iter = formMap.keySet().iterator();
		while (iter.hasNext()) {
			String name = (String) iter.next();
			String value = (String) formMap.get(name);
			params.add(new BasicNameValuePair(name, value));
		}

		HttpPost post = new HttpPost(url);
		if (headerMap == null) {
			headerMap = new HashMap();
		}
		addGzipHeader(headerMap);

		if (headerMap != null) {
			post.setHeaders(toHeaders(headerMap));

		}
		// The body is encoded in the caller's charset, unlike postForm, which always uses UTF-8.
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, charset);
		post.setEntity(entity);
		return execute(client, post);
	}

	/**
	 * Same steps as the client-taking overload, but on a new client, so no cookies carry over from
	 * earlier calls.
	 */
	public static HttpResult post(Context context, String url, Map headerMap,
			Map formMap, String charset, boolean useCommonParams) throws IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		if (formMap == null) {
			formMap = new HashMap();
		}
		if (useCommonParams) {
			CommonParams.add(context, formMap);
		}

		List params = new ArrayList();
		Iterator iter = formMap.keySet().iterator();
		while (iter.hasNext()) {
			String name = (String) iter.next();
			String value = (String) formMap.get(name);
			params.add(new BasicNameValuePair(name, value));
		}

		HttpPost post = new HttpPost(url);
		if (headerMap == null) {
			headerMap = new HashMap();
		}
		addGzipHeader(headerMap);
		if (headerMap != null) {
			post.setHeaders(toHeaders(headerMap));
		}
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, charset);
		post.setEntity(entity);
		return execute(client, post);
	}
	/**
	 * Shortcut with UTF-8, CommonParams on and a new client.
	 */
	public static HttpResult get(Context context, String url, Map headerMap,
			Map formMap) throws IOException {

		return get(context, url, headerMap, formMap, "UTF-8", true);

	}

	public static HttpResult get(Context context, String url, Map headerMap,
			Map formMap, String charset, DefaultHttpClient client) throws IOException {

		return get(context, url, headerMap, formMap, charset, client, true);

	}

	/**
	 * Query keys and values are URL-encoded in charset.
	 */
	public static HttpResult get(Context context, String url, Map headerMap,
			Map formMap, String charset, DefaultHttpClient client,
			boolean useCommonParams) throws IOException {
		if (formMap == null) {
			formMap = new HashMap();
		}
		if (useCommonParams) {

			CommonParams.add(context, formMap);
		}

		String link = url + (formMap == null ? "" : buildQueryString(url, formMap, charset));
		HttpGet httpGet = new HttpGet(link);
		if (headerMap == null) {
			headerMap = new HashMap();
		}
		addGzipHeader(headerMap);
		if (headerMap != null) {

			httpGet.setHeaders(toHeaders(headerMap));
		}
		return execute(client, httpGet);
	}

	/**
	 * The client is created only after CommonParams are added; it is new per call, so no cookies
	 * carry over.
	 */
	public static HttpResult get(Context context, String url, Map headerMap,
			Map formMap, String charset, boolean useCommonParams) throws IOException {
		if (formMap == null) {
			formMap = new HashMap();
		}
		if (useCommonParams) {
			CommonParams.add(context, formMap);
		}

		DefaultHttpClient client = new DefaultHttpClient();

		String link = url + (formMap == null ? "" : buildQueryString(url, formMap, charset));
		HttpGet httpGet = new HttpGet(link);
		if (headerMap == null) {
			headerMap = new HashMap();
		}
		addGzipHeader(headerMap);
		if (headerMap != null) {

			httpGet.setHeaders(toHeaders(headerMap));
		}
		return execute(client, httpGet);
	}

	public static HttpResult execute(AbstractHttpClient client,
			HttpUriRequest httpRequest) throws IOException {
		HttpResponse httpResponse = null;
		HttpResult httpResult = null;

		try {
			// Sets the hostname verifier on the default SSLSocketFactory instance, not on this
			// client; any exception is only printed, and the request still goes ahead.
			SSLSocketFactory.getSocketFactory().setHostnameVerifier(
					new BrowserCompatHostnameVerifier());
		} catch (Exception e) {
			e.printStackTrace();
		}

		client.addResponseInterceptor(new ResponseInterceptor());

		httpResponse = client.execute(httpRequest);
		httpResult = new HttpResult();

		if (httpResponse != null) {

			int statusCode = httpResponse.getStatusLine().getStatusCode();

			// Only 200, 301 and 302 produce a result; other codes fall through to the null return.
			if (HttpStatus.SC_OK == statusCode || HttpStatus.SC_MOVED_PERMANENTLY == statusCode
					|| HttpStatus.SC_MOVED_TEMPORARILY == statusCode) {

				httpResult.setStatusCode(statusCode);
				httpResult.setHeaders(httpResponse.getAllHeaders());
				// Cookies come from the client's whole cookie store, so with a reused client they
				// include cookies from earlier requests.
				httpResult.setCookieString(cookiesToString(client
						.getCookieStore().getCookies()));
				httpResult.setCookieMap(cookiesToMap(client.getCookieStore()
						.getCookies()));
				// The entity is handed over unread; the caller that gets the HttpResult reads and
				// releases it.
				httpResult.setEntity(httpResponse.getEntity());
				httpResult.setRequest(httpRequest);

				if (HttpStatus.SC_MOVED_PERMANENTLY == statusCode
						|| HttpStatus.SC_MOVED_TEMPORARILY == statusCode) {
					// For 301/302, the redirect URL comes from the Location entry of the result's
					// header map, which is stored as a Header.
					HashMap headerMap = httpResult.getHeaderMap();
					if (headerMap != null
							&& headerMap.get("Location") != null) {
						httpResult.setRedirectUrl(((Header) headerMap
								.get("Location")).getValue());
					}
				}

				return httpResult;
			}
			// The body of a rejected response is consumed so the connection is released before
			// returning null.
			EntityUtils.consume(httpResponse.getEntity());
		}

		return null;
	}

	/**
	 * Later cookies with the same name replace earlier ones in the map.
	 */
	public static Map cookiesToMap(List list) {
		Map map = new HashMap(list.size());
		Iterator it = list.iterator();

		while (it.hasNext()) {
			Cookie c = (Cookie) it.next();
			map.put(c.getName(), c.getValue());
		}

		return map;
	}

	/**
	 * The array is sized to the map, and each key and value is cast to String.
	 */
	public static Header[] toHeaders(Map headerMap) {
		Header[] headers = new BasicHeader[headerMap.size()];
		int i = 0;

		Iterator iter = headerMap.keySet().iterator();
		while (iter.hasNext()) {
			String name = (String) iter.next();
			String value = (String) headerMap.get(name);
			headers[i++] = new BasicHeader(name, value);
		}

		return headers;
	}

	/**
	 * Starts with "&" only when the URL contains "?" after its first character; otherwise it
	 * starts with "?". The trailing "&" is cut off, so {a: "1", b: "2"} gives "?a=1&b=2" in the
	 * map's iteration order.
	 */
	public static String buildQueryString(String url, Map data, String charset)
			throws UnsupportedEncodingException {
		String urlString = "";
		if (!TextUtils.isEmpty(url) && url.indexOf("?") > 0) {
			urlString = "&";
		} else {
			urlString = "?";
		}

		Iterator iter = data.keySet().iterator();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			String value = (String) data.get(key);

			urlString = urlString + URLEncoder.encode(key, charset) + "="
					+ URLEncoder.encode(value, charset) + "&";
		}

		return urlString.substring(0, urlString.length() - 1);
	}

	/**
	 * Joins cookies as "a=1;b=2" and drops the final ";"; an empty list gives "".
	 */
	public static String cookiesToString(List list) {
		StringBuffer sb = new StringBuffer();

		Iterator it = list.iterator();

		while (it.hasNext()) {
			Cookie c = (Cookie) it.next();

			sb.append(c.getName()).append("=").append(c.getValue()).append(";");
		}

		if (sb.length() > 0) {

			sb.deleteCharAt(sb.length() - 1);
		}

		return sb.toString();
	}
}
