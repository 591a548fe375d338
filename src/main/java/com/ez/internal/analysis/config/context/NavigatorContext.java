package com.ez.internal.analysis.config.context;

/**
 * The context of inputs chosen in the navigator.
 */
public final class NavigatorContext {

	/**
	 * Not instantiable; only the class itself can stand for this context.
	 */
	private NavigatorContext() {
	}
}
