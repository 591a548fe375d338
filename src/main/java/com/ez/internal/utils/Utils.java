package com.ez.internal.utils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ez.analysis.db.preferences.DBPreferencesUtil;

/**
 * Platform helpers. The repository database settings of a project are kept as the project's persistent properties,
 * one property a setting, named after the project. A project that names no database of its own uses the
 * workspace's repository: the database, user and (encrypted) password of the com.ez.analysis.db preferences.
 */
public class Utils {

	private static final Logger L = LoggerFactory.getLogger(Utils.class);

	private static final String QUALIFIER = "com.ez.internal"; //$NON-NLS-1$

	/**
	 * Read once, when the class loads.
	 */
	public static final String SYSTEM_FILE_SEPARATOR_PROPERTY = System.getProperty("file.separator"); //$NON-NLS-1$

	private Utils() {
	}

	public static QualifiedName buildProjectDBServer(String prjName) {
		// Property names start with the project name: project "P" gives "P.database.name" under
		// the qualifier com.ez.internal.
		return new QualifiedName(QUALIFIER, prjName + ".database.server.type"); //$NON-NLS-1$
	}

	public static QualifiedName buildProjectDB(String prjName) {
		return new QualifiedName(QUALIFIER, prjName + ".database.name"); //$NON-NLS-1$
	}

	public static QualifiedName buildProjectSQLHost(String prjName) {
		return new QualifiedName(QUALIFIER, prjName + ".database.server.ip"); //$NON-NLS-1$
	}

	public static QualifiedName buildProjectSQLInstance(String prjName) {
		return new QualifiedName(QUALIFIER, prjName + ".database.server.instance"); //$NON-NLS-1$
	}

	public static QualifiedName buildProjectSQLPort(String prjName) {
		return new QualifiedName(QUALIFIER, prjName + ".database.server.port"); //$NON-NLS-1$
	}

	public static QualifiedName buildProjectSQLUser(String prjName) {
		return new QualifiedName(QUALIFIER, prjName + ".database.user"); //$NON-NLS-1$
	}

	/** The password is stored encrypted (PasswUtil with KDBDEF). */
	public static QualifiedName buildProjectSQLPassw(String prjName) {
		return new QualifiedName(QUALIFIER, prjName + ".database.pass"); //$NON-NLS-1$
	}

	public static String getProjectDBServer(IProject project) {
		return property(project, buildProjectDBServer(project.getName()));
	}

	public static String getProjectDB(IProject project) {
		String db = property(project, buildProjectDB(project.getName()));
		// Only the database name falls back to a preference here. Server, host, instance and port
		// give null when unset.
		return db != null ? db : DBPreferencesUtil.readDbNameValue("sqlServer", null); //$NON-NLS-1$
	}

	public static String getProjectSQLHost(IProject project) {
		return property(project, buildProjectSQLHost(project.getName()));
	}

	public static String getProjectSQLInstance(IProject project) {
		return property(project, buildProjectSQLInstance(project.getName()));
	}

	public static String getProjectSQLPort(IProject project) {
		return property(project, buildProjectSQLPort(project.getName()));
	}

	public static String getProjectSQLUser(IProject project) {
		String user = property(project, buildProjectSQLUser(project.getName()));
		// The workspace user is used only when the project names neither a user nor a database. A
		// project with its own database and no user gives null.
		return user != null || property(project, buildProjectDB(project.getName())) != null ? user
				: workspacePreference("usrNamePreference"); //$NON-NLS-1$
	}

	public static String getProjectSQLPassw(IProject project) {
		String pass = property(project, buildProjectSQLPassw(project.getName()));
		// Same rule as for the user. The value returned is still encrypted; nothing here decrypts
		// it.
		return pass != null || property(project, buildProjectDB(project.getName())) != null ? pass
				: workspacePreference("passwPreference"); //$NON-NLS-1$
	}

	private static String workspacePreference(String key) {
		// The default of DBPreferencesUtil applies when the preference is not set.
		return Platform.getPreferencesService().getString("com.ez.analysis.db", key, //$NON-NLS-1$
				(String) DBPreferencesUtil.getDefaultValue(key), null);
	}

	/** The project's persistent property, or null when it is not set or the project is closed. */
	public static String property(IProject project, QualifiedName name) {
		try {
			// A closed project's properties cannot be read, so they count as unset.
			return project.isOpen() ? project.getPersistentProperty(name) : null;
		} catch (CoreException e) {
			L.error("cannot read {} of {}", name, project, e);
			return null;
		}
	}

	/** "a/b/C.java" gives "a/b/C"; a name without extension is returned as it is. */
	public static String removeExtension(String name) {
		int dot = name.lastIndexOf('.');
		// Only a dot after the last '/' counts: "a.b/C" stays as it is, and "a/b/C.java" gives
		// "a/b/C".
		return dot > name.lastIndexOf('/') ? name.substring(0, dot) : name;
	}

	public static IPath removeExtension(IPath path) {
		return path.removeFileExtension();
	}
}
