package com.ez.mainframe.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * What the platform knows of a mainframe source project: its name, its kind and further facts by name (for instance
 * "environment" and "onMainframe").
 */
public class ProjectInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final ProjectType type;

	/**
	 * A HashMap, so fact names have no order, and null names and values are allowed. The values
	 * must be Serializable for the project to serialize.
	 */
	private final HashMap<String, Object> info = new HashMap<String, Object>();

	public ProjectInfo(String name, ProjectType type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public ProjectType getType() {
		return type;
	}

	/** The facts of the project by name; the map is the project's own. */
	public Map<String, Object> getInfo() {
		return info;
	}
}
