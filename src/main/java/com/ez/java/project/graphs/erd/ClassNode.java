package com.ez.java.project.graphs.erd;

/**
 * The type of the entity class nodes of the ERD, in their "class_name" attribute: the filter and the legend entry of
 * those nodes.
 */
public final class ClassNode {

	/**
	 * Private: only the class itself is used, as the node type.
	 */
	private ClassNode() {
	}
}
