/*
 * Serializable error page entry pairing an exception type with a location.
 */
package com.ez.java.project.reports.inventory.webmodel;

import java.io.Serializable;

public class ErrorPage implements Serializable {
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor Inc.\n5737-B16\n\ufffd\ufffd Copyright Sample Vendor Inc. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n\n";
    /**
     * Both fields start as empty strings, so getters return an empty string rather than null until
     * a setter stores null.
     */
    private String exception_type="";
    private String location="";
    
    public String getException_type(){
        return exception_type;
    }
    
    public void setException_type(String exception_type){
        this.exception_type=exception_type;
    }
    
    public String getLocation(){
        return location;
    }
    
    public void setLocation(String location){
        this.location=location;
    }
	
    
}
