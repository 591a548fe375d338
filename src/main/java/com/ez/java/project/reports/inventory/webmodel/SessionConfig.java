/*
 * Groups session settings: an optional SessionManager and two Property lists, one for session
 * properties and one for cookie properties. Both lists start empty and their getters hand out the
 * same objects, so callers fill them in place. The manager stays null until it is set.
 */
package com.ez.java.project.reports.inventory.webmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SessionConfig implements Serializable {

	public static final String  COPYRIGHT = "\n\nLicensed Materials - Property of Northwind Ltd.\n5737-B16\n\ufffd\ufffd Copyright Northwind Ltd. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Northwind Ltd.\n\n";
	
   	/**
   	 * Has no initializer, so getSessionManager returns null when no manager was set.
   	 */
   	private SessionManager sessionManager;
	private List<Property> sessionProperties=new ArrayList<Property>();
	private List<Property> cookieProperties=new ArrayList<Property>();
	
	public SessionManager getSessionManager() {
		return sessionManager;
	}
	
	public void setSessionManager( SessionManager sessionManager ) {
		this.sessionManager =sessionManager;
	}
	
	
	
	public List<Property> getSessionProperties() {
		return sessionProperties;
	}
	
	/**
	 * Keeps the given list itself, not a copy. Passing null replaces the empty default, and this
	 * setter and setCookieProperties behave alike.
	 */
	public void setSessionProperties( List<Property> sessionProperties ) {
		this.sessionProperties =sessionProperties;
	}
	
	public List<Property> getCookieProperties() {
		return cookieProperties;
	}
	
	public void setCookieProperties( List<Property> cookieProperties ) {
		this.cookieProperties =cookieProperties;
	}
	



	



}
