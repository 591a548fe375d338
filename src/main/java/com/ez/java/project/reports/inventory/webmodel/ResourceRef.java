/*
 * Records a resource reference's name, type, auth value and sharing scope as four strings, each
 * read and written through its own underscore-named getter and setter pair, with no validation.
 */
package com.ez.java.project.reports.inventory.webmodel;

import java.io.Serializable;

public class ResourceRef implements Serializable {

	public static final String  COPYRIGHT = "\n\nLicensed Materials - Property of Northwind Ltd.\n5737-B16\n\ufffd\ufffd Copyright Northwind Ltd. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Northwind Ltd.\n\n";
	
   	/**
   	 * All four fields default to empty strings, so readers get "" instead of null unless a setter
   	 * was passed null, because every setter stores whatever value it receives.
   	 */
   	private String ref_name="";
	private String res_type="";
	private String auth="";
	private String sharing_scope="";
	
	public String getRef_name() {
		return ref_name;
	}
	
	public void setRef_name( String ref_name  ) {
		this.ref_name =ref_name;
	}
	
	
	public String getRes_type() {
		return res_type;
	}
	
	public void setRes_type( String res_type ) {
		this.res_type =res_type;
	}
	
	public String getAuth() {
		return auth;
	}
	
	public void setAuth( String auth  ) {
		this.auth =auth;
	}
	
	public String getSharing_scope() {
		return sharing_scope;
	}
	
	public void setSharing_scope( String sharing_scope  ) {
		this.sharing_scope =sharing_scope;
	}
	



}
