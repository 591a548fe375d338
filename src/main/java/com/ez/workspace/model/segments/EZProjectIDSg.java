/*
 * Wraps a platform project as an entity ID segment whose identity is the project's name, copied
 * when the segment is made.
 */
package com.ez.workspace.model.segments;

import com.ez.internal.id.EZIDSegment;
import com.ez.workspace.model.EZProject;

/**
 * The segment of an entity ID that holds the platform project.
 */
public class EZProjectIDSg extends EZIDSegment {

	private static final long serialVersionUID = 1L;

	private final transient EZProject ezProject;
	private final String name;

	public EZProjectIDSg(EZProject ezProject) {
		this.ezProject = ezProject;
		this.name = ezProject.getName();
	}

	public EZProject getEzProject() {
		return ezProject;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Equality and hash use only the name, not the transient project, so segments of same-named
	 * projects match.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof EZProjectIDSg && name.equals(((EZProjectIDSg) obj).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
