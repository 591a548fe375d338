package com.ez.workspace.analysis.graph.model;

import org.eclipse.jface.viewers.ViewerFilter;

/**
 * A filter of the elements of an inventory tree of a graph (see
 * {@link StructureContentProviderAdapter#getViewerFilter()}).
 */
public abstract class NodeFilter extends ViewerFilter {
}
