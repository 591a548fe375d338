/*
 * Serializable holder for an idempotent URL pattern and its retry count, both kept as strings.
 */
package com.ez.java.project.reports.inventory.webmodel;

import java.io.Serializable;

/**
 *  High level sun-web Idempotent url pattern s
 * 
 *
 * 
 */
public class IdempotentUrlPattern implements Serializable{
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor Inc.\n5737-B16\n\ufffd\ufffd Copyright Sample Vendor Inc. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n\n";
 private String urlPattern;
 /**
  * Kept as text; nothing here parses it or checks its range, so a reader needing a number must
  * convert it.
  */
 private String numOfRetries;
 
 public String getUrlPattern(){
     return urlPattern;
 }
 
 public void setUrlPattern(String urlPattern){
     this.urlPattern = urlPattern;
 }
 
 public String getNumOfRetries(){
     return numOfRetries;
 }
 
 public void setNumOfRetries(String numOfRetries){
     this.numOfRetries = numOfRetries;
 }
}
