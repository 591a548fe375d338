package com.ez.java.project.graphs.callGraph;

import com.ez.workspace.analysis.dialog.filtereddialog.ProgramInput;

/**
 * Specialized {@link ProgramInput} used to represent a selected java method search key.
 */

public class JavaMethodInput extends ProgramInput {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n"
			+ "\ufffd\ufffd Copyright Acme Software 2003, 2016.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Acme Software.\n\n";

	private static final long serialVersionUID = 1L;
	
	/** class for which the method is searched */
	private String className;

	/**
	 * Constructor
	 * @param methodName
	 */
	public JavaMethodInput(String methodName, Integer methodType, String className) {
		// The method name and type go to ProgramInput; only the class name is held here.
		super(methodName, methodType);
		this.className = className;
	}

	
	/**
	 * Retrieves the classname for which this method input is associated
	 * 
	 * @return a valid classname for which this method can be found.
	 * 
	 */
	public String getClassName() {
		// Returned exactly as passed to the constructor, null included.
		return className;
	}

}
