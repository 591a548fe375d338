package com.ez.analysis.db.preferences;

import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IScopeContext;

/**
 * The repository database preferences (node "com.ez.analysis.db") and the connection URL and JDBC driver of each
 * database server type: "sqlServer" and "HSQL".
 */
public class DBPreferencesUtil {

	private static final String NODE = "com.ez.analysis.db"; //$NON-NLS-1$

	private static final String SQL_SERVER = "sqlServer"; //$NON-NLS-1$

	private static final String HSQL = "HSQL"; //$NON-NLS-1$

	/** The preference holding the database name, per server type. */
	private static final Map<String, String> DB_NAME_KEYS = Map.of(
			SQL_SERVER, "sqlDbNamePreference", //$NON-NLS-1$
			HSQL, "hsqlDbNamePreference"); //$NON-NLS-1$

	/**
	 * Map.of rejects null keys and values, so every default is non-null and a null from
	 * getDefaultValue means only an unknown key.
	 */
	private static final Map<String, Object> DEFAULTS = Map.of(
			"dbServerPreference", SQL_SERVER, //$NON-NLS-1$
			"hsqlPortPreference", "9001", //$NON-NLS-1$ //$NON-NLS-2$
			"usrNamePreference", "sa", //$NON-NLS-1$ //$NON-NLS-2$
			"passwPreference", "", //$NON-NLS-1$ //$NON-NLS-2$
			"sqlDbNamePreference", "ezrepository", //$NON-NLS-1$ //$NON-NLS-2$
			"hsqlDbNamePreference", "ezrepository"); //$NON-NLS-1$ //$NON-NLS-2$

	private DBPreferencesUtil() {
	}

	/**
	 * The default value of a preference of the "com.ez.analysis.db" node, or null for an unknown one. The password
	 * is stored encrypted; its default is the empty one.
	 */
	public static Object getDefaultValue(String key) {
		return DEFAULTS.get(key);
	}

	/**
	 * The JDBC URL of a database on a server of that type; a missing host is this machine, a missing port or
	 * instance the server's default. The HSQL URL ends with "/", the database name is appended by the caller.
	 * @return the URL, or null for an unknown server type
	 */
	public static String getDBServerURL(String dbServer, String host, String port, String instanceName, String dbName) {
		// An empty host counts as missing, the same as null.
		String server = isEmpty(host) ? "localhost" : host; //$NON-NLS-1$
		// The server type is matched case-insensitively, so "sqlserver" also selects SQL Server.
		if (SQL_SERVER.equalsIgnoreCase(dbServer)) {
			StringBuilder url = new StringBuilder("jdbc:sqlserver://").append(server); //$NON-NLS-1$
			if (!isEmpty(instanceName)) {
				url.append('\\').append(instanceName);
			}
			if (!isEmpty(port)) {
				url.append(':').append(port);
			}
			if (!isEmpty(dbName)) {
				url.append(";databaseName=").append(dbName); //$NON-NLS-1$
			}
			return url.toString();
		}
		if (HSQL.equalsIgnoreCase(dbServer)) {
			return "jdbc:hsqldb:hsql://" + server + ":" //$NON-NLS-1$ //$NON-NLS-2$
					+ (isEmpty(port) ? (String) getDefaultValue("hsqlPortPreference") : port) + "/"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return null;
	}

	/** The JDBC driver class of the server type, or null for an unknown one. */
	public static String getDefaultDriverClass(String dbServer) {
		if (SQL_SERVER.equalsIgnoreCase(dbServer)) {
			return "com.microsoft.sqlserver.jdbc.SQLServerDriver"; //$NON-NLS-1$
		}
		if (HSQL.equalsIgnoreCase(dbServer)) {
			return "org.hsqldb.jdbc.JDBCDriver"; //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * The database name preference of the server type.
	 * @param scopes the scopes looked up, or null for the default lookup order
	 * @return the name, or null for an unknown server type
	 */
	public static String readDbNameValue(String dbServer, IScopeContext[] scopes) {
		String key = null;
		// A scan because Map.of can't be looked up ignoring case; no two keys differ only in case,
		// so at most one matches.
		for (Map.Entry<String, String> e : DB_NAME_KEYS.entrySet()) {
			if (e.getKey().equalsIgnoreCase(dbServer)) {
				key = e.getValue();
			}
		}
		if (key == null) {
			return null;
		}
		// Falls back to the built-in default when no scope holds the key.
		return Platform.getPreferencesService().getString(NODE, key, (String) getDefaultValue(key), scopes);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
