package com.tomsawyer.graphicaldrawing.builder;

import java.util.HashMap;
import java.util.Map;

import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSENode;

/**
 * Stand-in for the drawing library's node builder (part of the commercial graph drawing and layout library that is
 * not rebuilt): it adds nodes to a graph.
 */
public class TSNodeBuilder {

	private int resizability;

	/** The attributes every node added gets, e.g. "Text_Font". */
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public TSENode addNode(TSEGraph graph) {
		TSENode node = (TSENode) graph.addNode();
		for (Map.Entry<String, Object> a : attributes.entrySet()) {
			node.setAttribute(a.getKey(), a.getValue());
		}
		return node;
	}

	public void setAttribute(String attribute, Object value) {
		attributes.put(attribute, value);
	}

	public void setResizability(int resizability) {
		this.resizability = resizability;
	}
}
