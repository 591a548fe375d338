package com.ez.workspace.analysis.graph.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.tomsawyer.graph.TSGraphMember;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.interactive.swing.TSSwingCanvas;
import com.tomsawyer.interactive.swing.overview.TSEOverviewComponent;

/**
 * The filters of a graph: one per registered kind of member (the class in the members' "class_name" attribute);
 * a filter shows or hides the members of its kind, the legend offers it beside the kind's entry.
 */
public class GraphFilterInfo {

	@SuppressWarnings("rawtypes")
	private final Set<Class> filterTypes = new LinkedHashSet<Class>();

	@SuppressWarnings("rawtypes")
	private final Map<Class, List<TSGraphMember>> members = new HashMap<Class, List<TSGraphMember>>();

	private TSSwingCanvas canvas;

	private TSEOverviewComponent overview;

	/** Offers a filter for the members of that kind. */
	@SuppressWarnings("rawtypes")
	public void registerFilterType(Class type) {
		filterTypes.add(type);
	}

	@SuppressWarnings("rawtypes")
	public boolean isFilterType(Class type) {
		return filterTypes.contains(type);
	}

	/**
	 * Sorts the members of the drawn graph by their kind, for the filters registered; the canvas and the overview
	 * are repainted when a filter changes.
	 */
	public void initFilters(TSEGraphManager graphManager, TSEGraph graph, TSSwingCanvas canvas,
			TSEOverviewComponent overview, Collection<TSGraphMember> graphMembers) {
		this.canvas = canvas;
		this.overview = overview;
		members.clear();
		for (TSGraphMember member : graphMembers) {
			Object type = member.getAttributeValue("class_name"); //$NON-NLS-1$
			if (filterTypes.contains(type)) {
				members.computeIfAbsent((Class<?>) type, t -> new ArrayList<TSGraphMember>()).add(member);
			}
		}
	}

	/** The members of that kind, as initFilters sorted them. */
	@SuppressWarnings("rawtypes")
	public List<TSGraphMember> getMembers(Class type) {
		List<TSGraphMember> list = members.get(type);
		return list == null ? new ArrayList<TSGraphMember>() : list;
	}

	/** Shows or hides the members of that kind (the edges of hidden nodes are not drawn). */
	@SuppressWarnings("rawtypes")
	public void setVisible(Class type, boolean visible) {
		for (TSGraphMember member : getMembers(type)) {
			member.setVisible(visible);
		}
		if (canvas != null) {
			canvas.repaint();
		}
		if (overview != null) {
			overview.repaint();
		}
	}
}
