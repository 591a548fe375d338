package com.ez.analysis.db.model;

/**
 * Type codes of the repository model.
 */
public class ModelConstants {

	/** The resource type of a Java source file. */
	public static final int RESOURCE_JAVA_FILE = 1;

	/**
	 * No instances: the class only holds constants.
	 */
	private ModelConstants() {
	}
}
