/*
 * Wraps a workspace resource as a proxy with type code 18 and an annotation input type created
 * from that same code. Its label comes from the same key HtmlFileProxy uses, so both show the same
 * text. getInputType4Annotations branches on getType, so the two must keep using 18.
 */
package com.ez.java.project.model.proxy;

import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.model.EZProxy;
import com.ez.java.project.internal.Messages;
import com.ez.java.project.utils.generator.EZObjectTypeGeneratorForJava;

import org.eclipse.core.resources.IResource;

public class XHtmlFileProxy extends EZProxy {
	/**
	 * Copyright info
	 */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5737-B16\n\ufffd\ufffd Copyright IBM Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n"; //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	public XHtmlFileProxy(IResource res) {
		// Stored as given, with no null check.
		resource = res;
	}

	public EZObjectType getInputType4Annotations() {
		EZObjectType inputType = null;
		// Only code 18 builds an instance; any other code yields null.
		switch (getType()) {
		case 18:
			inputType = (EZObjectType) EZObjectTypeGeneratorForJava.getInstanceGenerator()
					.createInstance(18);
			break;
		default:
			break;
		}
		return inputType;
	}

	public String getStringType() {
		return Messages.getString(XHtmlFileProxy.class, "html.file.lbl"); //$NON-NLS-1$
	}

	@Override
	public int getType() {
		return 18;
	}

}
