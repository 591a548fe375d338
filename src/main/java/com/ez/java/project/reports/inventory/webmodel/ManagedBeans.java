/*
 * Holds the name and class of one faces-config.xml managed bean as two serializable strings.
 */
package com.ez.java.project.reports.inventory.webmodel;

import java.io.Serializable;

/**
 * A managed bean of faces-config.xml.
 */
public class ManagedBeans implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both fields start as empty strings, not null, so a bean whose setters are never called reads
	 * back "".
	 */
	private String beanName = ""; //$NON-NLS-1$

	private String beanClass = ""; //$NON-NLS-1$

	public String getBeanName() {
		return beanName;
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	public String getBeanClass() {
		return beanClass;
	}

	public void setBeanClass(String beanClass) {
		this.beanClass = beanClass;
	}
}
