/*
 * One argument slot of a recorded call: its zero-based position plus the type name and class id
 * taken from the argument expression, if any.
 */
package com.ez.java.project.graphs.callGraph.java.expAccumulator;

public class Parameter {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n\ufffd\ufffd Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

	private int position;
	private String className;
	private Integer classId;
	private Integer paramId;

	/**
	 * argId is stored as paramId; MethodCallAccumulator always passes null.
	 */
	public Parameter(int position, Integer argId) {
		super();
		this.position = position;
		this.paramId = argId;
	}

	public Integer getParamId() {
		return paramId;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Returns whatever setClassName stored, which is null for a null argument expression.
	 */
	public String getResolvedType() {
		return className;
	}

	public Integer getClassId() {
		return classId;
	}

	public void setClassId(Integer classId) {
		this.classId = classId;
	}

	@Override
	public String toString() {
		// The class id and paramId are not printed.
		return "Parameter [className=" + className + ", position=" + position + "]";
	}

}
