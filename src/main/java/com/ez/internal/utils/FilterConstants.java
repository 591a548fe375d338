package com.ez.internal.utils;

/**
 * The filter strings of the resource kinds, as the platform's resource selection dialogs filter on them.
 */
public final class FilterConstants {

	/**
	 * Wildcard form: it matches any name ending in ".java", e.g. "Foo.java".
	 */
	public static final String JAVA_FILE = "*.java"; //$NON-NLS-1$

	private FilterConstants() {
	}
}
