/*
 * Model of the application section of a faces configuration: a message bundle name plus locale and
 * resource bundle objects, each with a getter and setter.
 */
package com.ez.java.project.reports.inventory.webmodel;

/**
 * High level class for the Application section of the 'faces-config.xml'
 * 
 *
 * 
 */
public class Application extends FacesConfigApplicationType {
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor Inc.\n5737-B16\n\ufffd\ufffd Copyright Sample Vendor Inc. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n\n";
    
    /**
     * Stays null until set; unlike the other two fields it gets no default.
     */
    private String 		 			messageBundle;
    private LocaleConfig 			localeConfig;
    private ResourceBundle 			resBundle;   
    
    /**
     * Both objects start empty, so their getters return non-null unless a setter stores null.
     */
    public Application(){
        localeConfig = new LocaleConfig();
        resBundle = new ResourceBundle();
    }
    
    public String getMessageBundle(){
        return messageBundle;
    }
    
    public void setMessageBundle(String mb){
        messageBundle = mb;
    }
    
	public LocaleConfig getLocaleConfig(){
		return localeConfig;
	}
	
	public void setLocaleConfig(LocaleConfig lC){
		localeConfig = lC;
	}
	
	public ResourceBundle getResBundle(){
		return resBundle;
	}
	
	public void setResBundle(ResourceBundle rB){
		resBundle = rB;
	}	
}
