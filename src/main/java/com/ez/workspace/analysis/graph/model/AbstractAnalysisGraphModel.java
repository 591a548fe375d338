package com.ez.workspace.analysis.graph.model;

import java.util.HashMap;
import java.util.Map;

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

	protected TSEGraph graph;

	protected TSEGraphManager graphManager;

	/** The inventory categories: name to the set of members. */
	protected Map outForGISV = new HashMap();

	/** 0: nodes are drawn in colours; 2: nodes are drawn with SVG images. */
	protected int uiStyle;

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

	/** Draws the members again in the current UI style; models that style their nodes override it. */
	public void updateDrawing() {
	}

	/** The entity of the file that the node stands for, or null. */
	public EZEntityID getFileEntity(TSNode node) {
		return null;
	}

	/** What to tell the user about how the graph was laid out, or null when there is nothing to tell. */
	public String getMsgForLayoutDecision() {
		return null;
	}

	/** The tooltip of a member for a text: the text without surrounding blanks, empty for none. */
	public static String resolveTooltip(String text) {
		return text == null ? "" : text.trim(); //$NON-NLS-1$
	}

	public void dispose() {
		outForGISV.clear();
		graph = null;
	}
}
