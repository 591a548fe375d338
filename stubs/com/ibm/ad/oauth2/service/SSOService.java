package com.ibm.ad.oauth2.service;

import com.ibm.ad.oauth2.model.HttpResponseConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Stand-in for the sign-in service, which makes HTTP requests on behalf of the signed-in user. This one signs in to
 * nothing: it makes the plain GET request and hands the response to the consumer. It is registered as an OSGi service
 * under its own class name by the component OSGI-INF/com.ibm.ad.oauth2.service.SSOService.xml.
 */
public class SSOService {

	/**
	 * Requests the URL and hands the status code and the body (the error body when the code is 400 or above) to the
	 * consumer.
	 */
	public void request(URL url, HttpResponseConsumer consumer) throws IOException {
		URLConnection conn = url.openConnection();
		if (!(conn instanceof HttpURLConnection)) {
			throw new IOException("not an HTTP URL: " + url); //$NON-NLS-1$
		}
		HttpURLConnection http = (HttpURLConnection) conn;
		try {
			int code = http.getResponseCode();
			try (InputStream body = code >= 400 ? http.getErrorStream() : http.getInputStream()) {
				consumer.consume(code, body);
			}
		} finally {
			http.disconnect();
		}
	}
}
