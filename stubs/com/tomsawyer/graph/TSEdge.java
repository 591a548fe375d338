package com.tomsawyer.graph;

/**
 * Stand-in for the graph library's edge (part of the commercial graph drawing and layout library that is not rebuilt):
 * it joins a source node to a target node.
 */
public class TSEdge extends TSGraphMember {

	private TSNode sourceNode;

	private TSNode targetNode;

	public TSNode getSourceNode() {
		return sourceNode;
	}

	public TSNode getTargetNode() {
		return targetNode;
	}

	@Override
	public boolean isViewable() {
		return super.isViewable() && (sourceNode == null || sourceNode.isViewable())
				&& (targetNode == null || targetNode.isViewable());
	}

	/** Joins the two nodes; the edge belongs to the graph of its source. */
	public void connect(TSNode source, TSNode target) {
		this.sourceNode = source;
		this.targetNode = target;
		source.outEdges.add(this);
		target.inEdges.add(this);
		owner = source.getOwner();
		if (owner != null) {
			owner.edges.add(this);
		}
	}
}
