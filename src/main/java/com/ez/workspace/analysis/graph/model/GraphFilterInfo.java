package com.ez.workspace.analysis.graph.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ez.workspace.analysis.graph.EZNodeHidingManager;
import com.tomsawyer.drawing.complexity.TSHidingManager;
import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graph.TSGraph;
import com.tomsawyer.graph.TSGraphMember;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.graphicaldrawing.complexity.TSEHidingManager;
import com.tomsawyer.interactive.swing.TSSwingCanvas;
import com.tomsawyer.interactive.swing.overview.TSEOverviewComponent;

/**
 * The filters of a graph, one per kind of member (the class in the members' "class_name" attribute). A filter that is
 * off hides the members of its kind through the graph manager's hiding manager; the legend switches them.
 */
public class GraphFilterInfo {

	/**
	 * Keeps registration order. Lookup is by the "class_name" attribute value, so only a Class
	 * object equal to the key matches.
	 */
	private final Map<Class<?>, GraphFilter> filters = new LinkedHashMap<Class<?>, GraphFilter>();

	/**
	 * A copy of the collection given to initFilters, replaced on each call.
	 */
	private final List<TSGraphMember> members = new ArrayList<TSGraphMember>();

	private TSEGraphManager graphManager;

	private TSSwingCanvas canvas;

	private TSEOverviewComponent overview;

	/** Redraws the view of the graph after the filters changed, or null. */
	private Runnable redraw;

	/** Whether the edges are shown at all (the job's "Show edges" action); filters never show them when off. */
	private boolean edgesShown = true;

	/** Registers a kind of members; a kind registered before keeps its state. */
	@SuppressWarnings("rawtypes")
	public void registerFilterType(Class type) {
		// Does not change the visibility of a kind that is already registered.
		filters.computeIfAbsent(type, GraphFilter::new);
	}

	/** Registers a kind of members, shown or hidden. */
	@SuppressWarnings("rawtypes")
	public void registerFilterType(Class type, boolean visible) {
		// Overrides the visibility even when the kind is already registered.
		filters.computeIfAbsent(type, GraphFilter::new).visible = visible;
	}

	/** The filter of the kind, or null when the kind is not registered. */
	public GraphFilter getFilter(Class<?> type) {
		return filters.get(type);
	}

	/**
	 * Takes the members that the filters apply to and applies them.
	 * 
	 * @param overview the overview of the graph, or null
	 */
	public void initFilters(TSEGraphManager graphManager, TSEGraph graph, TSSwingCanvas canvas,
			TSEOverviewComponent overview, Collection<TSGraphMember> members) {
		this.graphManager = graphManager;
		this.canvas = canvas;
		this.overview = overview;
		this.members.clear();
		this.members.addAll(members);
		applyFilters();
	}

	public void setRedraw(Runnable redraw) {
		this.redraw = redraw;
	}

	/** Whether the filters let the member show: true when its kind has no filter or its filter is on. */
	public boolean isShown(TSGraphMember member) {
		GraphFilter filter = filters.get(member.getAttributeValue("class_name")); //$NON-NLS-1$
		return filter == null || filter.visible;
	}

	/** The edges are shown (the "Show edges" action checked) or not; applying the filters keeps them hidden when not. */
	public void setEdgesShown(boolean edgesShown) {
		this.edgesShown = edgesShown;
	}

	/** Hides the members of the kinds whose filter is off and shows those whose filter is on. */
	public void applyFilters() {
		// Before initFilters, filter state can change, but nothing is hidden or shown.
		if (graphManager == null) {
			return;
		}
		List<TSGraphMember> hidden = new ArrayList<TSGraphMember>();
		List<TSGraphMember> shown = new ArrayList<TSGraphMember>();
		for (TSGraphMember m : members) {
			GraphFilter filter = filters.get(m.getAttributeValue("class_name")); //$NON-NLS-1$
			// Members whose kind has no filter are neither hidden nor shown here.
			if (filter != null) {
				(filter.visible ? shown : hidden).add(m);
			}
		}
		// The hiding manager may be a plain one; only an EZNodeHidingManager carries a group
		// source.
		TSHidingManager hm = TSEHidingManager.getManager(graphManager);
		EZNodeHidingManager ezHm = hm instanceof EZNodeHidingManager ? (EZNodeHidingManager) hm : null;
		if (ezHm != null) {
			ezHm.setGroupSource(this);
		}
		try {
			// shown first: a node shown again brings its edges back, those of kinds filtered off included; hiding
			// afterwards takes these away again
			hm.unhide(shown);
			hm.hide(hidden);
		} finally {
			// Reset even when hide or unhide throws, so later hiding is not attributed to the
			// filters.
			if (ezHm != null) {
				ezHm.setGroupSource(null);
			}
		}
		// Edges are hidden through setVisible, not the hiding manager, so listeners hear nothing.
		// Every edge of every graph is affected, whatever its kind.
		if (!edgesShown) {
			for (TSGraph graph : graphManager.graphs()) {
				for (TSEdge edge : graph.edges()) {
					edge.setVisible(false);
				}
			}
		}
		// The canvas and overview are Swing components; the redraw callback covers the rest of the
		// view.
		if (canvas != null) {
			canvas.repaint();
		}
		if (overview != null) {
			overview.repaint();
		}
		if (redraw != null) {
			redraw.run();
		}
	}
}
