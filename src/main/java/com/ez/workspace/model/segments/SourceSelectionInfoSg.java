package com.ez.workspace.model.segments;

import org.eclipse.core.resources.IResource;

import com.ez.internal.id.EZIDSegment;

/**
 * The segment of an entity ID that holds the source file of a selection.
 */
public class SourceSelectionInfoSg extends EZIDSegment {

	private static final long serialVersionUID = 1L;

	/**
	 * The field is transient: after deserialization the resource is null, while sgBounds is kept.
	 */
	private final transient IResource resource;

	/** The part of the file selected: start line, start column, end line, end column; or null for none. */
	private int[] sgBounds;

	public SourceSelectionInfoSg(IResource resource) {
		this.resource = resource;
	}

	public IResource getResource() {
		return resource;
	}

	public int[] getSgBounds() {
		return sgBounds;
	}

	public void setSgBounds(int[] sgBounds) {
		// The array is stored as given, so later changes by the caller show through.
		this.sgBounds = sgBounds;
	}

	@Override
	public String getName() {
		return resource.getName();
	}
}
