/*
 * Describes a service reference by its name, a WSDL override, an implementation class, a
 * ServiceQname and a list of BasicProperty call properties. Only the call property list starts
 * filled in, with an empty ArrayList, and the other four fields stay null until set. Accessors
 * read or replace each field directly, with no checks.
 */
package com.ez.java.project.reports.inventory.webmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServiceRef implements Serializable {

	public static final String  COPYRIGHT = "\n\nLicensed Materials - Property of Northwind Ltd.\n5737-B16\n\ufffd\ufffd Copyright Northwind Ltd. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Northwind Ltd.\n\n";
	
   	private String serviceRefName;
	/**
	 * The getter returns this same list object, so callers can add call properties to it in place.
	 */
	private List<BasicProperty> callProperties=new ArrayList<BasicProperty>();
	private String wsdlOverride;
	private String serviceImplClass;
	private ServiceQname serviceQname;
	
	
	
	
	public String getServiceRefName() {
		return serviceRefName;
	}

	public void setServiceRefName(String serviceRefName) {
		this.serviceRefName = serviceRefName;
	}

	public List<BasicProperty> getCallProperties() {
		return callProperties;
	}

	/**
	 * Stores the passed list itself rather than a copy, so later changes to that list show up
	 * here, and passing null makes getCallProperties return null instead of the empty default.
	 */
	public void setCallProperties(List<BasicProperty> callProperties) {
		this.callProperties = callProperties;
	}

	public String getWsdlOverride() {
		return wsdlOverride;
	}

	public void setWsdlOverride(String wsdlOverride) {
		this.wsdlOverride = wsdlOverride;
	}

	public String getServiceImplClass() {
		return serviceImplClass;
	}

	public void setServiceImplClass(String serviceImplClass) {
		this.serviceImplClass = serviceImplClass;
	}

	public ServiceQname getServiceQname() {
		return serviceQname;
	}

	public void setServiceQname(ServiceQname serviceQname) {
		this.serviceQname = serviceQname;
	}

	



}
