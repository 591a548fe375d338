package com.ez.internal.utils;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Workspace resource helpers.
 */
public final class ResourceUtils {

	private ResourceUtils() {
	}

	/**
	 * Creates the folder and its missing parents.
	 * 
	 * @param derived whether the new folders are marked derived
	 */
	public static void createFolderHelper(IFolder folder, IProgressMonitor monitor, boolean derived) throws CoreException {
		// An existing folder returns at once and keeps its derived flag.
		if (folder.exists()) {
			return;
		}
		IContainer parent = folder.getParent();
		if (parent instanceof IFolder) {
			// Parents are made first because create fails when the parent is missing. The
			// recursion stops at the project, which is not a folder.
			createFolderHelper((IFolder) parent, monitor, derived);
		}
		folder.create(true, true, monitor);
		folder.setDerived(derived, monitor);
	}
}
