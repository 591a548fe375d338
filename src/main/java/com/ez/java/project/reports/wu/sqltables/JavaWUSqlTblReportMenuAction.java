/*
 * Main-menu action for the Java SQL-table report. The base class is set up with
 * JavaWUSqlTableAnalysis and the Java project nature, enabling depends only on the registry check
 * for that analysis class, and instantiateDialog supplies a project chooser limited to the same
 * natures.
 */
package com.ez.java.project.reports.wu.sqltables;

import com.ez.java.project.internal.Messages;
import com.ez.java.project.reports.JavaProjectChooserDialog;
import com.ez.protection.Registry;
import com.ez.reports.core.ReportAbstractMenuAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.PlatformUI;

public class JavaWUSqlTblReportMenuAction extends ReportAbstractMenuAction
{
	public static final String COPYRIGHT = "\n\n" + "Licensed Materials - Property of Example Corp\n" + "5737-B16\n" + "\ufffd\ufffd Copyright Example Corp. 2003, 2016." + "\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Example Corp." + "\n\n";

	public JavaWUSqlTblReportMenuAction()
	{
		super(JavaWUSqlTableAnalysis.class);
		projectNatures.add("com.ez.java.project.ezjavanature");
	}

	@Override
	public void selectionChanged(final IAction action, final ISelection selection)
	{
		boolean enabled = false;
		final Registry reg = Registry.getInstance();
		final String className = JavaWUSqlTableAnalysis.class.getName();
		enabled = reg.check(className);
		action.setEnabled(enabled);
		// Fired on every selection change, whatever was selected, so preference-store listeners
		// see each new enabled state.
		PlatformUI.getPreferenceStore().firePropertyChangeEvent("action", new Boolean(false), new Boolean(enabled));
	}

	@Override
	protected void instantiateDialog()
	{
		final String title = Messages.getString(JavaWUSqlTblReportMenuAction.class, "dialog.title");
		dialog = new JavaProjectChooserDialog(null, title, projectNatures, JavaWUSqlTableAnalysis.class);
	}
}
