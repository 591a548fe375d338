/*
 * Holds one persistence.xml unit as three strings: its name and the names of its JTA and non-JTA
 * data sources.
 */
package com.ez.java.project.reports.inventory.webmodel;

import java.io.Serializable;

/**
 * A persistence unit of persistence.xml and its data sources.
 */
public class PersistenceUnit implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each field starts as an empty string, so a data source kind whose setter is never called
	 * reads back "" rather than null.
	 */
	private String name = ""; //$NON-NLS-1$

	private String jtaDataSource = ""; //$NON-NLS-1$

	private String nonJtaDataSource = ""; //$NON-NLS-1$

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJtaDataSource() {
		return jtaDataSource;
	}

	public void setJtaDataSource(String jtaDataSource) {
		this.jtaDataSource = jtaDataSource;
	}

	public String getNonJtaDataSource() {
		return nonJtaDataSource;
	}

	public void setNonJtaDataSource(String nonJtaDataSource) {
		this.nonJtaDataSource = nonJtaDataSource;
	}
}
