package com.ez.java.project.reports.inventory.webmodel;

import java.io.Serializable;

/**
 * An element of the configuration files that the inventory does not read further.
 */
public class BasicProperty implements Serializable {

	/**
	 * Keep 1L while serialized forms stay compatible with the fields.
	 */
	private static final long serialVersionUID = 1L;
}
