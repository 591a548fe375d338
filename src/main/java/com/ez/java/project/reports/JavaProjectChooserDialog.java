package com.ez.java.project.reports;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

import com.ez.reports.ui.selectiondialog.ReportProjectDialog;

/**
 * Chooses the Java project of a report and runs the report on it.
 */
public class JavaProjectChooserDialog extends ReportProjectDialog {

	/**
	 * The analysis class is a raw Class, hence the suppressed warning. All arguments go to the
	 * superclass unchanged.
	 */
	@SuppressWarnings("rawtypes")
	public JavaProjectChooserDialog(Shell parent, String title, List<String> natures, Class analysisClass) {
		super(parent, title, natures, analysisClass);
	}
}
