/*
 * Holds two string values, a base name and a var, in a serializable bean whose getters and setters
 * read and write them directly, with no checks.
 */
package com.ez.java.project.reports.inventory.webmodel;

import java.io.Serializable;

public class ResourceBundle implements Serializable {

	public static final String  COPYRIGHT = "\n\nLicensed Materials - Property of Northwind Ltd.\n5737-B16\n\ufffd\ufffd Copyright Northwind Ltd. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Northwind Ltd.\n\n";

    /**
     * Both fields start as empty strings, so a fresh instance returns "" rather than null until a
     * setter is given null.
     */
    private  String baseName="";
	private  String var="";

	
	
	public String getBaseName( ) {
		return baseName;
	}
	
	public void setBaseName( String baseName ){
		this.baseName = baseName;
	}
	
	
	public String getVar( ) {
		return var;
	}
	
	public void setVar( String var ){
		this.var = var;
	}

}
