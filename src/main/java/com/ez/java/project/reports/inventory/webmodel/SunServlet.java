/*
 * Links a servlet name with a principal name, a principal class name and a list of
 * WebserviceEndpoint entries. The endpoint list starts empty and is returned by reference, so
 * endpoints can be added in place. The three string fields are null until they are set.
 */
package com.ez.java.project.reports.inventory.webmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SunServlet implements Serializable {

	public static final String  COPYRIGHT = "\n\nLicensed Materials - Property of Northwind Ltd.\n5737-B16\n\ufffd\ufffd Copyright Northwind Ltd. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Northwind Ltd.\n\n";
	
   	private String servletName;
	private String principalName;
	private String pricipalNameClassName;
	private List<WebserviceEndpoint> webserviceEndpoints=new ArrayList<WebserviceEndpoint>();
	
	public String getServletName() {
		return servletName;
	}
	
	public void setServletName( String servletName ) {
		this.servletName =servletName;
	}
	
	public String getPrincipalName() {
		return principalName;
	}
	
	public void setPrincipalName( String principalName ) {
		this.principalName =principalName;
	}
	
	public String getPricipalNameClassName() {
		return pricipalNameClassName;
	}
	
	public void setPricipalNameClassName( String pricipalNameClassName ) {
		this.pricipalNameClassName =pricipalNameClassName;
	}
	
	public List<WebserviceEndpoint> getWebserviceEndpoints() {
		return webserviceEndpoints;
	}
	
	/**
	 * Keeps the caller's list itself, so passing null makes getWebserviceEndpoints return null
	 * instead of an empty list.
	 */
	public void setWebserviceEndpoints( List<WebserviceEndpoint> webserviceEndpoints ) {
		this.webserviceEndpoints =webserviceEndpoints;
	}
	
	



	



}
