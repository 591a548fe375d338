/*
 * Lists a grouping page's child pages as links: the platform hands the page its registration ID,
 * createContents finds that ID in the workbench preference tree, and each child of the found node
 * becomes a link opening that child page.
 */
package com.ez.common.ui.preferences.pages;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

/**
 * A preference page that only groups other pages: it shows a link to each of its child pages.
 * The page is found by its ID, the one it is registered under.
 */
public class GenericParentPreferencePage extends PreferencePage implements IWorkbenchPreferencePage, IExecutableExtension {

	private String registeredID;

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		// Called by the platform when it creates the page from its extension, before
		// createContents needs this ID.
		registeredID = config.getAttribute("id"); //$NON-NLS-1$
	}

	/**
	 * @return the ID the page is registered under
	 */
	protected String getPageID() {
		return registeredID;
	}

	@Override
	public void init(IWorkbench workbench) {
		// The page stores no values, so it needs neither button.
		noDefaultAndApplyButton();
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout());
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		IPreferenceNode node = findNode(PlatformUI.getWorkbench().getPreferenceManager().getRootSubNodes(), getPageID());
		// When no node has the ID, the page stays an empty composite.
		if (node != null) {
			for (final IPreferenceNode child : node.getSubNodes()) {
				Link link = new Link(comp, SWT.NONE);
				link.setText("<a>" + child.getLabelText() + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
				// Opens the child by its ID in the page's container, which must be a workbench
				// preference container for the cast.
				link.addSelectionListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						((IWorkbenchPreferenceContainer) getContainer()).openPage(child.getId(), null);
					}
				});
			}
		}
		return comp;
	}

	/**
	 * Depth-first, returning the first match: for "a.b" registered under "a", root "a" fails, its
	 * subnodes are searched and "a.b" is returned. A null ID matches nothing.
	 */
	private static IPreferenceNode findNode(IPreferenceNode[] nodes, String id) {
		for (IPreferenceNode n : nodes) {
			if (n.getId().equals(id)) {
				return n;
			}
			IPreferenceNode found = findNode(n.getSubNodes(), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
