package com.ez.reports.core.complexity;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

import com.ez.reports.ui.selectiondialog.ReportProjectDialog;

/**
 * Chooses the project of a complexity report and runs the report on it.
 */
public class ComplexityDialog extends ReportProjectDialog {

	@SuppressWarnings("rawtypes")
	public ComplexityDialog(Shell parent, Class analysisClass, List<String> natures) {
		super(parent, "", natures, analysisClass); //$NON-NLS-1$
	}

	@Override
	public void setTitle(String title) {
		super.setTitle(title);
		// The dialog shows its title also as its message.
		setMessage(title);
	}
}
