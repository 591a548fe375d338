/*
 * Serializable root of a persistence configuration holding its list of persistence units.
 */
package com.ez.java.project.reports.inventory.webmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Persistence implements Serializable{
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor Inc.\n5737-B16\n\ufffd\ufffd Copyright Sample Vendor Inc. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n\n";
	
	private List<PersistenceUnit> 	persUnits;
	
	
public Persistence() {
	super();
	// Starts empty, so getPersUnits returns non-null unless setPersUnits stores null.
	persUnits = new ArrayList<PersistenceUnit>();
	
}

	public List<PersistenceUnit> getPersUnits(){
		return persUnits;
	}
	
	public void setPersUnits(List<PersistenceUnit> pUnits){
		persUnits = pUnits;
	}
}
