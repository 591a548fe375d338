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

	/** Where the selection lies in the file: [startLine, startColumn, endLine, endColumn], or null. */
	private int[] sgBounds;

	public int[] getSgBounds() {
		return sgBounds;
	}

	public void setSgBounds(int[] sgBounds) {
		this.sgBounds = sgBounds;
	}

	public IResource getResource() {
		return resource;
	}

	@Override
	public String getName() {
		return resource.getName();
	}
}
