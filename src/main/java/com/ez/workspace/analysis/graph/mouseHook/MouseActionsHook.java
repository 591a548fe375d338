package com.ez.workspace.analysis.graph.mouseHook;

import java.util.List;

import org.eclipse.jface.action.Action;

import com.tomsawyer.graphicaldrawing.TSENode;

/**
 * What a graph does on the mouse actions over its nodes.
 */
public interface MouseActionsHook {

	/** Selects the node (a click). */
	void makeSelection(TSENode node);

	/** Shows the node in the Properties view; a null node stands for the graph itself. */
	void makeSelection4Properties(TSENode node);

	/** The action of a double click on the node, or null. */
	Action getDoubleClickAction(TSENode node);

	/** The actions of the node's context menu. */
	@SuppressWarnings("rawtypes")
	List getRightClickContributions(TSENode node);

	/**
	 * Releases what the hook holds.
	 */
	void dispose();
}
