package com.ez.java.project.jsp.builder;

/**
 * Names of the persistent properties of the JSP resources.
 */
public final class ResourceConstants {

	/** The unique id of a JSP resource in its project. */
	public static final String PROP_RESOURCE_ID = "resourceId"; //$NON-NLS-1$

	/**
	 * Private: the class only holds property names.
	 */
	private ResourceConstants() {
	}
}
