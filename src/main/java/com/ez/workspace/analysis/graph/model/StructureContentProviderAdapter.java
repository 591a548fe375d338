package com.ez.workspace.analysis.graph.model;

import org.eclipse.jface.viewers.Viewer;

import com.ez.workspace.analysis.graph.mouseHook.MouseActionsHook;

/**
 * The base of the inventory tree providers.
 */
public abstract class StructureContentProviderAdapter implements StructureContentProvider {

	protected static final Object[] EMPTY_ARRAY = new Object[0];

	/** The model's categories. */
	protected Object inputTree;

	/** The hook that selects a member chosen in the tree. */
	protected MouseActionsHook mouseActionsHook;

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public void dispose() {
	}
}
