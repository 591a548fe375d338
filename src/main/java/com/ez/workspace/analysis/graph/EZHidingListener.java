package com.ez.workspace.analysis.graph;

import java.util.List;

import com.tomsawyer.drawing.TSDEdge;
import com.tomsawyer.drawing.TSDNode;

/**
 * Listens to the hiding and showing of the members of an analysis graph, one by one or as a group.
 */
public interface EZHidingListener {

	/**
	 * EZNodeHidingManager calls the single-member methods when exactly one member of a kind
	 * changes, and the list methods for two or more.
	 */
	void edgeHidden(TSDEdge edge);

	void edgeUnhidden(TSDEdge edge);

	void edgesHidden(List<TSDEdge> edgeList);

	void edgesUnHidden(List<TSDEdge> edgeList);

	void nodeHidden(TSDNode node);

	void nodeUnidden(TSDNode node);

	void nodesHidden(List<TSDNode> nodeList);

	void nodesUnHidden(List<TSDNode> nodeList);
}
