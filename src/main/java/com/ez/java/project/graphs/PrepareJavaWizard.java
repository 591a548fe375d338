package com.ez.java.project.graphs;

import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.java.project.model.JavaProject;
import com.ez.workspace.analysis.dialog.filtereddialog.AbstractSelectionWizard;

import java.util.HashMap;
import java.util.Map;

/**
 *  Wizard for select graph inputs (for abstract dialog) */
public class PrepareJavaWizard extends AbstractSelectionWizard {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n"
			+ "\ufffd\ufffd Copyright Acme Software 2003, 2016.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Acme Software.\n\n";

	private Map model = new HashMap();

	protected EZObjectType createApplicableInputType(Integer type){
		return JavaProject.createApplicableInputType(type);
	}

	/**
	 * @return hash map with model
	 */
	public Map getMap() {
		return model;
	}

	/**
	 * Gets the value associated with the given property.
	 * 
	 * @param property  the property to be mapped
	 */
	public Object getValue(String property) {
		return model.get(property);
	}

	/**
	 * @param property
	 * @param object
	 */
	public void set(String property, Object object) {
		model.put(property, object);
	}

	/**
	 * After close the map is null, so getMap, getValue and set throw NullPointerException if
	 * called again.
	 */
	public void close() {
		model.clear();
		model = null;
		super.dispose();
	}
}
