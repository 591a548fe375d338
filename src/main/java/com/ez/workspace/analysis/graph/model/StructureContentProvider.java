package com.ez.workspace.analysis.graph.model;

import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Gives an inventory tree of a graph: categories of the graph's members, as the model sorted them.
 */
public interface StructureContentProvider extends ITreeContentProvider {

	/** The model's categories: a map of names to sets of members or to further maps. */
	void setInputTree(Map map);

	/** The root of the tree, the input of the tree viewer. */
	Object getInputTree();

	/** The name of the tree on the view's toolbar. */
	String getToolbarName();
}
