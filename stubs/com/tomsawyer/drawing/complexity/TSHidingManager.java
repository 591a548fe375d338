package com.tomsawyer.drawing.complexity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.tomsawyer.drawing.TSDEdge;
import com.tomsawyer.drawing.TSDNode;
import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graph.TSGraphMember;
import com.tomsawyer.graph.TSNode;

/**
 * Stand-in for the drawing library's hiding manager (part of the commercial graph drawing and layout library that is
 * not rebuilt): it hides and shows nodes and edges of a drawing; hiding a node hides the edges that touch it.
 */
public class TSHidingManager {

	/** Hides the members (nodes and edges) that are shown. */
	public void hide(Collection<? extends TSGraphMember> members) {
		List<TSDNode> nodes = new ArrayList<TSDNode>();
		List<TSDEdge> edges = new ArrayList<TSDEdge>();
		for (TSGraphMember m : members) {
			if (m.isVisible()) {
				m.setVisible(false);
				collect(m, nodes, edges);
			}
		}
		for (TSDNode node : new ArrayList<TSDNode>(nodes)) {
			for (Object e : concat(node)) {
				TSEdge edge = (TSEdge) e;
				if (edge.isVisible()) {
					edge.setVisible(false);
					collect(edge, nodes, edges);
				}
			}
		}
		if (!nodes.isEmpty() || !edges.isEmpty()) {
			onHidden(nodes, edges);
		}
	}

	/** Shows the hidden members again; the edges of a node shown again come back with it where both ends show. */
	public void unhide(Collection<? extends TSGraphMember> members) {
		List<TSDNode> nodes = new ArrayList<TSDNode>();
		List<TSDEdge> edges = new ArrayList<TSDEdge>();
		for (TSGraphMember m : members) {
			if (!m.isVisible()) {
				m.setVisible(true);
				collect(m, nodes, edges);
			}
		}
		for (TSDNode node : new ArrayList<TSDNode>(nodes)) {
			for (Object e : concat(node)) {
				TSEdge edge = (TSEdge) e;
				if (!edge.isVisible() && edge.getSourceNode().isVisible() && edge.getTargetNode().isVisible()) {
					edge.setVisible(true);
					collect(edge, nodes, edges);
				}
			}
		}
		if (!nodes.isEmpty() || !edges.isEmpty()) {
			onUnhidden(nodes, edges);
		}
	}

	/** Called after members were hidden. */
	protected void onHidden(List<TSDNode> nodes, List<TSDEdge> edges) {
	}

	/** Called after members were shown again. */
	protected void onUnhidden(List<TSDNode> nodes, List<TSDEdge> edges) {
	}

	private static void collect(TSGraphMember m, List<TSDNode> nodes, List<TSDEdge> edges) {
		if (m instanceof TSDNode) {
			nodes.add((TSDNode) m);
		} else if (m instanceof TSDEdge) {
			edges.add((TSDEdge) m);
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static List concat(TSNode node) {
		List all = new ArrayList(node.inEdges());
		all.addAll(node.outEdges());
		return all;
	}
}
