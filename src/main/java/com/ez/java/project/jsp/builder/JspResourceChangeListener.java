/*
 * Forwards workspace change events to a shared JspResourceDeltaVisitor, which walks the event's
 * delta tree; only post-change events are acted on.
 */
package com.ez.java.project.jsp.builder;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.runtime.CoreException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listener for resource changes. It treats only the resource changed
 * event. Uses {@link JspResourceDeltaVisitor} to handles the event.
 * 
 */
public class JspResourceChangeListener implements IResourceChangeListener {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n\ufffd\ufffd Copyright Acme Software 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Software.\n\n";

	private static Logger L = LoggerFactory
			.getLogger(JspResourceChangeListener.class);

	private JspResourceDeltaVisitor visitor;

	public JspResourceChangeListener(JspResourceDeltaVisitor visitor) {
		super();
		this.visitor = visitor;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org
	 * .eclipse.core.resources.IResourceChangeEvent)
	 */
	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		// Only POST_CHANGE is handled; the pre-delete and post-build events the manager also
		// subscribes to pass through with no effect.
		if (event.getType() == IResourceChangeEvent.POST_CHANGE) {
			try {
				event.getDelta().accept(visitor);
			} catch (CoreException e) {
				// resourceChanged cannot declare checked exceptions, so a CoreException from the
				// walk is rethrown unchecked.
				throw new RuntimeException(e);
			}
		}
	}

}
