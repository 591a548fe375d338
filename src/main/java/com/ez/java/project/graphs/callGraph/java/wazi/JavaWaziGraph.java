package com.ez.java.project.graphs.callGraph.java.wazi;

import java.util.List;
import java.util.Map;

/**
 * Holder for a parsed reply; both collections start null, so a caller needs them set before
 * reading them.
 */
public class JavaWaziGraph {
	
	public static final String COPYRIGHT =
			"\n\nLicensed Materials - Property of Example Vendor\n5737-B16\n" +
					"\ufffd Copyright Example Vendor 2003, 2021.\n" +
					"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
					"restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";
	
	/**
	 * Keyed by a string id; only the values are used when drawing.
	 */
	private Map<String, JavaWaziNode> nodes = null;
	private List<JavaWaziEdge> edges = null;
	
	/**
	 * @return the nodes
	 */
	public Map<String, JavaWaziNode> getNodes() {
		return nodes;
	}
	/**
	 * @param nodes the nodes to set
	 */
	public void setNodes(Map<String, JavaWaziNode> nodes) {
		this.nodes = nodes;
	}
	/**
	 * @return the edges
	 */
	public List<JavaWaziEdge> getEdges() {
		return edges;
	}
	/**
	 * @param edges the edges to set
	 */
	public void setEdges(List<JavaWaziEdge> edges) {
		this.edges = edges;
	}
}
