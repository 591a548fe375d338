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

	/** The edges that reach this node. */
	@SuppressWarnings("rawtypes")
	public List inEdges() {
		return Collections.unmodifiableList(inEdges);
	}

	/** The edges that leave this node. */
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
