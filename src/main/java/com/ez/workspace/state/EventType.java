package com.ez.workspace.state;

/**
 * The kinds of state events.
 */
public enum EventType {
	/** The annotations of a project's resources changed (e.g. after a clean). */
	ANNOTATION_EVENT_TYPE
}
