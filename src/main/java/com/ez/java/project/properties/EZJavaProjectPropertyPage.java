/*
 * Builds a project property page whose content is three links. Each link asks the enclosing
 * preference container to switch to another page by ID: the main project settings page, this
 * project's classpath page, and the project database settings page. The description is read from
 * the Messages bundle in the constructor. The page keeps no fields and does not override
 * performOk, so it has no OK logic of its own.
 */
package com.ez.java.project.properties;

import com.ez.java.project.internal.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

/**
 * Property page of a java project that contains links for opening some
 * preferences page
 * 
 *
 */

public class EZJavaProjectPropertyPage extends PropertyPage {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Northwind Labs\n" //$NON-NLS-1$
	+ "5737-B16\n" //$NON-NLS-1$
	+ "\ufffd\ufffd Copyright Northwind Labs 2003, 2016.\n" //$NON-NLS-1$
	+ "US Government Users Restricted Rights - Use, duplication or disclosure\n" //$NON-NLS-1$
	+ "restricted by GSA ADP Schedule Contract with Northwind Labs.\n\n"; //$NON-NLS-1$

	/**
	 * Default constructor using common prj page description
	 */
	public EZJavaProjectPropertyPage() {
		setDescription(Messages.getString(EZJavaProjectPropertyPage.class, "page.description")); //$NON-NLS-1$
	}

	/**
	 * create ui elements
	 * 
	 */
	@Override
	protected Control createContents(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		// The outer composite fills and grabs space in both directions. Its GridLayout has one
		// column, so the links stack vertically.
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		comp.setLayoutData(data);
		comp.setLayout(new GridLayout());

		Link linkFolders = new Link(comp, SWT.NONE);
		linkFolders.setText(Messages.getString(EZJavaProjectPropertyPage.class, "prjPage.link")); //$NON-NLS-1$
		// This first link is left with default layout data, while the two below fill horizontally
		// at the top of their cell.
		linkFolders.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// open project main setting
				IWorkbenchPreferenceContainer container = (IWorkbenchPreferenceContainer) getContainer();
				// The cast requires the page to be shown in a workbench preference container. The
				// null second argument passes no data to the target page.
				container.openPage("com.ez.java.project.properties.javaprojectpropertypage", null); //$NON-NLS-1$
			}
		});

		Link linkPrjClasspath = new Link(comp, SWT.NONE);
		linkPrjClasspath.setText(Messages.getString(EZJavaProjectPropertyPage.class, "classpath.link")); //$NON-NLS-1$
		linkPrjClasspath.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// open project classpath setting
				IWorkbenchPreferenceContainer container = (IWorkbenchPreferenceContainer) getContainer();
				// Using the classpath page's own constant keeps this ID in step with that class.
				// The other two links use string literals.
				container.openPage(EZJavaProjectClasspathPropertyPage.ID, null);
			}
		});

		// A fresh GridData is made for each control, because SWT layout data is not meant to be
		// shared between controls.
		data = new GridData(SWT.FILL, SWT.TOP, true, false);
		linkPrjClasspath.setLayoutData(data);
		
		Link linkProjectDBSettings = new Link(comp, SWT.NONE);
		linkProjectDBSettings.setText(Messages.getString(EZJavaProjectPropertyPage.class, "prjDBPage.link")); //$NON-NLS-1$
		linkProjectDBSettings.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// open project database setting
				IWorkbenchPreferenceContainer container = (IWorkbenchPreferenceContainer) getContainer();
				container.openPage("com.ez.java.project.properties.javaprojectpropertypageDB", null); //$NON-NLS-1$
			}
		});
		
		// The database link gets the same horizontal fill, at the top of its cell, as the
		// classpath link.
		data = new GridData(SWT.FILL, SWT.TOP, true, false);
		linkProjectDBSettings.setLayoutData(data);
		
		return comp;
	}

}
