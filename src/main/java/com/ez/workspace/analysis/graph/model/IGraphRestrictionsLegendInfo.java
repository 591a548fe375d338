package com.ez.workspace.analysis.graph.model;

/**
 * A marker the graph puts on nodes it restricts (cut, incomplete, ...), as its legend shows it.
 */
public interface IGraphRestrictionsLegendInfo {

	/**
	 * The label of the marker in the legend.
	 */
	String getLegendLabel();

	/** The legend's image (plug-in path). */
	String getLegendImagePath();
}
