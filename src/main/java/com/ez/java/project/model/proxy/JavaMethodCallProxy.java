/*
 * Describes one method call on top of the class proxy's devClass and devPackage, adding the called
 * method's name, its parameter type list and a second class name in defClass. Equality builds on
 * JavaClassProxy.equals, which already requires both objects to be of this type with non-null,
 * equal devClass and devPackage, then compares the three added fields.
 */
package com.ez.java.project.model.proxy;

import java.util.ArrayList;

public class JavaMethodCallProxy extends JavaClassProxy {
	/**
	 * Copyright info
	 */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5737-B16\n\ufffd\ufffd Copyright IBM Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n"; //$NON-NLS-1$

	private String callMethName = ""; //$NON-NLS-1$

	private String defClass = "";

	private ArrayList<String> params = new ArrayList<String>();

	public JavaMethodCallProxy() {
	}

	/**
	 * @return the callMethName
	 */
	public String getCallMethName() {
		return callMethName;
	}

	/**
	 * @param callMethName the callMethName to set
	 */
	public void setCallMethName(String callMethName) {
		this.callMethName = callMethName;
	}

	/**
	 * @param paramTypes the params to set
	 */
	public void setParams(ArrayList<String> paramTypes) {
		// Keeps the caller's list itself, not a copy, so later changes to that list also change
		// what equals compares.
		this.params = paramTypes;
	}

	/**
	 * @return the params
	 */
	public ArrayList<String> getParams() {
		return params;
	}

	/**
	 * @return the defClass
	 */
	public String getDefClass() {
		return defClass;
	}

	/**
	 * @param defClass the defClass to set
	 */
	public void setDefClass(String defClass) {
		this.defClass = defClass;
	}

	@Override
	public boolean equals(Object obj) {
		boolean eq = super.equals(obj);
		if (eq) {
			if (!(obj instanceof JavaMethodCallProxy)) {
				return false;
			}
			JavaMethodCallProxy vpObj = (JavaMethodCallProxy) obj;
			// Each field must be non-null on both sides and equal; params compares element by
			// element in order, so [int, String] differs from [String, int].
			eq = ((callMethName != null) && (vpObj.callMethName != null) && callMethName.equals(vpObj.callMethName)
					&& (params != null) && (vpObj.params != null) && params.equals(vpObj.params) && (defClass != null)
					&& (vpObj.defClass != null) && defClass.equals(vpObj.defClass));
		}
		return eq;
	}
}
