package com.ez.graphs.viewer.odb.ui;

import java.util.HashSet;
import java.util.Set;

import com.ez.workspace.analysis.graph.model.AbstractAnalysisGraphModel;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.graphicaldrawing.TSENode;

/**
 * The model of a resolution-based graph: it files the nodes it draws in the inventory categories, and tells the
 * resolutions tree about itself.
 */
public abstract class ResolutionBasedGraphModel extends AbstractAnalysisGraphModel {

	/** The resolutions tree of the graph. */
	protected ResolutionsContentProvider dynCP;

	public ResolutionsContentProvider getDynCP() {
		return dynCP;
	}

	public void setDynCP(ResolutionsContentProvider dynCP) {
		this.dynCP = dynCP;
	}

	/**
	 * Files the node under the key in the inventory categories.
	 * 
	 * @param graphManager the manager of the node's graph; it keeps the categories as its attribute "outForGISV"
	 */
	@SuppressWarnings("unchecked")
	protected void putEntriesInGISV(TSEGraphManager graphManager, String key, TSENode node) {
		// outForGISV maps a category key to the set of its nodes. The set is made when the first
		// node of a key is filed.
		Set<TSENode> members = (Set<TSENode>) outForGISV.get(key);
		if (members == null) {
			members = new HashSet<TSENode>();
			outForGISV.put(key, members);
		}
		// A set, so filing the same node twice under one key keeps one entry.
		members.add(node);
		// Stored on every call, so the manager holds the map even after the first entry of a new
		// key.
		graphManager.setAttribute("outForGISV", outForGISV); //$NON-NLS-1$
	}
}
