package com.ez.java.project.model.proxy;

import java.util.ArrayList;
import java.util.List;

/**
 * Proxy for a Java method, extending the class proxy with the method name and
 * parameter types.
 */
public class JavaMethodProxy extends JavaClassProxy {
	/**
	 * Copyright info
	 */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5737-B16\n\ufffd\ufffd Copyright IBM Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n"; //$NON-NLS-1$

	/**
	 * methName starts empty, so equals fails only when setMethName has stored null.
	 */
	private String methName = ""; //$NON-NLS-1$

	private List<String> params = new ArrayList<String>();

	public JavaMethodProxy() {
	}

	/**
	 * @return the methName
	 */
	public String getMethName() {
		return methName;
	}

	/**
	 * @param methName the methName to set
	 */
	public void setMethName(String methName) {
		this.methName = methName;
	}

	/**
	 * @param paramTypes the params to set
	 */
	public void setParams(List<String> paramTypes) {
		// The list is stored as given, so later changes by the caller show up here and in equals.
		this.params = paramTypes;
	}

	/**
	 * @return the params
	 */
	public List<String> getParams() {
		return params;
	}

	@Override
	public boolean equals(Object obj) {
		// The base class check runs first, and the method name and params are compared only when
		// it passes.
		boolean eq = super.equals(obj);
		if (eq) {
			if (!(obj instanceof JavaMethodProxy)) {
				return false;
			}
			JavaMethodProxy vpObj = (JavaMethodProxy) obj;
			// A null name or params list on either side makes the result unequal; the params must
			// match in order.
			eq = ((methName != null) && (vpObj.methName != null) && methName.equals(vpObj.methName) && (params != null)
					&& (vpObj.params != null) && params.equals(vpObj.params));
		}
		return eq;
	}
}
