package com.ez.compiler.manager;

import java.util.Map;

import org.eclipse.core.runtime.IPath;

/**
 * Tells a compiler where the files of a project are: the project location and its special folders.
 */
public interface LocationManager {

	void init();

	void clean();

	void setProjectLocation(IPath projectLocation);

	/**
	 * @param specialFoldersLocation special folder kind to its location
	 */
	void setSpecialFoldersLocation(Map specialFoldersLocation);
}
