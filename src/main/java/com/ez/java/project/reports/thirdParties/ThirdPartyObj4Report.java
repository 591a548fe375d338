/*
 * Holds one report row: an imported package, the class that imports it, and an anchor label that
 * starts out equal to the package name; get hands these values to the report by key.
 */
package com.ez.java.project.reports.thirdParties;

public class ThirdPartyObj4Report {
	
	public static final String COPYRIGHT = 
		"\n\nLicensed Materials - Property of Example Vendor\n" +
		"5737-B16\n" +
		"\ufffd\ufffd Copyright Example Vendor 2003, 2016.\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";
	
	String importedPackageName;
	String className;
	String anchorName;

	public Object get(String key) {
		Object res = null;
		// Keys match ignoring case, and an unknown key returns null.
		if(key.equalsIgnoreCase("packageName"))
			res = importedPackageName;
		
		else if(key.equalsIgnoreCase("className"))
			res = className;

		else if (key.equalsIgnoreCase("anchor")){
			// An anchor longer than 66 characters is cut to its first 66 plus an ellipsis, 69
			// characters in all; a null package name makes this throw.
			if(anchorName.length()>66){
				res = anchorName.substring(0, 66).toString().concat("...");
			} else
				res = anchorName;
		}
		return res;
	}
	/**
	 * Default constructor
	 * @param packageName - the imported package
	 * @param className - the name of the class that imports the package
	 */
	public ThirdPartyObj4Report(String packageName, String className) {
		super();
		this.importedPackageName	= packageName;
		this.className = className;
		// The anchor copies the package field, so it must be set after importedPackageName.
		this.anchorName = importedPackageName;
	}

	
}
