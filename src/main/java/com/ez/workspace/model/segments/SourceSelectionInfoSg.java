package com.ez.workspace.model.segments;

import org.eclipse.core.resources.IResource;

import com.ez.internal.id.EZIDSegment;

/**
 * The segment of an entity ID that holds the source file of a selection.
 */
public class SourceSelectionInfoSg extends EZIDSegment {

	private static final long serialVersionUID = 1L;

	private final transient IResource resource;

	public SourceSelectionInfoSg(IResource resource) {
		this.resource = resource;
	}

	public IResource getResource() {
		return resource;
	}

	@Override
	public String getName() {
		return resource.getName();
	}
}
