package com.tomsawyer.graphicaldrawing;

import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graph.TSGraph;
import com.tomsawyer.graph.TSNode;

/**
 * Stand-in for the drawing library's graph (part of the commercial graph drawing and layout library that is not
 * rebuilt): its nodes are drawing nodes.
 */
public class TSEGraph extends TSGraph {

	@Override
	protected TSEdge newEdge() {
		return new TSEEdge();
	}

	@Override
	protected TSNode newNode(int type) {
		return new TSENode();
	}
}
