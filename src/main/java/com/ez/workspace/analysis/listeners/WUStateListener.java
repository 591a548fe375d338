package com.ez.workspace.analysis.listeners;

/**
 * The state of one graph in the workspace: its part state manager knows the graph's nodes by the entities they stand
 * for.
 */
public class WUStateListener {

	/**
	 * Made with the listener and never replaced, so all callers share one manager.
	 */
	private final WUPartStateManager wuPartStateManager = new WUPartStateManager();

	public WUPartStateManager getWuPartStateManager() {
		return wuPartStateManager;
	}
}
