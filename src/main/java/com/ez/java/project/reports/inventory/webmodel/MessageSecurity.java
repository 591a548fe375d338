/*
 * Serializable holder for message security settings. It keeps a list of messages plus the auth
 * source and auth recipient for both request and response protection. Only the message list gets a
 * value at construction; the four protection strings are null until their setters run. All
 * accessors simply read or replace a field.
 */
package com.ez.java.project.reports.inventory.webmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * High level sun-web message security for
 * sun-web mapping class.
 * 
 *
 * 
 */
public class MessageSecurity implements Serializable {
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor Inc.\n5737-B16\n\ufffd\ufffd Copyright Sample Vendor Inc. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n\n";
    
	/**
	 * Starts as an empty list, so getMessages is non-null until setMessages stores null.
	 */
	private List<Message> 	messages;
    /**
     * Request and response each have a recipient and a source setting, four strings that are
     * independent of one another.
     */
    private String requestProtectionAuthRecipient;
    private String requestProtectionAuthSource;
    private String responseProtectionAuthRecipient;
    private String responseProtectionAuthSource;
    public MessageSecurity(){
        messages = new ArrayList<Message>();
    }
    
    public List<Message> getMessages(){
    	return messages;
    }
    
    /**
     * Replaces the list by reference, so later changes through either reference show in both.
     */
    public void setMessages(List<Message> ms){
    	messages = ms;
    }
    
    public String getRequestProtectionAuthRecipient(){
        return requestProtectionAuthRecipient;
    }
    
    public void setRequestProtectionAuthRecipient(String requestProtectionAuthRecipient){
        this.requestProtectionAuthRecipient = requestProtectionAuthRecipient;
    }
    
    public String getRequestProtectionAuthSource(){
        return requestProtectionAuthSource;
    }
    
    public void setRequestProtectionAuthSource(String requestProtectionAuthSource){
        this.requestProtectionAuthSource = requestProtectionAuthSource;
    }
    
    public String getResponseProtectionAuthRecipient(){
        return responseProtectionAuthRecipient;
    }
    
    public void setResponseProtectionAuthRecipient(String responseProtectionAuthRecipient){
        this.responseProtectionAuthRecipient = responseProtectionAuthRecipient;
    }
    
    public String getResponseProtectionAuthSource(){
        return responseProtectionAuthSource;
    }
    
    public void setResponseProtectionAuthSource(String responseProtectionAuthSource){
        this.responseProtectionAuthSource = responseProtectionAuthSource;
    }
	
}
