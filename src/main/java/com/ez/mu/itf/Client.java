package com.ez.mu.itf;

/**
 * A client of the multi-user server.
 */
public interface Client {

	/** The remote stub through which the server calls the client back. */
	Object getClientStub();
}
