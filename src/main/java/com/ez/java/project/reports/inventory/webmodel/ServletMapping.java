/*
 * Pairs a servlet name with a URL pattern, both strings that default to empty and are set without
 * checks.
 */
package com.ez.java.project.reports.inventory.webmodel;

import java.io.Serializable;

public class ServletMapping implements Serializable {

	public static final String  COPYRIGHT = "\n\nLicensed Materials - Property of Northwind Ltd.\n5737-B16\n\ufffd\ufffd Copyright Northwind Ltd. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Northwind Ltd.\n\n";
	
	/**
	 * The link to a servlet is only this name string, because the mapping holds no reference to a
	 * Servlet object.
	 */
	private String servlet_name = "";
	private String url_pattern = "";
	
	
	public String getServlet_name() {
		return servlet_name;
	}
	
	public void setServlet_name( String servlet_name ) {
		this.servlet_name =servlet_name;
	}
	public String getUrl_pattern() {
		return url_pattern;
	}
	
	public void setUrl_pattern( String url_pattern ) {
		this.url_pattern =url_pattern;
	}
	



}
