/*
 * Holds one case of a faces-config.xml navigation rule: the outcome that selects the case, and the
 * view it leads to. NavigationRule keeps these in its list.
 */
package com.ez.java.project.reports.inventory.webmodel;

import java.io.Serializable;

/**
 * A case of a navigation rule of faces-config.xml.
 */
public class NavigationCase implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty rather than null, like toViewId.
	 */
	private String fromOutcome = ""; //$NON-NLS-1$

	private String toViewId = ""; //$NON-NLS-1$

	public String getFromOutcome() {
		return fromOutcome;
	}

	public void setFromOutcome(String fromOutcome) {
		this.fromOutcome = fromOutcome;
	}

	public String getToViewId() {
		return toViewId;
	}

	public void setToViewId(String toViewId) {
		this.toViewId = toViewId;
	}
}
