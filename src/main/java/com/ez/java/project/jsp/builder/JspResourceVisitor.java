/*
 * Specializes BaseResourceVisitor so that its filterFile test is whether a file has a jsp
 * extension, and forwards each onFileFound call to onJspFound, which does nothing unless a
 * subclass overrides it.
 */
package com.ez.java.project.jsp.builder;

import com.ez.java.project.model.JavaProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

/**
 * A resource visitor that works for all jsp files.
 * 
 * 
 */
public abstract class JspResourceVisitor extends BaseResourceVisitor {

	protected JavaProject project;
	
	protected IFolder restrictFolder;

	public JspResourceVisitor(JavaProject project) {
		super(project);
	}

	public JspResourceVisitor(JavaProject project, String restrictFolder) {
		super(project, restrictFolder);
	}

	/**
	 * The extension test ignores case, so both a.jsp and a.JSP match.
	 */
	@Override
	protected boolean filterFile(IResource res) {
		return ProjectUtils.isJsp(res);
	}

	@Override
	protected void onFileFound(IFile res) {
		onJspFound(res);
	}
	
	protected void onJspFound(IResource res) {
		
	}

}
