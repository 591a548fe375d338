/*
 * Wraps a workspace resource as a proxy with type code 4, a localized label and an annotation
 * input type created from that same code. The constructor only fills the inherited resource field.
 * getInputType4Annotations branches on getType, so the case label and the value returned there
 * must stay the same.
 */
package com.ez.java.project.model.proxy;

import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.model.EZProxy;
import com.ez.java.project.internal.Messages;
import com.ez.java.project.utils.generator.EZObjectTypeGeneratorForJava;

import org.eclipse.core.resources.IResource;

/**
 * Proxy for a Java package resource.
 */
public class JavaPackageProxy extends EZProxy {
	/**
	 * Copyright info
	 */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5737-B16\n\ufffd\ufffd Copyright IBM Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n"; //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	public JavaPackageProxy(IResource res) {
		// Stored as given, with no null check.
		resource = res;
	}

	@Override
	public int getType() {
		return 4;
	}

	public EZObjectType getInputType4Annotations() {
		EZObjectType inputType = null;
		// Any code other than 4, as an overriding getType might return, leaves the result null.
		switch (getType()) {
		case 4:
			inputType = (EZObjectType) EZObjectTypeGeneratorForJava.getInstanceGenerator().createInstance(
					4);
			break;
		default:
			break;
		}
		return inputType;
	}

	public String getStringType() {
		return Messages.getString(JavaPackageProxy.class, "java.pack.lbl"); //$NON-NLS-1$
	}
}
