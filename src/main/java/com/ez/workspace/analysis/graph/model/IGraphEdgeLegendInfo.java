package com.ez.workspace.analysis.graph.model;

import com.tomsawyer.graphicaldrawing.awt.TSEColor;

/**
 * A kind of edge of a graph, as its legend shows it and as the graph draws it.
 */
public interface IGraphEdgeLegendInfo {

	/**
	 * The colour the graph draws edges of this kind with.
	 */
	TSEColor getTSEColor();

	String getLegendLabel();

	/** The legend's image (plug-in path). */
	String getLegendImagePath();
}
