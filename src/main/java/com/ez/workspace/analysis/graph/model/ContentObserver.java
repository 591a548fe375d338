package com.ez.workspace.analysis.graph.model;

/**
 * Hears that the content of an inventory tree changed (the view refreshes the tree).
 */
public interface ContentObserver {

	/**
	 * May be called from any thread; the graph view's observer moves its refresh to the UI thread
	 * itself.
	 */
	void contentsChanged();
}
