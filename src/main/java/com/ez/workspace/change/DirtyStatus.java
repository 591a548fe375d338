package com.ez.workspace.change;

/**
 * How current the repository's model of a resource is, from the lowest status to the highest.
 */
public enum DirtyStatus {

	/** The model is current, or there is none (the resource was never built or was cleaned). */
	CLEAN_OR_NO_MODEL,

	/** The resource changed after it was last built: its model is out of date. */
	DIRTY;

	/** Whether this status is lower than the other; every status is lower than none (null). */
	public boolean lowerThan(DirtyStatus other) {
		// Declaration order decides: CLEAN_OR_NO_MODEL.lowerThan(DIRTY) is true, while
		// DIRTY.lowerThan(DIRTY) is false.
		return other == null || compareTo(other) < 0;
	}
}
