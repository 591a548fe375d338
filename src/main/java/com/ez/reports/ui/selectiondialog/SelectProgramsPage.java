package com.ez.reports.ui.selectiondialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import com.ez.workspace.analysis.dialog.filtereddialog.ProgramInput;
import com.ez.workspace.analysis.dialog.filtereddialog.WizardResElem;
import com.ez.workspace.model.EZProject;

/**
 * A page of a report wizard: it lists the programs of the wizard's project (its resources of the filter types and
 * accepted extensions), all checked, for the user to narrow.
 */
public class SelectProgramsPage extends WizardPage {

	protected AbstractReportWizard wizard;

	/** The programs the page offers. */
	protected List<WizardResElem> selectedList = new ArrayList<WizardResElem>();

	private final boolean useFilters;
	private List<Integer> filters = new ArrayList<Integer>();
	private List<String> acceptedExtensions;
	private CheckboxTableViewer viewer;
	private boolean filled;

	public SelectProgramsPage(String pageName) {
		this(pageName, true);
	}

	/**
	 * @param useFilters whether the page shows its filters; the filter types are applied either way
	 */
	public SelectProgramsPage(String pageName, boolean useFilters) {
		super(pageName);
		this.useFilters = useFilters;
		setTitle(pageName);
	}

	/** @param filters the resource types offered */
	public void setFilters(List<Integer> filters) {
		this.filters = filters;
	}

	/** @param extensions the extensions offered, e.g. "java"; null for all */
	public void setAcceptedExtensions(List<String> extensions) {
		acceptedExtensions = extensions;
	}

	@Override
	public void setWizard(IWizard newWizard) {
		super.setWizard(newWizard);
		// The cast ties this page to an AbstractReportWizard; any other wizard throws
		// ClassCastException here.
		wizard = (AbstractReportWizard) newWizard;
	}

	/** Fills {@link #selectedList} with the project's resources of the filter types. */
	protected void fillAvailableList() {
		// The wizard must hold "ezProject" before the list is first read.
		EZProject project = (EZProject) wizard.getValue("ezProject"); //$NON-NLS-1$
		for (Integer type : filters) {
			// A resource that comes back for two filter types is listed once for each type.
			Set<IResource> resources = project.getResources(type, acceptedExtensions);
			if (resources != null) {
				for (IResource res : resources) {
					ProgramInput input = new ProgramInput(res.getName(), type);
					input.setResource(res);
					selectedList.add(new WizardResElem(input));
				}
			}
		}
		// Sorting by toString orders the programs as the LabelProvider shows them.
		selectedList.sort(Comparator.comparing(WizardResElem::toString));
	}

	/** The programs offered. */
	public List<WizardResElem> getAvailable() {
		// Built once, by whichever first asks (createControl, getSelected or the wizard's finish);
		// filters or extensions set later are not applied.
		if (!filled) {
			filled = true;
			fillAvailableList();
		}
		return selectedList;
	}

	/** The programs checked; all of them until the page is shown. */
	public List<WizardResElem> getSelected() {
		List<WizardResElem> result = new ArrayList<WizardResElem>();
		for (WizardResElem el : getAvailable()) {
			// Before createControl there is no viewer, so every program counts as checked and the
			// wizard can finish without showing this page.
			if (viewer == null || viewer.getChecked(el)) {
				result.add(el);
			}
		}
		return result;
	}

	@Override
	public void createControl(Composite parent) {
		// Without filters only one row can be highlighted at a time; any number of rows can still
		// be checked.
		viewer = CheckboxTableViewer.newCheckList(parent, SWT.BORDER | (useFilters ? SWT.MULTI : SWT.SINGLE));
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider());
		viewer.setInput(getAvailable());
		viewer.setAllChecked(true);
		// The page is complete only while at least one program is checked.
		viewer.addCheckStateListener(e -> setPageComplete(viewer.getCheckedElements().length > 0));
		// All programs start checked, so the page is complete unless there are none.
		setPageComplete(!getAvailable().isEmpty());
		setControl(viewer.getControl());
	}
}
