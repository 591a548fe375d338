package com.ez.workspace.model;

import org.eclipse.core.resources.IProject;

/**
 * Creates the platform project of an Eclipse project that has the plug-in's nature. A plug-in hands it in as an
 * adapter of {@link EZProjectAdapter}.
 */
public interface EZProjectInstantiator {

	/**
	 * @param createInfo whether the project's info is read (or made) now
	 * @return the platform project, or null when the project does not have the nature
	 */
	EZProject instantiate(IProject prj, boolean createInfo);
}
