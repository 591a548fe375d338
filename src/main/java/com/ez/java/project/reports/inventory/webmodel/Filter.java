/*
 * Holds the name and class of one web.xml filter as two strings. The name is the key that
 * Web.getMappings4Filter uses to find the filter's mappings.
 */
package com.ez.java.project.reports.inventory.webmodel;

import java.io.Serializable;

/**
 * A filter of web.xml.
 */
public class Filter implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty rather than null, so getters return "" until a setter is called.
	 */
	private String filterName = ""; //$NON-NLS-1$

	private String filterClass = ""; //$NON-NLS-1$

	public String getFilterName() {
		return filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	public String getFilterClass() {
		return filterClass;
	}

	public void setFilterClass(String filterClass) {
		this.filterClass = filterClass;
	}
}
