package com.ez.workspace.analysis.graph.model;

import java.awt.Component;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.tomsawyer.graph.TSGraphMember;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.interactive.swing.TSSwingCanvas;
import com.tomsawyer.interactive.swing.overview.TSEOverviewComponent;

/**
 * The filters of a graph, one per registered type: a member whose "class_name" attribute is a registered type is
 * shown or hidden with its type. The legend shows the filters and the user switches them there.
 */
public class GraphFilterInfo {

	/** The attribute of a member that holds its type. */
	public static final String TYPE_ATTRIBUTE = "class_name"; //$NON-NLS-1$

	private final Map<Class<?>, GraphFilter> filters = new LinkedHashMap<Class<?>, GraphFilter>();

	private TSSwingCanvas canvas;

	private Component overview;

	/** Registers the type; a type registered before keeps its state, a new one is shown. */
	public void registerFilterType(Class<?> type) {
		filters.computeIfAbsent(type, GraphFilter::new);
	}

	/** Registers the type as shown or hidden; the members change when the filters are applied. */
	public void registerFilterType(Class<?> type, boolean shown) {
		registerFilterType(type);
		filters.get(type).shown = shown;
	}

	/** The filter of the type, or null when it is not registered. */
	public GraphFilter getFilter(Class<?> type) {
		return filters.get(type);
	}

	/**
	 * Gives the filters the members of a graph just drawn, sorted by their type, and applies them.
	 * 
	 * @param canvas the canvas that draws the graph
	 * @param overview the overview of the canvas, or null
	 * @param members the members that the filters act on
	 */
	public void initFilters(TSEGraphManager graphManager, TSEGraph graph, TSSwingCanvas canvas, TSEOverviewComponent overview,
			Collection<TSGraphMember> members) {
		this.canvas = canvas;
		this.overview = overview;
		for (GraphFilter filter : filters.values()) {
			filter.members.clear();
		}
		for (TSGraphMember member : members) {
			Object type = member.getAttributeValue(TYPE_ATTRIBUTE);
			GraphFilter filter = type instanceof Class ? filters.get(type) : null;
			if (filter != null) {
				filter.members.add(member);
			}
		}
		applyFilters();
	}

	/** Shows the members of the shown types, hides the others and redraws. */
	public void applyFilters() {
		for (GraphFilter filter : filters.values()) {
			for (TSGraphMember member : filter.members) {
				member.setVisible(filter.shown);
			}
		}
		if (canvas != null) {
			canvas.repaint();
		}
		if (overview != null) {
			overview.repaint();
		}
	}
}
