package com.ez.internal.id;

import java.io.Serializable;

/**
 * One segment of an entity ID: the project, a proxy, an analysis, a report, ...
 */
public abstract class EZIDSegment implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The name of the entity this segment stands for. */
	public abstract String getName();
}
