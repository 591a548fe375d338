package com.ez.workspace.mu.client;

import com.ez.mu.itf.Client;

/**
 * This workspace as a client of the multi-user server. The stub through which the server calls the client back
 * exists only while the workspace is signed in to a server; without one it is null.
 */
public class ClientAdapter {

	/**
	 * The one client of this workspace.
	 */
	private static final ClientAdapter INSTANCE = new ClientAdapter();

	private Client clientStub;

	private ClientAdapter() {
	}

	public static ClientAdapter getClient() {
		return INSTANCE;
	}

	/** The client's stub, or null when the workspace is not signed in to a server. */
	public Client getClientStub() {
		return clientStub;
	}

	public void setClientStub(Client clientStub) {
		this.clientStub = clientStub;
	}

	/**
	 * Signs the workspace in, when it is not yet: servers know its client by the user's name.
	 * 
	 * @return the client's stub
	 */
	public synchronized Client signIn() {
		// Only the first call creates the stub; later calls return the same one until
		// setClientStub replaces it.
		if (clientStub == null) {
			String user = System.getProperty("user.name"); //$NON-NLS-1$
			// The stub is a lambda that returns the user name read at sign-in.
			clientStub = () -> user;
		}
		return clientStub;
	}
}
