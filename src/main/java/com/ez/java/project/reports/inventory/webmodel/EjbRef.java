/*
 * Serializable pair of strings for an EJB reference, holding the reference name and its JNDI name.
 */
package com.ez.java.project.reports.inventory.webmodel;

import java.io.Serializable;

/**
 * High level Ejb-References for faces configuration as a xml
 * 
 *
 * 
 */
public class EjbRef implements Serializable{
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor Inc.\n5737-B16\n\ufffd\ufffd Copyright Sample Vendor Inc. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n\n";
    /**
     * Both fields are null until set, and the setters store any value unchecked, null included.
     */
    private String ejbRefName;
    private String jndiName;
    
    public String getEjbRefName(){
        return ejbRefName;
    }
    
    public void setEjbRefName(String eJBRefName){
        ejbRefName = eJBRefName;
    }
    
    public String getJndiName(){
        return jndiName;
    }
    
    public void setJndiName(String jNDIName){
        jndiName = jNDIName;
    }

}
