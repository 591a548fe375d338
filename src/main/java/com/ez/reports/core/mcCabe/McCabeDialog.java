package com.ez.reports.core.mcCabe;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

import com.ez.reports.ui.selectiondialog.ReportProjectDialog;

/**
 * Chooses the project of a McCabe report and runs the report on it.
 */
public class McCabeDialog extends ReportProjectDialog {

	@SuppressWarnings("rawtypes")
	public McCabeDialog(Shell parent, Class analysisClass, List<String> natures) {
		// The same as the complexity dialog, but with "McCabe" where that one passes "".
		super(parent, "McCabe", natures, analysisClass); //$NON-NLS-1$
	}
}
