package com.tomsawyer.graphicaldrawing.builder;

import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graph.TSNode;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;

/**
 * Stand-in for the drawing library's edge builder (part of the commercial graph drawing and layout library that is
 * not rebuilt): it adds edges through a graph manager.
 */
public class TSEdgeBuilder {

	/** Adds an edge from source to target, in the graph of the source. */
	public TSEdge addEdge(TSEGraphManager graphManager, TSNode source, TSNode target) {
		return graphManager.addEdge(source, target);
	}
}
