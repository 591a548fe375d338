package com.ez.analysis.db.model;

/**
 * The type of a repository resource: its type code and name.
 */
public class ResourceType {

	/**
	 * Boxed so that a type whose code is not known can hold null.
	 */
	private final Integer id;

	private final String name;

	/**
	 * @param id the type code (see {@link ModelConstants}), or null when not known
	 * @param name the type name
	 */
	public ResourceType(Integer id, String name) {
		this.id = id;
		this.name = name;
	}
}
