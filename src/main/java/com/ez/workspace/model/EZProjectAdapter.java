package com.ez.workspace.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.PlatformObject;

/**
 * The adaptable that the workspace asks for the {@link EZProjectInstantiator} of a project.
 */
public class EZProjectAdapter extends PlatformObject {

	/**
	 * The project that the adapter factory makes the instantiator for; a new adapter is made for
	 * each lookup.
	 */
	public IProject prj;

	public EZProjectAdapter(IProject prj) {
		this.prj = prj;
	}
}
