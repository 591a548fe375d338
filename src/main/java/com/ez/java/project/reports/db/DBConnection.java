package com.ez.java.project.reports.db;

import com.ez.analysis.db.preferences.DBPreferencesUtil;
import com.ez.internal.utils.PasswUtil;
import com.ez.internal.utils.Utils;
import com.ez.java.compiler.compiler.manager.RepositorySettings;
import com.ez.workspace.Activator;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.spec.SecretKeySpec;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that build JDBC connections from project settings, workbench preferences or a
 * server host's settings. The values sit in static fields, so each call overwrites those left by
 * the previous one.
 */
public class DBConnection {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5737-B16" +  //$NON-NLS-1$
		"\n\ufffd\ufffd Copyright Sample Vendor 2003, 2016." + //$NON-NLS-1$
		"\nUS Government Users Restricted Rights - Use, duplication or disclosure" + //$NON-NLS-1$
		"\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n"; //$NON-NLS-1$

	private static Logger L = LoggerFactory.getLogger(DBConnection.class);

	//statements are identified by a number
	private Map<Integer,PreparedStatement> prepareds = new HashMap<Integer, PreparedStatement>();
	private Connection connection;

	/**
	 * Written by initPreferences and read by open, getConnection and getRepositorySettings.
	 */
	static RepositorySettings settings;

	static String name;

	static String url;

	static String user;

	static String password;

	boolean isOpen = false;


	/**
	 * Returns a Connection to the database having the given preferences from the Preferences window,
	 * or other suppliers of database settings
	 * @param prj the project for which the connection is requested; if it is not null the db settings will be read from the project
	 * @param serverHost
	 * @param serverPort
	 * @throws Exception
	 */
	public static Connection getConnection(IProject prj, String serverHost, Integer serverPort) throws Exception {

		try {
			// Order matters: initPreferences fills settings, then open registers the driver and
			// copies name, url, user and password, which DriverManager needs next.
			initPreferences(prj, serverHost, serverPort);
			open();
			L.debug(url);
			Connection connection = DriverManager.getConnection(url, user, password);
			//on SQL Server select the configured database
			RepositorySettings repSettings = settings; 
			String dbServer = repSettings.getDBServerType();
			// A project-based call always sets the server type to "sqlServer", so it always takes
			// this branch.
			if (dbServer.equalsIgnoreCase("sqlServer")) { //$NON-NLS-1$
				Statement statement = connection.createStatement();
				statement.execute("USE " + name); //$NON-NLS-1$
				statement.close();
			}
			return connection;
		} catch (SQLException e) {
			// Only SQLException is wrapped, keeping its cause; exceptions from open pass through
			// as thrown.
			throw new Exception(e.getMessage(),  e);
		}

	}


	public static Connection getConnection(String serverHost, Integer serverPort, String prjName) throws Exception {
		// A null project name makes the settings come from the preferences or the server host
		// instead.
		IProject prj = prjName != null ? ResourcesPlugin.getWorkspace().getRoot().getProject(prjName) : null;
		return getConnection(prj, serverHost, serverPort);
	}

	/**
	 * Returns the repository settings for the given project or server host.
	 * @param prj
	 * @param serverHost
	 * @param serverPort
	 */
	public static RepositorySettings getRepositorySettings(IProject prj, String serverHost, Integer serverPort) {
		initPreferences(prj, serverHost, serverPort);
		// The settings are read again on every call and replace the shared static value.
		return settings;

	}

	/**
	 * Creates a db connection using the fixed test settings.
	 * @throws Exception a message with the error.
	 */
	private static Connection getConnectionForTest() throws Exception {

		// Unlike getConnection, this always issues USE, whatever the server type.
		try {
			openForTest();
			Connection connection = DriverManager.getConnection(url, user, password);
			//select the configured database
			Statement statement = connection.createStatement();
			statement.execute("USE " + name); //$NON-NLS-1$
			statement.close();
			return connection;
		} catch (SQLException e) {
			// Only the message is carried; the SQLException is not kept as the cause.
			throw new Exception(e.getMessage());
		}

	}

	private boolean isClosed() throws SQLException {
		return connection.isClosed();
	}

	private void release() throws SQLException {
		for (PreparedStatement statement : prepareds.values()) {
			statement.close();
		}
		prepareds.clear();
		connection.close();
	}

	/**
	 * Reads db settings; if a project is specified then db settings from project are used, otherwise
	 * db settings are read from the Preferences window or from the settings of the given server host.
	 * @param project
	 * @param serverHost
	 * @param serverPort
	 */
	private static void initPreferences(IProject project, String serverHost, Integer serverPort) {
		String dbServer = null;
		String dbServerHost = null;
		String dbName = null;
		String url = null;
		String driver = null;
		String port = null;
		String user = null;
		String pass = null;
		String instanceName = null;
		// Project settings take precedence over serverHost, and a project always targets SQL
		// Server.
		if (project != null && project.getName() != null){
			dbServer = "sqlServer"; //$NON-NLS-1$
			dbServerHost = Utils.getProjectSQLHost(project);
			port = Utils.getProjectSQLPort(project);
			dbName = Utils.getProjectDB(project);
			instanceName = Utils.getProjectSQLInstance(project);
			user = Utils.getProjectSQLUser(project);
			pass = Utils.getProjectSQLPassw( project);

			url = DBPreferencesUtil.getDBServerURL(dbServer, dbServerHost, port, instanceName, dbName);

		} else {

			// Without a host, values come from the "com.ez.analysis.db" preferences, with defaults
			// from DBPreferencesUtil. The URL is built before the port is read, with null host,
			// port and instance.
			if (serverHost == null){
				IPreferencesService service = Platform.getPreferencesService();

				dbServer = service.getString("com.ez.analysis.db", //$NON-NLS-1$
						"dbServerPreference", //$NON-NLS-1$
						(String) DBPreferencesUtil.getDefaultValue("dbServerPreference"), //$NON-NLS-1$
						null);

				dbName = DBPreferencesUtil.readDbNameValue(dbServer, null);

				url = DBPreferencesUtil.getDBServerURL(dbServer, null, null, null, dbName);

				port = service.getString("com.ez.analysis.db", //$NON-NLS-1$
						"hsqlPortPreference", //$NON-NLS-1$
						(String) DBPreferencesUtil.getDefaultValue("hsqlPortPreference"), //$NON-NLS-1$
						null);

				user = service.getString("com.ez.analysis.db", //$NON-NLS-1$
						"usrNamePreference", //$NON-NLS-1$
						(String) DBPreferencesUtil.getDefaultValue("usrNamePreference"), //$NON-NLS-1$
						null);

				pass = service.getString("com.ez.analysis.db", //$NON-NLS-1$
						"passwPreference", //$NON-NLS-1$
						(String) DBPreferencesUtil.getDefaultValue("passwPreference"), //$NON-NLS-1$
						null);


			} else {

				// With a host, values come from that host's properties; a missing key gives null.
				Properties prop = Activator.getDefault().getDbSettings(serverHost);

				dbServer = prop.getProperty("database.server.type"); //$NON-NLS-1$
				dbServerHost = prop.getProperty("database.server.ip"); //$NON-NLS-1$
				port = prop.getProperty("database.server.port"); //$NON-NLS-1$
				user = prop.getProperty("database.user"); //$NON-NLS-1$
				pass = prop.getProperty("database.pass"); //$NON-NLS-1$
				instanceName = prop.getProperty("database.server.instance"); //$NON-NLS-1$
				dbName = prop.getProperty("database.name"); //$NON-NLS-1$

				url = DBPreferencesUtil.getDBServerURL(dbServer, dbServerHost, port, instanceName, dbName);

			}
		}

		// The driver class follows dbServer in all three branches.
		driver = DBPreferencesUtil.getDefaultDriverClass(dbServer);
	
		Properties prop = new Properties();
		prop.put("jdbcdriver", driver); //$NON-NLS-1$
		prop.put("url", url); //$NON-NLS-1$
		prop.put("dbname", dbName); //$NON-NLS-1$
		prop.put("user", user); //$NON-NLS-1$
		// The stored password is decrypted with DES in every branch, so each settings source must
		// hold it encrypted.
		prop.put("password", new PasswUtil(new SecretKeySpec( //$NON-NLS-1$
				PasswUtil.KDBDEF, "DES")).decrypt(pass)); //$NON-NLS-1$
		prop.put("dbServer", dbServer); //$NON-NLS-1$
		settings = new RepositorySettings();
		settings.setProperties(prop);
	}

	/**
	 *  Sets DB connection parameters.
	 */
	@SuppressWarnings("unchecked")
	private static void open() throws Exception {
		RepositorySettings repSettings = settings;
		String driver = repSettings.getDriver();
		try {
			// A new driver instance is registered on every call.
			DriverManager.registerDriver((Driver)Class.forName(driver).newInstance());
		} catch (ClassNotFoundException e) {
			throw new Exception("Driver " + driver + " not found",  e);
		}
		// Checked in order name, url, user, password; the first null one throws, and fields
		// assigned before it keep their new values.
		name = repSettings.getDBName();
		if (name == null){
			throw new Exception("DB name not specified for Database");
		}
		url = settings.getJDBCConnectionString();
		if (url == null){
			throw new Exception("URL not specified for " + name +  "Database");
		}
		user = settings.getUser();
		if (user == null) {
			throw new Exception("Username not specified for " + name + " Database");
		}
		password = settings.getPass();
		if(password == null) {
			throw new Exception("Password not specified for " + name + " Database");
		}
	}

	/**
	 *  Sets DB connection parameters. DEBUG ONLY
	 */
	@SuppressWarnings("unchecked")
	private static void openForTest() throws Exception{
		// Fixed jTDS test settings; none of the null checks below can fail, as every value is a
		// constant.
		String driver = null;
		driver = "net.sourceforge.jtds.jdbc.Driver";
		try {
			DriverManager.registerDriver((Driver)Class.forName(driver).newInstance());
		} catch (ClassNotFoundException e) {
			throw new Exception("Driver " + driver + " not found");
		} catch (Throwable e) {
			throw new Exception(e);
		}

		name = "ezjresp";
		if (name == null){
			throw new Exception("DB name not specified for Database");
		}
		url = "jdbc:jtds:sqlserver://dbhost.example:1433";
		if (url == null){
			throw new Exception("URL not specified for " + name +  "Database");
		}
		user = "sa";
		if (user == null) {
			throw new Exception("Username not specified for " + name + " Database");
		}
		password = "PASSWORD_PLACEHOLDER";
		if(password == null) {
			throw new Exception("Password not specified for " + name + " Database");
		}
	}

}
