package com.ez.workspace.analysis.graph.model;

import com.ez.internal.id.EZIDSegment;
import com.tomsawyer.graph.TSNode;

/**
 * The segment of an entity ID that holds a node of a graph.
 */
public class GraphNodeIDSegment extends EZIDSegment {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient: the node is not serialized, so a deserialized segment has a null node.
	 */
	private final transient TSNode node;

	public GraphNodeIDSegment(TSNode node) {
		this.node = node;
	}

	public TSNode getNode() {
		return node;
	}

	@Override
	public String getName() {
		return node.getText();
	}
}
