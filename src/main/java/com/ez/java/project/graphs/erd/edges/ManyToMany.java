package com.ez.java.project.graphs.erd.edges;

/**
 * The type of the many to many relation edges of the ERD, in their "class_name" attribute: the filter and the legend
 * entry of those edges.
 */
public final class ManyToMany {

	/**
	 * Private: only the class itself is used, as the edge type.
	 */
	private ManyToMany() {
	}
}
