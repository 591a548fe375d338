package com.tomsawyer.service.layout;

import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.service.TSServiceInputData;

/**
 * Stand-in for the layout service's input tailor (part of the commercial graph drawing and layout library that is not
 * rebuilt): it sets layout options into the input data it wraps.
 */
public class TSLayoutInputTailor {

	private final TSServiceInputData inputData;

	/** The graph manager whose graphs are laid out. */
	private TSEGraphManager graphManager;

	public TSLayoutInputTailor(TSServiceInputData inputData) {
		this.inputData = inputData;
	}

	public TSEGraphManager getGraphManager() {
		return graphManager;
	}

	public void setGraphManager(TSEGraphManager graphManager) {
		this.graphManager = graphManager;
	}
}
