package com.ez.java.compiler.compiler.manager;

import java.util.Properties;

/**
 * The connection settings of a repository database, kept as properties: "jdbcdriver", "url", "dbname", "user",
 * "password" (plain) and "dbServer" (the server type).
 */
public class RepositorySettings {

	/**
	 * Starts empty, so every getter returns null until properties are set.
	 */
	private Properties properties = new Properties();

	/**
	 * Replaces the whole set instead of merging into it; a getter returns null for any key the new
	 * set lacks.
	 */
	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public String getDriver() {
		return properties.getProperty("jdbcdriver"); //$NON-NLS-1$
	}

	public String getJDBCConnectionString() {
		return properties.getProperty("url"); //$NON-NLS-1$
	}

	public String getDBName() {
		return properties.getProperty("dbname"); //$NON-NLS-1$
	}

	public String getUser() {
		return properties.getProperty("user"); //$NON-NLS-1$
	}

	public String getPass() {
		return properties.getProperty("password"); //$NON-NLS-1$
	}

	public String getDBServerType() {
		return properties.getProperty("dbServer"); //$NON-NLS-1$
	}
}
