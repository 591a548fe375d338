package com.tomsawyer.graph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the graph library's graph (part of the commercial graph drawing and layout library that is not
 * rebuilt): it holds its nodes and edges, in the order they were added.
 */
public class TSGraph {

	final List<TSNode> nodes = new ArrayList<TSNode>();

	final List<TSEdge> edges = new ArrayList<TSEdge>();

	/** Whether the drawing positions of the nodes stand; clear() drops them. */
	private boolean placed;

	private final Map<String, Object> attributes = new HashMap<String, Object>();

	/** The graph that holds the members hidden from this one, or null. */
	public TSGraph hideOrHideFromGraph;

	/** Adds a new node of the default type. */
	public TSNode addNode() {
		TSNode node = newNode(0);
		node.owner = this;
		nodes.add(node);
		return node;
	}

	/** Makes the node of that type; subclasses make their own kinds. */
	protected TSNode newNode(int type) {
		return new TSNode();
	}

	/** Adds a new edge from source to target; it belongs to the graph of its source. */
	public TSEdge addEdge(TSNode source, TSNode target) {
		TSEdge edge = newEdge();
		edge.connect(source, target);
		return edge;
	}

	/** Makes an edge; subclasses make their own kinds. */
	protected TSEdge newEdge() {
		return new TSEdge();
	}

	/** Drops the nodes and edges. */
	public void dispose() {
		nodes.clear();
		edges.clear();
	}

	/** The nodes, as the kind of node the caller takes them for. */
	@SuppressWarnings("unchecked")
	public <T extends TSNode> List<T> nodes() {
		return (List<T>) Collections.unmodifiableList(nodes);
	}

	public List<TSEdge> edges() {
		return Collections.unmodifiableList(edges);
	}

	/** Drops the drawing positions of the nodes, so that the next drawing places them again. */
	public void clear() {
		placed = false;
	}

	public boolean isPlaced() {
		return placed;
	}

	public void setPlaced(boolean placed) {
		this.placed = placed;
	}

	public void setAttribute(String attribute, Object value) {
		attributes.put(attribute, value);
	}

	public Object getAttributeValue(String attribute) {
		return attributes.get(attribute);
	}
}
