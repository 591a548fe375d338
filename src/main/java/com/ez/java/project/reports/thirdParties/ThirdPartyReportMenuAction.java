/*
 * Opens the third party report for projects with the Java nature. The constructor registers the
 * analysis class and the accepted nature. selectionChanged turns the action on or off using only
 * the registry check. instantiateDialog builds the project chooser and passes it the same nature
 * list.
 */
package com.ez.java.project.reports.thirdParties;

import com.ez.java.project.internal.Messages;
import com.ez.java.project.reports.JavaProjectChooserDialog;
import com.ez.protection.Registry;
import com.ez.reports.core.ReportAbstractMenuAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.PlatformUI;

/**
 * Menu action associated with the third party report
 * 
 * 
 * 
 */

public class ThirdPartyReportMenuAction extends ReportAbstractMenuAction {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme\n5737-B16\n\ufffd\ufffd"
			+ " Copyright Acme Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Acme Corp.\n\n";
	
	
	
	/**
	 * Accepted type of project, for this report is used: Java project
	 */
	public ThirdPartyReportMenuAction() {
		super(ThirdPartyReportAnalysis.class);
		
		// The chooser dialog later receives this nature list, so it only offers projects that
		// carry this nature.
		this.projectNatures.add("com.ez.java.project.ezjavanature");
	}


	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		boolean enabled = false;

		// protection
		Registry reg = Registry.getInstance();
		String className = ThirdPartyReportAnalysis.class.getName();
		// Enablement depends only on the registry check for the analysis class name; the selection
		// argument is never inspected.
		enabled=reg.check (className);


		action.setEnabled(enabled);
		// Reports the new state to preference store listeners as a change of the "action" property
		// from false to the computed value.
		PlatformUI.getPreferenceStore().firePropertyChangeEvent("action", new Boolean(false), new Boolean(enabled));
	}

	@Override
	protected void instantiateDialog() {
		String title = Messages.getString(ThirdPartyReportMenuAction.class, "dialog.title"); //$NON-NLS-1$
		// A null parent shell is passed, and the dialog is stored in the inherited dialog field.
		this.dialog = new JavaProjectChooserDialog(null, title, this.projectNatures, ThirdPartyReportAnalysis.class);

	}

	
}
