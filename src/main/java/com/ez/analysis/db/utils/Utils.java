package com.ez.analysis.db.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.crypto.spec.SecretKeySpec;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ez.analysis.db.preferences.DBPreferencesUtil;
import com.ez.internal.utils.PasswUtil;

/**
 * Connections to the repository database of a project, as its database settings name it.
 */
public class Utils {

	private static final Logger L = LoggerFactory.getLogger(Utils.class);

	private Utils() {
	}

	/**
	 * Tells whether the repository database of the project can be connected to with the project's settings.
	 * @param monitor the progress monitor, or null
	 * @param prj the project
	 */
	public static boolean testDBConnection(IProgressMonitor monitor, IProject prj) {
		// convert accepts a null monitor.
		SubMonitor sub = SubMonitor.convert(monitor, 1);
		if (prj == null) {
			L.warn("no project to test the database connection of"); //$NON-NLS-1$
			return false;
		}
		// The connection is opened only to prove it can be, and closed at once by
		// try-with-resources.
		try (Connection conn = getProjectConnection(prj)) {
			return true;
		} catch (SQLException e) {
			L.warn("cannot connect to the database of project {}", prj.getName(), e); //$NON-NLS-1$
			return false;
		} finally {
			sub.done();
		}
	}

	/**
	 * A new connection to the repository database named in the project's settings (server type, default SQL Server;
	 * host, port, instance, database, user and the encrypted password).
	 * @throws SQLException when no database is named, the driver is missing or the database can't be reached
	 */
	public static Connection getProjectConnection(IProject prj) throws SQLException {
		String dbServer = com.ez.internal.utils.Utils.getProjectDBServer(prj);
		if (dbServer == null) {
			// A project with no stored server type is treated as SQL Server.
			dbServer = "sqlServer"; //$NON-NLS-1$
		}
		String dbName = com.ez.internal.utils.Utils.getProjectDB(prj);
		// Checked before the URL is built: without a name the URL would name no database.
		if (dbName == null || dbName.isEmpty()) {
			throw new SQLException("no repository database set for project " + prj.getName()); //$NON-NLS-1$
		}
		String url = DBPreferencesUtil.getDBServerURL(dbServer, com.ez.internal.utils.Utils.getProjectSQLHost(prj),
				com.ez.internal.utils.Utils.getProjectSQLPort(prj), com.ez.internal.utils.Utils.getProjectSQLInstance(prj),
				dbName);
		String driver = DBPreferencesUtil.getDefaultDriverClass(dbServer);
		if (url == null || driver == null) {
			throw new SQLException("unknown database server type " + dbServer); //$NON-NLS-1$
		}
		// getDBServerURL ends the HSQL URL with "/" and leaves the name out: ...:9001/ and rep
		// give ...:9001/rep.
		if (dbServer.equalsIgnoreCase("HSQL")) { //$NON-NLS-1$
			url = url.concat(dbName);
		}
		try {
			// Loads the driver class so DriverManager can find it; a missing driver becomes an
			// SQLException like any failed connection.
			Class.forName(driver);
		} catch (ClassNotFoundException e) {
			throw new SQLException("Driver " + driver + " not found", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// The same key ProjectDBPropertyPage encrypts with.
		String pass = new PasswUtil(new SecretKeySpec(PasswUtil.KDBDEF, "DES")) //$NON-NLS-1$
				.decrypt(com.ez.internal.utils.Utils.getProjectSQLPassw(prj));
		return DriverManager.getConnection(url, com.ez.internal.utils.Utils.getProjectSQLUser(prj), pass);
	}
}
