package com.ez.internal.analysis.config.inputs;

/**
 * A NW project as the input of an analysis.
 */
public class EZNwProject extends EZProjectInputType {

	/**
	 * Fixed at 1, so stored inputs still read after compatible changes.
	 */
	private static final long serialVersionUID = 1L;
}
