package com.ez.internal.analysis.config.inputs;

/**
 * A Java project as the input of an analysis.
 */
public class EZJavaProject extends EZProjectInputType {

	/**
	 * Fixed at 1, so stored inputs still read after compatible changes.
	 */
	private static final long serialVersionUID = 1L;
}
