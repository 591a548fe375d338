package com.ez.workspace.analysis.dialog.filtereddialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import com.ez.workspace.model.EZProject;

/**
 * A page of a selection wizard that lists resources of the wizard's project ("ezProject"), all checked, for the user
 * to narrow. When the wizard offers no elements, the page fills its list with the project's resources of the filter
 * types and their extensions. The checked elements are the wizard's "outputList".
 */
public class SelectResourcesPage extends WizardPage {

	/** Resource types and, for each, the extensions offered (null for all). */
	private Map<Integer, List<String>> filters = new HashMap<Integer, List<String>>();

	private CheckboxTableViewer viewer;

	private boolean filled;

	public SelectResourcesPage(String pageName, String title, String description) {
		super(pageName);
		setTitle(title);
		setDescription(description);
	}

	/** @param filters the resource types offered, each with its extensions, e.g. 11 with "jsp" */
	public void setFilters(Map<Integer, List<String>> filters) {
		this.filters = filters;
	}

	private AbstractSelectionWizard wizard() {
		// The page works only in an AbstractSelectionWizard; any other wizard throws
		// ClassCastException on first use.
		return (AbstractSelectionWizard) getWizard();
	}

	/** The elements offered: the wizard's list, filled from its project when empty. */
	public List<IListElementResource> getAvailable() {
		List<IListElementResource> list = wizard().getInputList();
		// Filled at most once, and only when the wizard offers nothing; a list the wizard gave is
		// used as it is, unsorted.
		if (!filled && list.isEmpty()) {
			filled = true;
			// Without "ezProject" nothing is added and the list stays empty.
			EZProject project = (EZProject) wizard().getData("ezProject"); //$NON-NLS-1$
			for (Map.Entry<Integer, List<String>> filter : filters.entrySet()) {
				Set<IResource> resources = project == null ? null : project.getResources(filter.getKey(), filter.getValue());
				if (resources != null) {
					for (IResource res : resources) {
						ProgramInput input = new ProgramInput(res.getName(), filter.getKey());
						input.setResource(res);
						// Added to the wizard's own list, so getInputList() returns these elements
						// too.
						list.add(new WizardResElem(input));
					}
				}
			}
			// Sorted by toString, the text the LabelProvider shows.
			list.sort(Comparator.comparing(Object::toString));
		}
		return list;
	}

	/** The elements checked; all of them until the page is shown. */
	public List<IListElementResource> getSelected() {
		List<IListElementResource> result = new ArrayList<IListElementResource>();
		for (IListElementResource el : getAvailable()) {
			// Before createControl there is no viewer, so every element counts as checked.
			if (viewer == null || viewer.getChecked(el)) {
				result.add(el);
			}
		}
		return result;
	}

	@Override
	public void createControl(Composite parent) {
		viewer = CheckboxTableViewer.newCheckList(parent, SWT.BORDER | SWT.MULTI);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider());
		viewer.setInput(getAvailable());
		viewer.setAllChecked(true);
		viewer.addCheckStateListener(e -> selectionChanged());
		// Called once here so that "outputList" and completeness hold before the user checks
		// anything; the page is complete unless the list is empty.
		selectionChanged();
		setControl(viewer.getControl());
	}

	/** The wizard's "outputList" follows the checked elements; the page is complete while one is checked. */
	private void selectionChanged() {
		List<IListElementResource> selected = getSelected();
		// Replaced by a new list on every check change; a reader that kept an earlier list keeps
		// the old selection.
		wizard().putData("outputList", selected); //$NON-NLS-1$
		setPageComplete(!selected.isEmpty());
	}
}
