package com.ez.mu.itf;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * The multi-user server, as its clients reach it through the RMI registry (bound under {@link #NAME}).
 */
public interface Server extends Remote {

	String NAME = "com.ez.mu.server"; //$NON-NLS-1$

	/** The key of the server workspace's folder in the map of getServerWorkspace. */
	String SERVER_WORKSPACE_KEY = "server workspace key"; //$NON-NLS-1$

	/**
	 * @param refresh whether the server reads its workspace again
	 * @param user the user asking, or null
	 * @return the server workspace's settings (its folder under {@link #SERVER_WORKSPACE_KEY})
	 */
	Map<String, Object> getServerWorkspace(boolean refresh, String user) throws RemoteException;
}
