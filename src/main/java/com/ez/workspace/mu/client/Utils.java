package com.ez.workspace.mu.client;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared (multi-user) projects: whether a project is shared with a server, by whom, and its session id, kept as the
 * project's persistent properties.
 */
public class Utils {

	private static final Logger L = LoggerFactory.getLogger(Utils.class);

	private static final String QUALIFIER = "com.ez.workspace.mu"; //$NON-NLS-1$

	private Utils() {
	}

	public static QualifiedName buildProjectSharedPropertyName(String prjName) {
		return new QualifiedName(QUALIFIER, prjName + ".shared"); //$NON-NLS-1$
	}

	public static QualifiedName buildProjectSidPropertyName(String prjName) {
		return new QualifiedName(QUALIFIER, prjName + ".sid"); //$NON-NLS-1$
	}

	public static QualifiedName buildServerIDPropertyName(String prjName) {
		return new QualifiedName(QUALIFIER, prjName + ".server"); //$NON-NLS-1$
	}

	public static QualifiedName buildOwnerPropertyName(String prjName) {
		return new QualifiedName(QUALIFIER, prjName + ".owner"); //$NON-NLS-1$
	}

	public static boolean isProjectShared(IProject project) {
		return Boolean.parseBoolean(property(project, buildProjectSharedPropertyName(project.getName())));
	}

	/** True when this workspace created the shared project. */
	public static boolean isOwner(IProject project) {
		return Boolean.parseBoolean(property(project, buildOwnerPropertyName(project.getName())));
	}

	private static String property(IProject project, QualifiedName name) {
		try {
			return project.isOpen() ? project.getPersistentProperty(name) : null;
		} catch (CoreException e) {
			L.error("cannot read {} of {}", name, project, e);
			return null;
		}
	}
}
