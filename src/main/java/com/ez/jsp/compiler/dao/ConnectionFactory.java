package com.ez.jsp.compiler.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Pattern;

/**
 * Opens connections to a repository database: the server named by the JDBC URL, switched to the
 * database (catalog) of the repository.
 */
public class ConnectionFactory {

	/**
	 * A letter or underscore, then letters, digits or underscores. No "]" can get in, so the name
	 * can't end the bracket quoting in create.
	 */
	private static final Pattern DB_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*"); //$NON-NLS-1$

	private final String url;

	private final String user;

	private final String password;

	private final String catalog;

	public ConnectionFactory(String url, String user, String password, String catalog) {
		this.url = url;
		this.user = user;
		this.password = password;
		this.catalog = catalog;
	}

	/**
	 * Opens a connection and makes the repository database the current one. The JDBC driver must
	 * be registered already.
	 * 
	 * @return an open connection; the caller gives it back through {@link #close(Connection)}
	 * @throws SQLException when the server refuses the connection or the database can't be used
	 */
	public Connection create() throws SQLException {
		// a database name can't be a statement parameter, so only a plain name is let through
		if (catalog == null || !DB_NAME.matcher(catalog).matches()) {
			throw new SQLException("Invalid database name: " + catalog); //$NON-NLS-1$
		}
		// Opened only after the name check, so a rejected name never costs a connection.
		Connection conn = DriverManager.getConnection(url, user, password);
		try (Statement st = conn.createStatement()) {
			// The brackets quote the name as an identifier.
			st.execute("USE [" + catalog + "]"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (SQLException e) {
			// The caller never gets a connection whose USE failed, so it is closed here before the
			// error goes on.
			conn.close();
			throw e;
		}
		return conn;
	}

	/**
	 * Closes a connection made by {@link #create()}; null is ignored.
	 */
	public void close(Connection conn) throws SQLException {
		if (conn != null) {
			conn.close();
		}
	}
}
