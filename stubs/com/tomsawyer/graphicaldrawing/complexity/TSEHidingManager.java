package com.tomsawyer.graphicaldrawing.complexity;

import java.util.Map;
import java.util.WeakHashMap;

import com.tomsawyer.drawing.complexity.TSHidingManager;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;

/**
 * Stand-in for the drawing library's hiding manager of a graph manager (part of the commercial graph drawing and
 * layout library that is not rebuilt). A manager made for a graph manager is the one {@link #getManager} gives for it.
 */
public class TSEHidingManager extends TSHidingManager {

	private static final Map<TSEGraphManager, TSEHidingManager> MANAGERS = new WeakHashMap<TSEGraphManager, TSEHidingManager>();

	private final TSEGraphManager graphManager;

	public TSEHidingManager(TSEGraphManager graphManager) {
		this.graphManager = graphManager;
		synchronized (MANAGERS) {
			MANAGERS.put(graphManager, this);
		}
	}

	/** The hiding manager of the graph manager; a plain one is made when it has none. */
	public static TSHidingManager getManager(TSEGraphManager graphManager) {
		synchronized (MANAGERS) {
			TSEHidingManager manager = MANAGERS.get(graphManager);
			return manager != null ? manager : new TSEHidingManager(graphManager);
		}
	}

	public TSEGraphManager getGraphManager() {
		return graphManager;
	}
}
