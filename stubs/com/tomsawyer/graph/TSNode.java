package com.tomsawyer.graph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the graph library's node (part of the commercial graph drawing and layout library that is not rebuilt):
 * it knows the edges that leave and reach it.
 */
public class TSNode extends TSGraphMember {

	final List<TSEdge> inEdges = new ArrayList<TSEdge>();

	final List<TSEdge> outEdges = new ArrayList<TSEdge>();

	/**
	 * The edges that join this node, either way: those that reach it, then those that leave it. The flags choose kinds
	 * of edges that the library tells apart (intergraph, hidden, ...); the stand-in has only plain edges, so it lists
	 * them all.
	 */
	@SuppressWarnings("rawtypes")
	public List buildIncidentIntergraphEdgeList(boolean a, boolean b, boolean c, boolean d, boolean e) {
		List<TSEdge> result = new ArrayList<TSEdge>(inEdges);
		for (TSEdge edge : outEdges) {
			if (!result.contains(edge)) {
				result.add(edge);
			}
		}
		return result;
	}

	/** The edges that reach this node, in the order they were added. */
	@SuppressWarnings("rawtypes")
	public List inEdges() {
		return Collections.unmodifiableList(inEdges);
	}

	/** The edges that leave this node, in the order they were added. */
	@SuppressWarnings("rawtypes")
	public List outEdges() {
		return Collections.unmodifiableList(outEdges);
	}

	public int inDegree() {
		return inEdges.size();
	}

	public int outDegree() {
		return outEdges.size();
	}
}
