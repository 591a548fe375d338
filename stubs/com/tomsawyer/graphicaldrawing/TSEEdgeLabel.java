package com.tomsawyer.graphicaldrawing;

/**
 * Stand-in for the drawing library's edge label (part of the commercial graph drawing and layout library that is not
 * rebuilt): a text drawn beside its edge.
 */
public class TSEEdgeLabel {

	private final TSEEdge owner;

	private Object name;

	TSEEdgeLabel(TSEEdge owner) {
		this.owner = owner;
	}

	/** The edge of the label. */
	public TSEEdge getOwner() {
		return owner;
	}

	public void setName(Object name) {
		this.name = name;
	}

	/** The name as text; empty when there is none. */
	public String getText() {
		return name == null ? "" : name.toString(); //$NON-NLS-1$
	}
}
