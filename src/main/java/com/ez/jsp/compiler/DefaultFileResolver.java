package com.ez.jsp.compiler;

import java.io.File;

/**
 * Resolves the project-relative paths the JSP compiler is given: to files under the project
 * folder, and to the ids of their generated classes through a {@link ResourceIdGenerator}.
 */
public class DefaultFileResolver {

	private final File projectDir;

	private final ResourceIdGenerator idGenerator;

	/**
	 * @param projectPath the folder of the project on disk
	 * @param idGenerator gives the ids of the JSPs
	 */
	public DefaultFileResolver(String projectPath, ResourceIdGenerator idGenerator) {
		// Checked here so that a missing argument fails at construction, not at the first resolve.
		if (projectPath == null || idGenerator == null) {
			throw new IllegalArgumentException("projectPath and idGenerator are required"); //$NON-NLS-1$
		}
		this.projectDir = new File(projectPath);
		this.idGenerator = idGenerator;
	}

	/**
	 * @return the folder of the project
	 */
	public File getProjectDir() {
		return projectDir;
	}

	/**
	 * @param relativePath a path relative to the project, "/" separated
	 * @return the file of that path; an absolute path is taken as it is
	 */
	public File resolve(String relativePath) {
		File f = new File(relativePath);
		// For example "web/a.jsp" with the project "/ws/p" gives "/ws/p/web/a.jsp". An absolute
		// path ignores the project folder.
		return f.isAbsolute() ? f : new File(projectDir, relativePath);
	}

	/**
	 * @param relativePath the project-relative path of a JSP
	 * @return the id of the class generated from that JSP
	 */
	public String getClassId(String relativePath) {
		// The id becomes part of the servlet's class and file name, so clean must be given the
		// same id to find that file.
		return idGenerator.newId(relativePath);
	}
}
