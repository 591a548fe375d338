package com.ez.workspace.analysis.graph;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.tomsawyer.drawing.TSDEdge;
import com.tomsawyer.drawing.TSDNode;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.graphicaldrawing.complexity.TSEHidingManager;

/**
 * The hiding manager of an analysis graph: it tells its listeners which nodes and edges were hidden or shown again,
 * one by one when there is one of a kind, as a list otherwise. The group source is what hides a group of members
 * (a filter of the legend, for instance) while it does so; null otherwise.
 */
public class EZNodeHidingManager extends TSEHidingManager {

	/**
	 * Copy-on-write, so a listener may add or remove listeners while it is being notified without
	 * a ConcurrentModificationException.
	 */
	private final List<EZHidingListener> listeners = new CopyOnWriteArrayList<EZHidingListener>();

	private Object groupSource;

	public EZNodeHidingManager(TSEGraphManager graphManager) {
		super(graphManager);
	}

	public void add(EZHidingListener listener) {
		listeners.add(listener);
	}

	public void remove(EZHidingListener listener) {
		listeners.remove(listener);
	}

	public Object getGroupSource() {
		return groupSource;
	}

	/**
	 * GraphFilterInfo sets this around one unhide/hide batch and resets it to null in a finally
	 * block, so listeners can tell a filter's batch from other hiding.
	 */
	public void setGroupSource(Object groupSource) {
		this.groupSource = groupSource;
	}

	@Override
	protected void onHidden(List<TSDNode> nodes, List<TSDEdge> edges) {
		for (EZHidingListener l : listeners) {
			// For each listener, nodes are reported before edges. An empty list sends nothing, so
			// a listener may get only the edge call.
			if (nodes.size() == 1) {
				l.nodeHidden(nodes.get(0));
			} else if (!nodes.isEmpty()) {
				l.nodesHidden(nodes);
			}
			if (edges.size() == 1) {
				l.edgeHidden(edges.get(0));
			} else if (!edges.isEmpty()) {
				l.edgesHidden(edges);
			}
		}
	}

	@Override
	protected void onUnhidden(List<TSDNode> nodes, List<TSDEdge> edges) {
		for (EZHidingListener l : listeners) {
			if (nodes.size() == 1) {
				l.nodeUnidden(nodes.get(0));
			} else if (!nodes.isEmpty()) {
				l.nodesUnHidden(nodes);
			}
			if (edges.size() == 1) {
				l.edgeUnhidden(edges.get(0));
			} else if (!edges.isEmpty()) {
				l.edgesUnHidden(edges);
			}
		}
	}
}
