/*
 * Supplies JSP ids to the compiler's ResourceIdGenerator by looking them up for one project in the
 * shared JspResourceManager. It never creates ids, so the project scan or the change listener must
 * already have given the file an id.
 */
package com.ez.java.project.jsp.builder;

import com.ez.java.project.model.JavaProject;
import com.ez.jsp.compiler.ResourceIdGenerator;

/**
 * Implementation of ResourceIdGenerator.
 * 
 * 
 */
public class ProjectResourceIdGenerator implements ResourceIdGenerator {
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n\ufffd\ufffd Copyright Acme Software 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Software.\n\n";

	private JavaProject jp;

	public ProjectResourceIdGenerator(JavaProject jp) {
		super();
		// Rejected at construction so that newId never dereferences a null project.
		if (jp == null) {
			throw new IllegalArgumentException("jp is null");
		}
		this.jp = jp;
	}

	@Override
	public String newId(String resourcePath) {
		String id = JspResourceManager.getInstance().getResourceId(jp, resourcePath);
		// A missing id is an error, not a reason to create one, so newId fails for a JSP the
		// manager has not yet processed.
		if (id == null) {
			throw new RuntimeException("There is not id associated to the resource: " + resourcePath);
		}
		return id;
	}

}
