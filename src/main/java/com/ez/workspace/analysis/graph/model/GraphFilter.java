package com.ez.workspace.analysis.graph.model;

/**
 * The filter of one kind of graph members (nodes or edges whose "class_name" attribute is the type): shown or hidden.
 */
public class GraphFilter {

	/** The kind of members filtered. */
	public final Class<?> type;

	/** Whether the members of the kind are shown. */
	public boolean visible = true;

	/**
	 * A new filter shows its kind; the type is also its key in GraphFilterInfo.
	 */
	public GraphFilter(Class<?> type) {
		this.type = type;
	}
}
