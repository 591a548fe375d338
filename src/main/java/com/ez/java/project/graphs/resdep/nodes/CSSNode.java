package com.ez.java.project.graphs.resdep.nodes;

/**
 * The type of the CSS nodes of the resource dependency graph, in their "class_name" attribute: the filter and the
 * legend entry of those nodes.
 */
public final class CSSNode {

	/**
	 * Private: only the class itself is used, as the node type.
	 */
	private CSSNode() {
	}
}
