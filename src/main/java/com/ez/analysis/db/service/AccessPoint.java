package com.ez.analysis.db.service;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

import com.ez.analysis.db.utils.Utils;

/**
 * Entry to the repository database services.
 */
public class AccessPoint {

	private AccessPoint() {
	}

	/**
	 * The project manager of the repository database of a workspace project. The project's database settings name
	 * the database, for a project shared from a server too.
	 * @param prjName the workspace project
	 * @param serverHost the server the project is shared from, or null
	 * @param serverPort the server's port, or null
	 * @return the manager, or null when the database can't be connected to
	 */
	public static ProjectManager getProjectManager(String prjName, String serverHost, Integer serverPort) {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(prjName);
		// A failed test gives null instead of an exception, so callers must check the result; the
		// test connection is closed at once and each manager call opens its own.
		if (!Utils.testDBConnection(null, project)) {
			return null;
		}
		return new ProjectManager(project);
	}
}
