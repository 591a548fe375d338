package com.ez.workspace.mu.client.commands;

/**
 * A request to the multi-user server.
 */
public interface Command {

	/**
	 * Adds one named input to the request.
	 */
	void addInput(String key, Object value);
}
