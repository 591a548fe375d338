package com.ez.workspace.state;

import org.eclipse.core.resources.IProject;

/**
 * A change of the annotations of a project.
 */
public class AnnotationEvent {

	/**
	 * Both fields stay null until their setters run.
	 */
	private EventType evType;
	private IProject projectFromClean;

	public EventType getEvType() {
		return evType;
	}

	public void setEvType(EventType evType) {
		this.evType = evType;
	}

	/** The project that was cleaned, or null. */
	public IProject getProjectFromClean() {
		return projectFromClean;
	}

	public void setProjectFromClean(IProject projectFromClean) {
		this.projectFromClean = projectFromClean;
	}
}
