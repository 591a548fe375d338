/*
 * Orders report rows by imported package name, case-sensitively, and then by importing class name
 * ignoring case, so rows for the same package sit together once sorted.
 */
package com.ez.java.project.reports.thirdParties;

import java.util.Comparator;

public class ThirdPartyComparator implements Comparator {

	public static final String COPYRIGHT = 
		"\n\nLicensed Materials - Property of Example Vendor\n" +
		"5737-B16\n" +
		"\ufffd\ufffd Copyright Example Vendor 2003, 2016.\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

	public int compare(Object obj, Object obj1) {
		int result = 0;
		// If either argument is null the result stays 0, so null ties with anything; otherwise
		// both must be report rows with non-null package and class names.
		if(null!=obj && null!=obj1){
			ThirdPartyObj4Report res  = (ThirdPartyObj4Report) obj;
			ThirdPartyObj4Report res1 = (ThirdPartyObj4Report) obj1;
	
			String importPack  = res.importedPackageName;
			String importPack1 = res1.importedPackageName;
			result = importPack.compareTo(importPack1);
			
			// Example: (org.a, Foo) against (org.a, foo) ties on package, and the class test then
			// also gives 0.
			if(result==0){
				String clsName  = res.className;
				String clsName1 = res1.className;
				result = clsName.compareToIgnoreCase(clsName1);
			}
		}
		return result;
		
	}
}
