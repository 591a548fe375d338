package com.ez.workspace.analysis.listeners;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.ez.internal.id.EZEntityID;
import com.tomsawyer.graph.TSNode;
import com.tomsawyer.interactive.swing.TSSwingCanvas;

/**
 * Knows which nodes of a graph stand for which entities of the workspace, and redraws the graph's canvas when their
 * state changed.
 */
public class WUPartStateManager {

	private final Map<EZEntityID, Set<TSNode>> nodes = new HashMap<EZEntityID, Set<TSNode>>();

	private TSSwingCanvas canvas;

	public void setCanvas(TSSwingCanvas canvas) {
		this.canvas = canvas;
	}

	/** Records that the node stands for the entity. */
	public synchronized void register(EZEntityID id, TSNode node) {
		// A node registered twice for the same entity is kept once.
		nodes.computeIfAbsent(id, k -> new HashSet<TSNode>()).add(node);
	}

	/** The nodes that stand for the entity. */
	public synchronized Set<TSNode> getNodes(EZEntityID id) {
		Set<TSNode> set = nodes.get(id);
		// A copy, so callers can change it or read it outside the lock. An unknown entity gives an
		// empty set, never null.
		return set == null ? new HashSet<TSNode>() : new HashSet<TSNode>(set);
	}

	/** Redraws the canvas. */
	public void update() {
		// With no canvas set, nothing is redrawn.
		if (canvas != null) {
			canvas.repaint();
		}
	}
}
