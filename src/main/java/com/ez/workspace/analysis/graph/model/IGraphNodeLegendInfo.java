package com.ez.workspace.analysis.graph.model;

import com.tomsawyer.graphicaldrawing.awt.TSEColor;

/**
 * A kind of node of a graph, as its legend shows it and as the graph draws it.
 */
public interface IGraphNodeLegendInfo {

	/** The class that stands for the kind (the nodes' "class_name" attribute, the filter of the kind). */
	@SuppressWarnings("rawtypes")
	Class getNodeTypeClass();

	/** The fill colour of the nodes when they are drawn in colours. */
	TSEColor getTSEColor();

	/**
	 * The label of the kind in the legend, beside its image.
	 */
	String getLegendLabel();

	/** The legend's image when the nodes are drawn with images (plug-in path). */
	String getLegendImagePath();

	/** The SVG image of the nodes in the graph (next to the SVG anchor class). */
	String getGraphImagePath();

	/** The legend's image when the nodes are drawn in colours (plug-in path). */
	String getColorboxImagePath();
}
