package com.ez.java.project.reports.inventory.webmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A navigation rule of faces-config.xml: the view it starts from and its cases.
 */
public class NavigationRule implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fromViewId = ""; //$NON-NLS-1$

	/**
	 * Starts as an empty list. setNavCase replaces it with the caller's own list, which may be
	 * null.
	 */
	private List<NavigationCase> navCase = new ArrayList<NavigationCase>();

	public String getFromViewId() {
		return fromViewId;
	}

	public void setFromViewId(String fromViewId) {
		this.fromViewId = fromViewId;
	}

	/**
	 * The live list: adding to it adds cases to this rule.
	 */
	public List<NavigationCase> getNavCase() {
		return navCase;
	}

	public void setNavCase(List<NavigationCase> navCase) {
		this.navCase = navCase;
	}
}
