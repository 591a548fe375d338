/*
 * Menu action that offers the dead code report for projects with the Java nature. It enables
 * itself from a registry check and opens a project chooser dialog for the report.
 */
package com.ez.java.project.reports.deadCode;

import com.ez.java.project.internal.Messages;
import com.ez.java.project.reports.JavaProjectChooserDialog;
import com.ez.protection.Registry;
import com.ez.reports.core.ReportAbstractMenuAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.PlatformUI;

public class JavaDeadCodeReportMenuAction extends ReportAbstractMenuAction{
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor Inc.\n5737-B16\n\ufffd\ufffd Copyright Sample Vendor Inc. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n\n";

	public JavaDeadCodeReportMenuAction()
	{
		// Hands the analysis class to the base action. The same class is the registry key in
		// selectionChanged and goes to the chooser dialog, so all three uses should name the same
		// class.
		super(JavaDeadCodeReportAnalysis.class);
		// Restricts the projects offered to this nature; the list is passed to the dialog in
		// instantiateDialog.
		projectNatures.add("com.ez.java.project.ezjavanature");
	}

	/**
	 * Changes the menu item status for active/inactive. 
	 * 
	 * @param action - the current action.
	 * @param selection - the current selection.
	 * 
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		boolean enabled = false;
		Registry reg = Registry.getInstance();
		String className = JavaDeadCodeReportAnalysis.class.getName();
		// Enablement rests only on the registry check for the analysis class name; the selection
		// argument is not read.
		enabled = reg.check(className);

		action.setEnabled(enabled);
		// Publishes the new state through the workbench preference store under "action", with
		// false as the old value whatever the previous state was.
		PlatformUI.getPreferenceStore().firePropertyChangeEvent("action", new Boolean(false), new Boolean(enabled));
	}

	protected void instantiateDialog()
	{
		String title = Messages.getString(JavaDeadCodeReportMenuAction.class, "dialog.title");
		// Stores the dialog in the inherited field, with no parent shell.
		dialog = new JavaProjectChooserDialog(null,title,projectNatures, JavaDeadCodeReportAnalysis.class);
	}
	
	

}
