/*
 * Describes one web service endpoint. It stores port component name, address URI, auth method,
 * transport guarantee, tie class, servlet implementation class and a debugging flag as strings. It
 * also holds a MessageSecurityBinding and a ServiceQname, the same type ServiceRef uses. Every
 * field starts null, and each getter and setter pair reads or replaces its field directly, with no
 * defaults or validation.
 */
package com.ez.java.project.reports.inventory.webmodel;

import java.io.Serializable;

public class WebserviceEndpoint implements Serializable {

	public static final String  COPYRIGHT = "\n\nLicensed Materials - Property of Northwind Ltd.\n5737-B16\n\ufffd\ufffd Copyright Northwind Ltd. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Northwind Ltd.\n\n";
	
	private String portComponentName;
	private String endpointAddressUri;
	private String authMethod;
	/**
	 * Held by reference, so the getter returns the same object the setter received, and changes
	 * made to it through either side show up in both.
	 */
	private MessageSecurityBinding messageSecurityBinding;
	private String transportGuarantee;
	private ServiceQname serviceQname;
	private String tieClass;
	private String servletImplClass;
	/**
	 * Stored as a string, not a boolean, so no parsing happens here and any text, including null,
	 * is kept as given.
	 */
	private String debuggingEnabled;
	
	
	
	public String getPortComponentName() {
		return portComponentName;
	}
	
	public void setPortComponentName( String portComponentName ) {
		this.portComponentName =portComponentName;
	}
	
	public String getEndpointAddressUri() {
		return endpointAddressUri;
	}
	
	public void setEndpointAddressUri( String endpointAddressUri ) {
		this.endpointAddressUri =endpointAddressUri;
	}
	
	public String getAuthMethod() {
		return authMethod;
	}
	
	public void setAuthMethod( String authMethod ) {
		this.authMethod =authMethod;
	}
	
	public MessageSecurityBinding getMessageSecurityBinding() {
		return messageSecurityBinding;
	}
	
	public void setMessageSecurityBinding( MessageSecurityBinding messageSecurityBinding ) {
		this.messageSecurityBinding =messageSecurityBinding;
	}
	
	public String getTransportGuarantee() {
		return transportGuarantee;
	}
	
	public void setTransportGuarantee( String transportGuarantee ) {
		this.transportGuarantee =transportGuarantee;
	}
	
	public ServiceQname getServiceQname() {
		return serviceQname;
	}
	
	public void setServiceQname( ServiceQname serviceQname ) {
		this.serviceQname =serviceQname;
	}
	
	public String getTieClass() {
		return tieClass;
	}
	
	public void setTieClass( String tieClass ) {
		this.tieClass =tieClass;
	}
	
	public String getServletImplClass() {
		return servletImplClass;
	}
	
	public void setServletImplClass( String servletImplClass ) {
		this.servletImplClass =servletImplClass;
	}
	
	public String getDebuggingEnabled() {
		return debuggingEnabled;
	}
	
	public void setDebuggingEnabled( String debuggingEnabled ) {
		this.debuggingEnabled =debuggingEnabled;
	}
	
	



}
