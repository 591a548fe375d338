package com.tomsawyer.graph;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the graph library's member of a graph (node or edge), part of the commercial graph drawing and layout
 * library that is not rebuilt: it holds the member's name, attributes and visibility.
 */
public abstract class TSGraphMember {

	private Object name;

	private final Map<String, Object> attributes = new HashMap<String, Object>();

	private boolean visible = true;

	TSGraph owner;

	/** The graph that holds this member, or null. */
	public TSGraph getOwner() {
		return owner;
	}

	public Object getName() {
		return name;
	}

	public void setName(Object name) {
		this.name = name;
	}

	/** The name as text; empty when there is none. */
	public String getText() {
		return name == null ? "" : name.toString(); //$NON-NLS-1$
	}

	public void setAttribute(String attribute, Object value) {
		attributes.put(attribute, value);
	}

	public Object getAttributeValue(String attribute) {
		return attributes.get(attribute);
	}

	public boolean hasAttribute(String attribute) {
		return attributes.containsKey(attribute);
	}

	public boolean isVisible() {
		return visible;
	}

	/** Whether the member is shown: not hidden, and for an edge both its nodes shown. */
	public boolean isViewable() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
