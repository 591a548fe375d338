package com.ez.java.project.reports.inventory.webmodel;

import java.io.Serializable;

/**
 * sun-web.xml: the context root of the application.
 */
public class SunWeb implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty, not null, when no context root is set.
	 */
	private String contextRoot = ""; //$NON-NLS-1$

	public String getContextRoot() {
		return contextRoot;
	}

	public void setContextRoot(String contextRoot) {
		this.contextRoot = contextRoot;
	}
}
