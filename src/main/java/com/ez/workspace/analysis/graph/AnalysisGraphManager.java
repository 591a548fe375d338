package com.ez.workspace.analysis.graph;

import com.tomsawyer.graph.TSGraph;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;

/**
 * The graph manager of an analysis graph: it holds the graphs that the analysis' model draws, and its hiding manager
 * is an {@link EZNodeHidingManager}.
 */
public class AnalysisGraphManager extends TSEGraphManager {

	public AnalysisGraphManager() {
		new EZNodeHidingManager(this);
	}

	/** Adds a new graph of the default type. */
	public TSGraph addGraph() {
		return addGraph(0);
	}
}
