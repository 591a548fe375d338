/*
 * Holds one SQL statement's numeric id, its text and an int generate-key value, all set once in
 * the constructor and only read back through getters; the class never runs or checks the SQL.
 */
package com.ez.java.project.reports.db;

/**
 * Wrapper class for prepared statements
 *
 */
public class SqlStatement {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5737-B16" +  //$NON-NLS-1$
	"\n\ufffd\ufffd Copyright Sample Vendor 2003, 2016." + //$NON-NLS-1$
	"\nUS Government Users Restricted Rights - Use, duplication or disclosure" + //$NON-NLS-1$
	"\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n"; //$NON-NLS-1$
	
	private int id;
	private String sql;
	/**
	 * Stored and returned as given; nothing in this class reads or interprets the value.
	 */
	private int generateKey;
	
	public SqlStatement( int id, String sql, int generateKey ){
		this.id = id;
		this.sql = sql;
		this.generateKey = generateKey;
	}
	
	public int getId(){
		return id;
	}
	
	public String getSql(){
		return sql;
	}
	
	public int getGeneratekey(){
		return generateKey;
	}
}
