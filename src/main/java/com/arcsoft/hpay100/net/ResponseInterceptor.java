/*
 * For every response it sees, swaps a gzip-encoded entity for one that decodes while it is read,
 * so callers get plain bytes.
 */
package com.arcsoft.hpay100.net;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.protocol.HttpContext;

/**
 * Replaces a gzip-encoded response entity by one that reads it decoded.
 */
public class ResponseInterceptor implements HttpResponseInterceptor {

	public void process(HttpResponse response, HttpContext context) {
		HttpEntity entity = response.getEntity();
		// An entity that is already wrapped is skipped, so it is never decoded twice.
		if (entity == null || entity instanceof GzipDecompressingEntity) {
			return;
		}
		Header encoding = entity.getContentEncoding();
		// The match ignores case.
		if (encoding != null && HttpClientUtil.ENCODING_GZIP.equalsIgnoreCase(encoding.getValue())) {
			response.setEntity(new GzipDecompressingEntity(entity));
		}
	}
}
