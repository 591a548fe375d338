package com.ez.java.project.reports.inventory.webmodel;

import java.io.Serializable;

/**
 * The mapping of a filter of web.xml to a URL pattern.
 */
public class FilterMapping implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Matched to a Filter by exact name in Web.getMappings4Filter. It starts empty, not null.
	 */
	private String filterName = ""; //$NON-NLS-1$

	private String urlPattern = ""; //$NON-NLS-1$

	public String getFilterName() {
		return filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	public String getUrlPattern() {
		return urlPattern;
	}

	public void setUrlPattern(String urlPattern) {
		this.urlPattern = urlPattern;
	}
}
