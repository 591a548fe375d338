package com.ez.workspace.analysis.graph;

import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.service.TSServiceInputData;
import com.tomsawyer.service.layout.TSLayoutInputTailor;

/**
 * The graph manager of an analysis graph: it holds the graphs that the analysis' model draws, and its hiding manager
 * is an {@link EZNodeHidingManager}, so that listeners hear of the members hidden and shown.
 */
public class AnalysisGraphManager extends TSEGraphManager {

	/** The layout options of the manager's graphs. */
	public TSLayoutInputTailor inputTailor = new TSLayoutInputTailor(new TSServiceInputData());

	public AnalysisGraphManager() {
		// This instance is not kept in a field. GraphFilterInfo finds it again through
		// TSEHidingManager.getManager on this graph manager.
		new EZNodeHidingManager(this);
	}
}
