/*
 * Walks a resource delta and reports each JSP file delta to overridable hooks, optionally limited
 * to one project and to a folder inside it. Project and folder nodes decide whether the walk
 * descends, and file nodes decide whether hooks fire. On entering a project it caches that
 * project's Java model in cachedJavaProject, which subclass hooks read for files beneath it, so
 * the hooks depend on the walk reaching a project before that project's files. Hooks run
 * synchronously on the thread that calls visit.
 */
package com.ez.java.project.jsp.builder;

import com.ez.java.project.model.JavaProject;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple delta visitor for JSP files.
 * 
 * 
 */
public class JspResourceDeltaVisitor implements IResourceDeltaVisitor {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n\ufffd\ufffd Copyright Acme Software 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Software.\n\n";

	private static Logger L = LoggerFactory.getLogger(JspResourceDeltaVisitor.class);

	/**
	 * Null means deltas from every project are accepted.
	 */
	protected JavaProject project = null;
	
	/**
	 * When set, containment in this folder replaces the project check for folders and files.
	 */
	protected IFolder restrictFolder;
	
	/**
	 * Reset on each project node and left null when the project is rejected or has no Java model.
	 */
	protected JavaProject cachedJavaProject = null;

	/**
	 * Default constructor.
	 */
	public JspResourceDeltaVisitor() {
		// With no project and no folder, every project's deltas are walked.
		this(null, null);
	}

	public JspResourceDeltaVisitor(JavaProject project, String rootFolder) {
		super();
		this.project = project;
		// A non-null rootFolder needs a non-null project, because the folder is resolved inside
		// that project.
		if (rootFolder != null) {
			this.restrictFolder = project.getProject().getFolder(rootFolder);
		}
	}

	@Override
	public boolean visit(final IResourceDelta delta) throws CoreException {
		
		IResource res = delta.getResource();
		int type = res.getType();

		boolean cont = false;

		switch (type) {

		case IResource.FOLDER: {
			// Returning false for a folder skips all of its children.
			if (restrictFolder != null) {
				cont = ProjectUtils.folderContains(restrictFolder, res);
			}
			else {
				cont = project == null || res.getProject().equals(project.getProject());
			}
			break;
		}

		case IResource.FILE:
			boolean enterFile = false;
			if (restrictFolder != null) {
				enterFile = ProjectUtils.folderContains(restrictFolder, res);
			}
			else {
				enterFile = project == null || res.getProject().equals(project.getProject());
			}
			if (enterFile) {				
				// onResourceFound fires for every JSP delta, then at most one kind-specific hook
				// follows.
				if (ProjectUtils.isJsp(res)) {
					notify(new Runnable() {
						@Override
						public void run() {
							JspResourceDeltaVisitor.this.onResourceFound(delta);
						}
					});
					// Other kinds, such as phantom additions or removals, get only
					// onResourceFound.
					switch (delta.getKind()) {
					case IResourceDelta.ADDED:
						notify(new Runnable() {
							@Override
							public void run() {
								JspResourceDeltaVisitor.this.onFileAdded(delta);
							}
						});
						break;
					case IResourceDelta.CHANGED:
						notify(new Runnable() {
							@Override
							public void run() {
								JspResourceDeltaVisitor.this.onFileChanged(delta);
							}
						});
						break;
					case IResourceDelta.REMOVED:
						notify(new Runnable() {
							@Override
							public void run() {
								JspResourceDeltaVisitor.this.onFileRemoved(delta);
							}
						});						
						break;
					}
				}
			}
			// Files have no children, so returning true here prunes nothing.
			cont = true;
			break;

		case IResource.ROOT:
			// The workspace root is always entered so that project nodes are reached.
			cont = true;
			break;
			
		case IResource.PROJECT:
			// Cleared first so a rejected project's files do not see the previous project's model.
			cachedJavaProject = null;
			cont = project == null || project.getProject().equals(res);
			if (cont) {
				// May still be null if the workspace model holds no Java project for this project.
				cachedJavaProject = ProjectUtils.getJavaProject((IProject)res);
			}
			break;
		}

		return cont;
	}

	protected void onResourceFound(IResourceDelta delta) {

	}

	protected void onFileAdded(IResourceDelta delta) {

	}

	protected void onFileRemoved(IResourceDelta delta) {

	}

	protected void onFileChanged(IResourceDelta delta) {

	}

	protected void onNotificationException(Exception ex) {
		L.error("Unexpected error.", ex);
	}
	
	/**
	 * The hook runs directly in the caller; any exception it throws propagates out of visit.
	 */
	private void notify(Runnable r) {
		r.run();
	}

}
