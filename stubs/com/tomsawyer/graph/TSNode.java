package com.tomsawyer.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the graph library's node (part of the commercial graph drawing and layout library that is not rebuilt).
 */
public class TSNode extends TSGraphMember {

	/** The edges of its graph that end at this node, in the order they were added. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List inEdges() {
		List edges = new ArrayList();
		if (owner != null) {
			for (TSEdge edge : owner.edges) {
				if (edge.getTargetNode() == this) {
					edges.add(edge);
				}
			}
		}
		return edges;
	}
}
