package com.ez.workspace.state;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Hands the state events of the platform to the listeners that other plug-ins add.
 */
public class StateManager {

	private static final StateManager INSTANCE = new StateManager();

	/**
	 * Copy-on-write, so a listener added during notify does not disturb the loop; that round goes
	 * to the listeners present when it began.
	 */
	private final List<Consumer<AnnotationEvent>> listeners = new CopyOnWriteArrayList<Consumer<AnnotationEvent>>();

	private StateManager() {
	}

	public static StateManager getInstance() {
		return INSTANCE;
	}

	public void addListener(Consumer<AnnotationEvent> listener) {
		listeners.add(listener);
	}


	/**
	 * Listeners run on the caller's thread in the order added; an exception from one reaches the
	 * caller and the later ones are not called.
	 */
	public void notify(AnnotationEvent event) {
		for (Consumer<AnnotationEvent> l : listeners) {
			l.accept(event);
		}
	}
}
