package com.tomsawyer.graphicaldrawing.builder;

import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSENode;

/**
 * Stand-in for the drawing library's node builder (part of the commercial graph drawing and layout library that is
 * not rebuilt): it adds nodes to a graph.
 */
public class TSNodeBuilder {

	private int resizability;

	public TSENode addNode(TSEGraph graph) {
		return (TSENode) graph.addNode();
	}

	public void setResizability(int resizability) {
		this.resizability = resizability;
	}
}
