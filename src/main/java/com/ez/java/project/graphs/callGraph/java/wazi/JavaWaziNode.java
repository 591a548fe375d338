package com.ez.java.project.graphs.callGraph.java.wazi;

import com.tomsawyer.graphicaldrawing.TSENode;

/**
 * A Java method of a call graph that the Wazi service gave, and the graph node drawn for it.
 */
public class JavaWaziNode {

	private String packageName;
	private String className;
	private String methodName;
	private String methodSignature;
	/**
	 * Set apart from the method's names and signature. It stays null until setNode is called.
	 */
	private TSENode node;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getMethodSignature() {
		return methodSignature;
	}

	public void setMethodSignature(String methodSignature) {
		this.methodSignature = methodSignature;
	}

	/** The node drawn for the method, or null before it is drawn. */
	public TSENode getNode() {
		return node;
	}

	/**
	 * Replaces any node set before, so the method keeps only the last node drawn for it.
	 */
	public void setNode(TSENode node) {
		this.node = node;
	}
}
