package com.ez.workspace.analysis.graph.model;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.Viewer;

import com.ez.workspace.analysis.graph.mouseHook.MouseActionsHook;

/**
 * The base of the inventory tree providers.
 */
public abstract class StructureContentProviderAdapter implements StructureContentProvider {

	/**
	 * A zero-length array can be shared by all providers, since nothing can be stored in it.
	 */
	protected static final Object[] EMPTY_ARRAY = new Object[0];

	/** The model's categories. */
	protected Object inputTree;

	/** The hook that selects a member chosen in the tree. */
	protected MouseActionsHook mouseActionsHook;

	/** Hears that the content changed; set by the view that shows the tree. */
	protected ContentObserver co;

	/** Whether this is the tree the view shows first. */
	private boolean isDefault;

	public void setContentObserver(ContentObserver co) {
		this.co = co;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	/** The hook that selects (and opens) a member chosen in the tree, or null. */
	public MouseActionsHook getMouseActionsHook() {
		return mouseActionsHook;
	}

	/** The image of the tree's button on the view's toolbar (beside {@link #getToolbarName()}), or null. */
	public ImageDescriptor getToolbarImage() {
		return null;
	}

	/** The filter of the tree's elements, or null. */
	public NodeFilter getViewerFilter() {
		return null;
	}

	/**
	 * The viewer's input is not tracked here. Providers get their tree through setInputTree.
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	/**
	 * There is nothing to release by default.
	 */
	@Override
	public void dispose() {
	}
}
