package com.ez.jsp.compiler.dao;

import java.sql.Connection;

/**
 * Makes the {@link FileRepository} of a project.
 */
public final class FileRepositoryFactory {

	private FileRepositoryFactory() {
	}

	/**
	 * @param conn an open connection to the repository database; it stays owned by the caller
	 * @param projectPath the folder of the project on disk, against which file paths are stored
	 * @param projectId the id of the project row
	 * @return the file repository of that project
	 */
	public static FileRepository create(Connection conn, String projectPath, int projectId) {
		// Checked here because new File(null) in the repository constructor would throw a
		// NullPointerException. projectId is not checked.
		if (conn == null || projectPath == null) {
			throw new IllegalArgumentException("conn and projectPath are required"); //$NON-NLS-1$
		}
		return new FileRepository(conn, projectPath, projectId);
	}
}
