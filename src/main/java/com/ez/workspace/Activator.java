package com.ez.workspace;

import java.util.Properties;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The workspace part of the platform. It keeps the repository database settings of the servers that projects are
 * shared from, in the instance preferences (node "com.ez.workspace/dbSettings/&lt;server host&gt;", one key a
 * setting).
 */
public class Activator {

	private static final Logger L = LoggerFactory.getLogger(Activator.class);

	/**
	 * Made when the class loads; every caller shares this one instance.
	 */
	private static final Activator DEFAULT = new Activator();

	public static Activator getDefault() {
		return DEFAULT;
	}

	/**
	 * The repository database settings of a server: "database.server.type", "database.server.ip",
	 * "database.server.port", "database.server.instance", "database.name", "database.user" and "database.pass"
	 * (encrypted).
	 * @param serverHost the server host
	 * @return the settings kept for the server; empty when there are none
	 */
	public Properties getDbSettings(String serverHost) {
		Properties result = new Properties();
		// node() creates missing nodes, so an unknown host gives an empty node, not an error.
		Preferences node = InstanceScope.INSTANCE.getNode("com.ez.workspace").node("dbSettings").node(serverHost); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			for (String key : node.keys()) {
				// Values are copied as stored; "database.pass" stays encrypted.
				result.setProperty(key, node.get(key, "")); //$NON-NLS-1$
			}
		} catch (BackingStoreException e) {
			// On a store failure the settings read so far are returned, with nothing to tell them
			// from complete ones.
			L.error("cannot read the database settings of server {}", serverHost, e); //$NON-NLS-1$
		}
		return result;
	}
}
