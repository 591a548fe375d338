package com.ez.java.project.reports.complexity;

import com.ez.java.project.internal.Messages;
import com.ez.protection.Registry;
import com.ez.reports.core.ReportAbstractMenuAction;
import com.ez.reports.core.complexity.ComplexityDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * Menu action class that runs the Complexity analysis.
 * 
 */
public class JavaComplexityMenuAction extends ReportAbstractMenuAction {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5737-B16" +  //$NON-NLS-1$
	"\n\ufffd\ufffd Copyright Sample Vendor 2003, 2016." + //$NON-NLS-1$
	"\nUS Government Users Restricted Rights - Use, duplication or disclosure" + //$NON-NLS-1$
	"\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n"; //$NON-NLS-1$
	
	
	public JavaComplexityMenuAction() {
		// The base action is built for JavaComplexityAnalysis, the same class checked against the
		// Registry in selectionChanged.
		super(JavaComplexityAnalysis.class);
		
		// This nature id goes into the projectNatures list that instantiateDialog hands to
		// ComplexityDialog.
		projectNatures.add("com.ez.java.project.ezjavanature"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {

		// check to see if this analysis is allowed by the security system
		boolean enabled = false;
		Registry reg = Registry.getInstance();
		String className = JavaComplexityAnalysis.class.getName();
		// Enablement here depends only on the Registry check for the analysis class, never on what
		// the selection contains.
		enabled = reg.check(className);

		// fire an update event to all view registered as listeners
		action.setEnabled(enabled);
		// Listeners get the "action" property with the new enabled state; the old value is always
		// false.
		PlatformUI.getPreferenceStore().firePropertyChangeEvent("action", new Boolean(false), new Boolean(enabled)); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ez.reports.core.ReportAbstractMenuAction#instantiateDialog()
	 */
	@Override
	protected void instantiateDialog() {
		// The dialog is created with a null parent shell.
		dialog = new ComplexityDialog(null, analysisClass, projectNatures);
		
		String title = Messages.getString(JavaComplexityMenuAction.class, "dialog.title"); //$NON-NLS-1$
		((ComplexityDialog) dialog).setTitle(title);
	}
}
