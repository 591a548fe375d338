/*
 * Base of the platform's project natures: the workspace hands each nature its project through
 * setProject, and deconfigure then rewrites that project's build spec without the subclass's
 * builder.
 */
package com.ez.workspace.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * The base of the platform's project natures.
 */
public abstract class EZProjectNature implements IProjectNature {

	private IProject project;

	public abstract String getNatureID();

	public abstract String getBuilderID();

	/** Takes the nature's builder off the project. */
	@Override
	public void deconfigure() throws CoreException {
		IProjectDescription desc = project.getDescription();
		// Keeps every command whose builder name differs from getBuilderID, so each entry of that
		// builder goes and the other builders keep their order.
		List<ICommand> kept = new ArrayList<ICommand>();
		for (ICommand c : desc.getBuildSpec()) {
			if (!c.getBuilderName().equals(getBuilderID())) {
				kept.add(c);
			}
		}
		desc.setBuildSpec(kept.toArray(new ICommand[0]));
		project.setDescription(desc, null);
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
