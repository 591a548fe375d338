/*
 * Carries a resource environment reference name and a JNDI name in a plain serializable bean,
 * where each setter overwrites its field and each getter returns it unchanged.
 */
package com.ez.java.project.reports.inventory.webmodel;

import java.io.Serializable;

public class ResourceEnvRef implements Serializable {

	public static final String  COPYRIGHT = "\n\nLicensed Materials - Property of Northwind Ltd.\n5737-B16\n\ufffd\ufffd Copyright Northwind Ltd. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Northwind Ltd.\n\n";
	
     /**
      * Neither field has an initializer, so both getters return null until the matching setter is
      * called, unlike the empty-string defaults in ResourceBundle.
      */
     private String resourceEnvRefName;
     private String jndiName;
    
 
    public String getResourceEnvRefName(){
    	return resourceEnvRefName;
    }
   
    public void setResourceEnvRefName( String resourceEnvRefName ){
    	this.resourceEnvRefName = resourceEnvRefName;
    }
    
    public String getJndiName(){
    	return jndiName;
    }
    
    public void setJndiName( String jndiName ){
    	this.jndiName = jndiName;
    }


}
