package com.ibm.ad.oauth2.model;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the response holder of the sign-in service (see {@link com.ibm.ad.oauth2.service.SSOService}): it
 * keeps the HTTP status code and the body, read as UTF-8 text, of one response.
 */
public class HttpResponseConsumer {

	private int httpCode;
	private String content;

	/**
	 * Takes the response: its status code and its body, which may be null when the response has none.
	 */
	public void consume(int httpCode, InputStream body) throws IOException {
		this.httpCode = httpCode;
		this.content = body == null ? null : new String(body.readAllBytes(), StandardCharsets.UTF_8);
	}

	public int getHttpCode() {
		return httpCode;
	}

	/**
	 * The body of the response, null when it had none.
	 */
	public String getContent() {
		return content;
	}
}
