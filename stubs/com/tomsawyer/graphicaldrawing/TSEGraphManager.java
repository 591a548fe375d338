package com.tomsawyer.graphicaldrawing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graph.TSGraph;
import com.tomsawyer.graph.TSNode;
import com.tomsawyer.graphicaldrawing.builder.TSEdgeBuilder;
import com.tomsawyer.graphicaldrawing.builder.TSNodeBuilder;
import com.tomsawyer.util.events.TSEventManager;

/**
 * Stand-in for the drawing library's graph manager (part of the commercial graph drawing and layout library that is
 * not rebuilt): it holds the graphs of one drawing and makes the edges between their nodes.
 */
public class TSEGraphManager {

	private final List<TSGraph> graphs = new ArrayList<TSGraph>();

	private TSNodeBuilder nodeBuilder = new TSNodeBuilder();

	private final TSEdgeBuilder edgeBuilder = new TSEdgeBuilder();

	private final TSEventManager eventManager = new TSEventManager();

	private final Map<String, Object> attributes = new HashMap<String, Object>();

	private TSGraph mainDisplayGraph;

	/** The canvas that draws this manager's graphs, once made. */
	private Object currentCanvas;

	/** Adds a new graph of that type. */
	public TSGraph addGraph(int type) {
		TSGraph graph = newGraph(type);
		graphs.add(graph);
		return graph;
	}

	/** Adds a new graph of the default type. */
	public TSGraph addGraph() {
		return addGraph(0);
	}

	/** The graph the drawing shows: the one set, else the first graph added; null when there is none. */
	public TSGraph getMainDisplayGraph() {
		return mainDisplayGraph != null || graphs.isEmpty() ? mainDisplayGraph : graphs.get(0);
	}

	public void setMainDisplayGraph(TSGraph graph) {
		this.mainDisplayGraph = graph;
	}

	/** Makes the graph of that type; subclasses make their own kinds. */
	public TSGraph newGraph(int type) {
		return new TSEGraph();
	}

	/** Adds an edge from source to target, in the graph of the source. */
	public TSEdge addEdge(TSNode source, TSNode target) {
		TSEdge edge = newEdge();
		edge.connect(source, target);
		return edge;
	}

	protected TSEdge newEdge() {
		return newEdge(0);
	}

	protected TSEdge newEdge(int type) {
		return new TSEEdge();
	}

	public List<TSGraph> graphs() {
		return Collections.unmodifiableList(graphs);
	}

	public Object getCurrentCanvas() {
		return currentCanvas;
	}

	public void setCurrentCanvas(Object currentCanvas) {
		this.currentCanvas = currentCanvas;
	}

	/** Drops the graphs. */
	public void dispose() {
		for (TSGraph graph : graphs) {
			graph.dispose();
		}
		graphs.clear();
		currentCanvas = null;
	}

	public TSNodeBuilder getNodeBuilder() {
		return nodeBuilder;
	}

	public void setNodeBuilder(TSNodeBuilder nodeBuilder) {
		this.nodeBuilder = nodeBuilder;
	}

	public TSEdgeBuilder getEdgeBuilder() {
		return edgeBuilder;
	}

	public TSEventManager getEventManager() {
		return eventManager;
	}

	public void setAttribute(String attribute, Object value) {
		attributes.put(attribute, value);
	}

	public Object getAttributeValue(String attribute) {
		return attributes.get(attribute);
	}

	public void removeAttribute(String attribute) {
		attributes.remove(attribute);
	}
}
