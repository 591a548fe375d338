package com.ez.workspace.analysis.graph;

import java.util.List;

import com.tomsawyer.drawing.TSDEdge;
import com.tomsawyer.drawing.TSDNode;

/**
 * Hears of the nodes and edges that an {@link EZNodeHidingManager} hid or showed again.
 */
public interface EZHidingListener {

	void edgeHidden(TSDEdge edge);

	void edgeUnhidden(TSDEdge edge);

	void nodeHidden(TSDNode node);

	void nodeUnidden(TSDNode node);

	void edgesHidden(List<TSDEdge> edgeList);

	void edgesUnHidden(List<TSDEdge> edgeList);

	void nodesHidden(List<TSDNode> nodeList);

	void nodesUnHidden(List<TSDNode> nodeList);
}
