package com.ez.internal.analysis.config.inputs;

/**
 * A Java package (a source folder) as the input of an analysis.
 */
public class EZJavaPackage extends EZObjectType {

	/**
	 * Fixed at 1, so stored inputs still read after compatible changes.
	 */
	private static final long serialVersionUID = 1L;
}
