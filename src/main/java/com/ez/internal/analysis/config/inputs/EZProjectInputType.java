package com.ez.internal.analysis.config.inputs;

/**
 * A project as the input of an analysis.
 */
public abstract class EZProjectInputType extends EZObjectType {

	/**
	 * Fixed at 1, so stored inputs still read after compatible changes.
	 */
	private static final long serialVersionUID = 1L;
}
