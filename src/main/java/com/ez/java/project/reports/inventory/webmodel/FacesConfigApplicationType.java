package com.ez.java.project.reports.inventory.webmodel;

import java.io.Serializable;

/**
 * The application element of faces-config.xml.
 */
public class FacesConfigApplicationType implements Serializable {

	/**
	 * Keep 1L while serialized forms stay compatible with the fields.
	 */
	private static final long serialVersionUID = 1L;
}
