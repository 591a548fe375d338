package com.ez.mainframe.model;

/**
 * The kind of a mainframe source project.
 */
public enum ProjectType {
	/** Java sources whose call graph the Wazi service gives. */
	javaWazi
}
