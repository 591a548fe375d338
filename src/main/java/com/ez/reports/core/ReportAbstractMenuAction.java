package com.ez.reports.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * A report's action of the main menu: it opens the report's dialog ({@link #instantiateDialog()}), which lists the
 * projects of the report's natures and runs the report on the one chosen. Enablement is the subclass' (licence).
 */
public abstract class ReportAbstractMenuAction implements IWorkbenchWindowActionDelegate {

	@SuppressWarnings("rawtypes")
	protected Class analysisClass;

	/** The natures of the projects the report runs on. */
	protected List<String> projectNatures = new ArrayList<String>();

	/**
	 * Made again on every run by instantiateDialog; run opens it at once, so instantiateDialog
	 * must assign it.
	 */
	protected SelectionDialog dialog;

	protected IWorkbenchWindow window;

	@SuppressWarnings("rawtypes")
	public ReportAbstractMenuAction(Class analysisClass) {
		this.analysisClass = analysisClass;
	}

	/** Makes {@link #dialog}. */
	protected abstract void instantiateDialog();

	@Override
	public void run(IAction action) {
		// A new dialog on every menu run; nothing from an earlier run is reused.
		instantiateDialog();
		dialog.open();
	}

	@Override
	public void init(IWorkbenchWindow window) {
		// The workbench calls this before run, so subclasses can use window there.
		this.window = window;
	}

	@Override
	public void dispose() {
	}
}
