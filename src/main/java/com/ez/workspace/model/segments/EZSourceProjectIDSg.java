/*
 * Wraps a mainframe project info as an entity ID segment; its name, equality and hash all come
 * from the info's name.
 */
package com.ez.workspace.model.segments;

import com.ez.internal.id.EZIDSegment;
import com.ez.mainframe.model.ProjectInfo;

/**
 * The segment of an entity ID that holds a mainframe source project.
 */
public class EZSourceProjectIDSg extends EZIDSegment {

	private static final long serialVersionUID = 1L;

	private final ProjectInfo projectInfo;

	public EZSourceProjectIDSg(ProjectInfo projectInfo) {
		this.projectInfo = projectInfo;
	}

	public ProjectInfo getProjectInfo() {
		return projectInfo;
	}

	public String getProjectName() {
		return projectInfo.getName();
	}

	@Override
	public String getName() {
		return getProjectName();
	}

	@Override
	public boolean equals(Object obj) {
		// The name is read from the info on each call, so if the info's name changes, the
		// segment's equality and hash change with it.
		return obj instanceof EZSourceProjectIDSg && getName().equals(((EZSourceProjectIDSg) obj).getName());
	}

	@Override
	public int hashCode() {
		return getName().hashCode();
	}
}
