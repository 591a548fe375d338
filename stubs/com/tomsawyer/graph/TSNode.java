package com.tomsawyer.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the graph library's node (part of the commercial graph drawing and layout library that is not rebuilt).
 */
public class TSNode extends TSGraphMember {

	/**
	 * The edges of the node's graph that join this node, either way. The flags choose kinds of edges that the
	 * library tells apart (intergraph, hidden, ...); the stand-in has only plain edges, so it lists them all.
	 */
	@SuppressWarnings("rawtypes")
	public List buildIncidentIntergraphEdgeList(boolean a, boolean b, boolean c, boolean d, boolean e) {
		List<TSEdge> result = new ArrayList<TSEdge>();
		if (owner != null) {
			for (TSEdge edge : owner.edges) {
				if (edge.getSourceNode() == this || edge.getTargetNode() == this) {
					result.add(edge);
				}
			}
		}
		return result;
	}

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
