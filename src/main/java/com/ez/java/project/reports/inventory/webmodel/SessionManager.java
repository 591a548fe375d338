/*
 * Describes a session manager by a persistence type string and two Property lists, one for manager
 * settings and one for store settings. The lists start as empty ArrayLists, and the getters return
 * those same objects, so adding through a getter changes this instance.
 */
package com.ez.java.project.reports.inventory.webmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SessionManager implements Serializable {

	public static final String  COPYRIGHT = "\n\nLicensed Materials - Property of Northwind Ltd.\n5737-B16\n\ufffd\ufffd Copyright Northwind Ltd. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Northwind Ltd.\n\n";
	
   	/**
   	 * Left null until it is set, unlike the two lists, which start empty.
   	 */
   	private String persistenceType;
	private List<Property> managerProperties=new ArrayList<Property>();
	private List<Property> storeProperties=new ArrayList<Property>();
	
	public String getPersistenceType() {
		return persistenceType;
	}
	
	public void setPersistenceType( String persistenceType ) {
		this.persistenceType =persistenceType;
	}
	
	public List<Property> getManagerProperties() {
		return managerProperties;
	}
	
	public void setManagerProperties( List<Property> managerProperties ) {
		this.managerProperties =managerProperties;
	}
	
	public List<Property> getStoreProperties() {
		return storeProperties;
	}
	
	/**
	 * Replaces the list reference, so the caller's list is shared from then on, and passing null
	 * removes the empty default for getStoreProperties.
	 */
	public void setStoreProperties( List<Property> storeProperties ) {
		this.storeProperties =storeProperties;
	}
	



	



}
