package com.tomsawyer.util.events;

/**
 * Stand-in for the library's event manager (part of the commercial graph drawing and layout library that is not
 * rebuilt): it keeps whether changes of the graphs are announced; the stand-in announces none.
 */
public class TSEventManager {

	private boolean fireEvents = true;

	public boolean isFireEvents() {
		return fireEvents;
	}

	public void setFireEvents(boolean fireEvents) {
		this.fireEvents = fireEvents;
	}
}
