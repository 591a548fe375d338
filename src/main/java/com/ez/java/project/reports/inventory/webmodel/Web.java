/*
 * Holds what is read from web.xml: a display name, a resource reference, and lists of servlets,
 * servlet mappings, filters and filter mappings. The lists start empty, and the getters return the
 * held lists themselves, so callers can add to them; the setters replace them. getMappings and
 * getMappings4Filter join a servlet or a filter to its mappings by name.
 */
package com.ez.java.project.reports.inventory.webmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * web.xml: the application's name, its resource reference, servlets and filters with their mappings.
 */
public class Web implements Serializable {

	private static final long serialVersionUID = 1L;

	private String displayName = ""; //$NON-NLS-1$
	/**
	 * Made up front, so getResource_ref gives an object even when web.xml declares no resource
	 * reference, unless a setter stores null.
	 */
	private ResourceRef resource_ref = new ResourceRef();
	private List<Servlet> servlets = new ArrayList<Servlet>();
	private List<ServletMapping> servletMappings = new ArrayList<ServletMapping>();
	private List<Filter> filters = new ArrayList<Filter>();
	private List<FilterMapping> filterMappings = new ArrayList<FilterMapping>();

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public ResourceRef getResource_ref() {
		return resource_ref;
	}

	public void setResource_ref(ResourceRef resource_ref) {
		this.resource_ref = resource_ref;
	}

	public List<Servlet> getServlets() {
		return servlets;
	}

	public void setServlets(List<Servlet> servlets) {
		this.servlets = servlets;
	}

	public List<ServletMapping> getServletMappings() {
		return servletMappings;
	}

	public void setServletMappings(List<ServletMapping> servletMappings) {
		this.servletMappings = servletMappings;
	}

	public List<Filter> getFilters() {
		return filters;
	}

	public void setFilters(List<Filter> filters) {
		this.filters = filters;
	}

	public List<FilterMapping> getFilterMappings() {
		return filterMappings;
	}

	public void setFilterMappings(List<FilterMapping> filterMappings) {
		this.filterMappings = filterMappings;
	}

	/** The mappings of the servlet. */
	public List<ServletMapping> getMappings(Servlet servlet) {
		// Scans every servlet mapping and keeps the ones whose servlet name equals the servlet's,
		// in list order. A servlet with no mapping gives an empty list.
		List<ServletMapping> result = new ArrayList<ServletMapping>();
		for (ServletMapping m : servletMappings) {
			if (m.getServlet_name().equals(servlet.getServlet_name())) {
				result.add(m);
			}
		}
		return result;
	}

	/** The mappings of the filter. */
	public List<FilterMapping> getMappings4Filter(Filter filter) {
		// The same join for filters. For example, filter "auth" with mappings named "auth", "log"
		// and "auth" gives the two "auth" mappings, in that order.
		List<FilterMapping> result = new ArrayList<FilterMapping>();
		for (FilterMapping m : filterMappings) {
			if (m.getFilterName().equals(filter.getFilterName())) {
				result.add(m);
			}
		}
		return result;
	}
}
