package com.ez.workspace.analysis.graph.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

import com.ez.internal.id.EZEntityID;
import com.tomsawyer.graph.TSNode;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;

/**
 * The model of an analysis graph: it draws what the analysis found into a graph of its graph manager, and sorts the
 * graph's members into the categories of the inventory tree.
 */
public abstract class AbstractAnalysisGraphModel {

	/** The name of the node that a graph shows when the analysis found nothing. */
	public static final String NO_RESULTS_NODE_LABEL = "No results"; //$NON-NLS-1$

	protected TSEGraph graph;

	/**
	 * loadGraph dereferences this, so it must be set before the graph is loaded.
	 */
	protected TSEGraphManager graphManager;

	/** The inventory categories: name to the set of members. */
	protected Map outForGISV = new HashMap();

	/** 0: nodes are drawn in colours; 2: nodes are drawn with SVG images. */
	protected int uiStyle;

	/** The kinds of nodes, edges and restriction markers drawn, for the legend. */
	protected Set<IGraphNodeLegendInfo> nodeTypesSetForLegend = new HashSet<IGraphNodeLegendInfo>();
	protected Set<IGraphEdgeLegendInfo> edgeTypesSetForLegend = new HashSet<IGraphEdgeLegendInfo>();
	protected Set<IGraphRestrictionsLegendInfo> restrictionTypesSetForLegend = new HashSet<IGraphRestrictionsLegendInfo>();

	public TSEGraph getGraph() {
		return graph;
	}

	public void setGraph(TSEGraph graph) {
		this.graph = graph;
	}

	public TSEGraphManager getGraphManager() {
		return graphManager;
	}

	/** Draws the graph; here it only adds an empty graph to the manager. */
	public void loadGraph(IProgressMonitor monitor) {
		// Replaces any graph set before; the old one stays in the manager.
		graph = (TSEGraph) graphManager.addGraph(0);
	}

	/** The inventory categories. */
	public Map getOutForStructView() {
		return outForGISV;
	}

	public int getUIStyle() {
		return uiStyle;
	}

	public void setUIStyle(int uiStyle) {
		this.uiStyle = uiStyle;
	}

	/** Draws the nodes again in the current UI style; here they keep their look. */
	public void updateDrawing() {
	}

	/** The graphs the model drew: here its graph. */
	public List<TSEGraph> getGraphs() {
		// A new list on each call; changing it does not change the model.
		List<TSEGraph> graphs = new ArrayList<TSEGraph>();
		if (graph != null) {
			graphs.add(graph);
		}
		return graphs;
	}

	public Set<IGraphNodeLegendInfo> getNodeTypesForLegend() {
		return nodeTypesSetForLegend;
	}

	public Set<IGraphEdgeLegendInfo> getEdgeTypesForLegend() {
		return edgeTypesSetForLegend;
	}

	public Set<IGraphRestrictionsLegendInfo> getRestrictionTypesForLegend() {
		return restrictionTypesSetForLegend;
	}

	/** The entity that a node stands for (its "nodeEntityID" attribute), or null. */
	public EZEntityID getFileEntity(TSNode gNode) {
		Object id = gNode.getAttributeValue("nodeEntityID"); //$NON-NLS-1$
		// A missing attribute, or one of another type, gives null.
		return id instanceof EZEntityID ? (EZEntityID) id : null;
	}

	/**
	 * The resource (source file) that a node stands for, or null; graph models of source elements give theirs. "Go to
	 * source" opens it.
	 */
	public IResource getResource(TSNode gNode) {
		return null;
	}

	/** Where in its resource the node's element is, [start line, start column, end line, end column] (1-based), or null. */
	public int[] getTxtSelSg(TSNode gNode) {
		return null;
	}

	/** What to tell the user about how the graph was laid out, or null when there is nothing to tell. */
	public String getMsgForLayoutDecision() {
		return null;
	}

	/** The tooltip of a member for a text: the text without surrounding blanks, empty for none. */
	public static String resolveTooltip(String text) {
		// "  a b " gives "a b"; null gives an empty string.
		return text == null ? "" : text.trim(); //$NON-NLS-1$
	}

	/**
	 * Leaves the legend sets and the graph manager as they are; getGraphs returns an empty list
	 * afterwards.
	 */
	public void dispose() {
		outForGISV.clear();
		graph = null;
	}
}
