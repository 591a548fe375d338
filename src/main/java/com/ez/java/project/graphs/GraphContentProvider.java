/*
 * Implements the viewer content provider contract with empty bodies, so disposal and input changes
 * do no work and keep no state.
 */
package com.ez.java.project.graphs;

import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.Viewer;

class GraphContentProvider implements IContentProvider {
	
	public void dispose() {
		
	}

	/** (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		
	}
}
