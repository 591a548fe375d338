package com.ez.graphs.viewer.odb.ui;

import java.util.ArrayList;
import java.util.List;

import com.ez.internal.id.EZEntityID;
import com.ez.workspace.analysis.graph.mouseHook.GraphMouseActionsHookAdapter;

/**
 * The mouse actions of a resolution-based graph (the graph of an analysis, by the analysis' ID).
 */
public class ResolutionBasedMouseHook extends GraphMouseActionsHookAdapter {

	/**
	 * Final, so the hook stays bound to one analysis' graph.
	 */
	protected final EZEntityID entityId;

	public ResolutionBasedMouseHook(EZEntityID entityId) {
		this.entityId = entityId;
	}

	/** The actions of the graph's own context menu (no node under the mouse): none here. */
	@SuppressWarnings("rawtypes")
	public List getRightClickContributions() {
		// A new list on each call, so a caller may add to it without touching other menus.
		return new ArrayList();
	}
}
