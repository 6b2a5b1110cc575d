/*
 * Holds the result of one accepted exchange: the status, headers, cookies, the entity still to be
 * read, and the redirect target for a 301 or 302. Plain setters fill it after the exchange. The
 * entity is not read here, so the caller reads or consumes it, as the tests do with EntityUtils.
 */
package com.arcsoft.hpay100.net;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * What HttpClientUtil.execute reads off a 200, 301 or 302 response.
 */
public class HttpResult {

	private int statusCode;

	private Header[] headers;

	private String cookieString;

	/**
	 * Cookie name to value; the tests expect sid mapped to abc for a Set-Cookie of sid=abc;
	 * Path=/.
	 */
	private Map cookieMap;

	private HttpEntity entity;

	private HttpUriRequest request;

	/**
	 * For a redirect, the tests expect the absolute Location the server sent.
	 */
	private String redirectUrl;

	/**
	 * Header name to Header; a later header with the same name replaces an earlier one.
	 */
	public HashMap getHeaderMap() {
		// With no headers set, an empty map is returned rather than null.
		HashMap map = new HashMap();
		if (headers != null) {
			for (Header header : headers) {
				map.put(header.getName(), header);
			}
		}
		return map;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setHeaders(Header[] headers) {
		this.headers = headers;
	}

	public String getCookieString() {
		return cookieString;
	}

	public void setCookieString(String cookieString) {
		this.cookieString = cookieString;
	}

	public Map getCookieMap() {
		return cookieMap;
	}

	public void setCookieMap(Map cookieMap) {
		this.cookieMap = cookieMap;
	}

	public HttpEntity getEntity() {
		return entity;
	}

	public void setEntity(HttpEntity entity) {
		this.entity = entity;
	}

	public void setRequest(HttpUriRequest request) {
		this.request = request;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}
}
