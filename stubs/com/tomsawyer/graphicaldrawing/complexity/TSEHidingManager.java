package com.tomsawyer.graphicaldrawing.complexity;

import java.util.Map;
import java.util.WeakHashMap;

import com.tomsawyer.graphicaldrawing.TSEGraphManager;

/**
 * Stand-in for the drawing library's hiding manager (part of the commercial graph drawing and layout library that is
 * not rebuilt): the one that hides and shows the members of the graphs of a graph manager. A graph manager has at most
 * one; it is the one last made for it.
 */
public class TSEHidingManager {

	private static final Map<TSEGraphManager, TSEHidingManager> MANAGERS = new WeakHashMap<TSEGraphManager, TSEHidingManager>();

	private final TSEGraphManager graphManager;

	public TSEHidingManager(TSEGraphManager graphManager) {
		this.graphManager = graphManager;
		synchronized (MANAGERS) {
			MANAGERS.put(graphManager, this);
		}
	}

	/** The hiding manager of the graph manager, or null. */
	public static TSEHidingManager getManager(TSEGraphManager graphManager) {
		synchronized (MANAGERS) {
			return MANAGERS.get(graphManager);
		}
	}

	public TSEGraphManager getGraphManager() {
		return graphManager;
	}
}
