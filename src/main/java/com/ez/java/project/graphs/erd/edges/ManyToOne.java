package com.ez.java.project.graphs.erd.edges;

/**
 * The type of the many to one relation edges of the ERD, in their "class_name" attribute: the filter and the legend
 * entry of those edges.
 */
public final class ManyToOne {

	/**
	 * Private: only the class itself is used, as the edge type.
	 */
	private ManyToOne() {
	}
}
