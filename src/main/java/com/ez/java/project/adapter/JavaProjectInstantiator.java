/*
 * Creates the Java project model for a workspace project: instantiate returns a new JavaProject,
 * passing createInfo through, only when the project carries the ezjavanature nature, and returns
 * null otherwise so callers treat the project as not handled here.
 */
package com.ez.java.project.adapter;

import com.ez.java.project.model.JavaProject;
import com.ez.java.project.utils.Utils;
import com.ez.workspace.model.EZProject;
import com.ez.workspace.model.EZProjectInstantiator;

import org.eclipse.core.resources.IProject;

public class JavaProjectInstantiator implements EZProjectInstantiator {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n\ufffd\ufffd Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

	public JavaProjectInstantiator() {

	}

	public EZProject instantiate(IProject prj, boolean createInfo) {
		if (Utils.hasNature(prj, "com.ez.java.project.ezjavanature")) {
			return new JavaProject(prj, createInfo);
		}
		return null;
	}
}
