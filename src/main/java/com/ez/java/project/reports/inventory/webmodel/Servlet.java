/*
 * Holds a servlet's display name, servlet name, class and load-on-startup value as four strings in
 * a serializable bean with plain getters and setters.
 */
package com.ez.java.project.reports.inventory.webmodel;

import java.io.Serializable;

public class Servlet implements Serializable {

	public static final String  COPYRIGHT = "\n\nLicensed Materials - Property of Northwind Ltd.\n5737-B16\n\ufffd\ufffd Copyright Northwind Ltd. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Northwind Ltd.\n\n";
	
	/**
	 * Every field starts as an empty string, so an unset value reads back as "" rather than null.
	 */
	private String display_name="";
	private String servlet_name="";
	private String servlet_class="";
	/**
	 * Kept as a string, so no numeric parsing or range check happens here, and any text, including
	 * an empty one, is stored exactly as given.
	 */
	private String load_on_startup="";
	
	public String getDisplay_name() {
		return display_name;
	}
	
	public void setDisplay_name( String display_name ) {
		this.display_name =display_name;
	}
	
	public String getServlet_name() {
		return servlet_name;
	}
	
	public void setServlet_name( String servlet_name ) {
		this.servlet_name =servlet_name;
	}
	
	public String getServlet_class() {
		return servlet_class;
	}
	
	public void setServlet_class( String servlet_class ) {
		this.servlet_class =servlet_class;
	}
	

	public String getLoad_on_startup() {
		return load_on_startup;
	}
	
	public void setLoad_on_startup( String load_on_startup ) {
		this.load_on_startup =load_on_startup;
	}
	



}
