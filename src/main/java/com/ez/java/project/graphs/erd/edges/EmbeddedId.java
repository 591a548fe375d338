package com.ez.java.project.graphs.erd.edges;

/**
 * The type of the embedded id relation edges of the ERD, in their "class_name" attribute: the filter and the legend
 * entry of those edges.
 */
public final class EmbeddedId {

	/**
	 * Private: only the class itself is used, as the edge type.
	 */
	private EmbeddedId() {
	}
}
