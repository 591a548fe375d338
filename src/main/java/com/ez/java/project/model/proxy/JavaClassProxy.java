package com.ez.java.project.model.proxy;

import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.model.EZProxy;
import com.ez.java.project.internal.Messages;

import org.eclipse.core.resources.IResource;

/**
 * Proxy for a Java class.
 */
public class JavaClassProxy extends EZProxy {
	/**
	 * Copyright info
	 */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5737-B16\n\ufffd\ufffd Copyright IBM Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n"; //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	private final String EMPTY_STRING = ""; //$NON-NLS-1$

	/**
	 * The string fields start empty rather than null, but the setters accept null, so equals
	 * checks each side for null.
	 */
	private String devClass = EMPTY_STRING;

	private String devPackage = EMPTY_STRING;

	private String fileName = EMPTY_STRING;

	/**
	 * A kind of -1 means setKind has not been called yet.
	 */
	private int kind = -1;

	/**
	 * Unlike the file proxies, this takes no resource; setResource supplies it later.
	 */
	public JavaClassProxy() {
	}

	/**
	 * @return the devClass
	 */
	public String getDevClass() {
		return devClass;
	}

	/**
	 * @param devClass the devClass to set
	 */
	public void setDevClass(String devClass) {
		this.devClass = devClass;
	}

	/**
	 * @return the devPackage
	 */
	public String getDevPackage() {
		return devPackage;
	}

	/**
	 * @param devPackage the devPackage to set
	 */
	public void setDevPackage(String devPackage) {
		this.devPackage = devPackage;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @param resource the resource to set
	 */
	public void setResource(IResource resource) {
		this.resource = resource;
	}

	@Override
	public int getType() {
		// Type 3 is shared with JavaMethodProxy and JavaMethodCallProxy, which inherit this
		// method.
		return 3;
	}

	public String getStringType() {
		return Messages.getString(JavaClassProxy.class, "java.class.lbl"); //$NON-NLS-1$
	}

	@Override
	public boolean equals(Object obj) {
		// The same reference is always equal, whatever the field values are.
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof JavaClassProxy)) {
			return false;
		}

		if (((this instanceof JavaMethodProxy) && (obj instanceof JavaMethodProxy))
				|| ((this instanceof JavaMethodCallProxy) && (obj instanceof JavaMethodCallProxy))) {

			JavaClassProxy vpObj = (JavaClassProxy) obj;
			// A null class or package on either side makes the result unequal, even if both sides
			// are null.
			if ((devClass == null) || (vpObj.devClass == null) || !devClass.equals(vpObj.devClass)) {
				return false;
			} else if ((devPackage == null) || (vpObj.devPackage == null) || !devPackage.equals(vpObj.devPackage)) {
				return false;
			}
			return true;
		}

		return false;
	}

	/**
	 * This always returns null, so class proxies give annotations no input type.
	 */
	public EZObjectType getInputType4Annotations() {
		EZObjectType inputType = null;
		// this is not used in annotations
		return inputType;
	}

	/**
	 * @param kind the kind to set
	 */
	public void setKind(int kind) {
		this.kind = kind;
	}

	/**
	 * @return the kind
	 */
	public int getKind() {
		return kind;
	}
}
