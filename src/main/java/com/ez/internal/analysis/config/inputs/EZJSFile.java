package com.ez.internal.analysis.config.inputs;

/**
 * A JavaScript file as the input of an analysis.
 */
public class EZJSFile extends EZObjectType {

	/**
	 * Fixed at 1, so stored inputs still read after compatible changes.
	 */
	private static final long serialVersionUID = 1L;
}
