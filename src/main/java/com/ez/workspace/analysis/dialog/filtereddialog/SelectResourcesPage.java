package com.ez.workspace.analysis.dialog.filtereddialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;

import com.ez.reports.ui.selectiondialog.SelectProgramsPage;
import com.ez.workspace.model.EZProject;

/**
 * A page of a selection wizard that lists the resources of the wizard's project, of the types and extensions of its
 * filters, all checked, for the user to narrow. The resources offered are added to the wizard's input list; the ones
 * chosen are the wizard's "outputList".
 */
public class SelectResourcesPage extends SelectProgramsPage {

	private Map<Integer, List<String>> typeFilters;

	public SelectResourcesPage(String pageName, String title, String description) {
		super(pageName);
		setTitle(title);
		setDescription(description);
	}

	/** @param filters the resource types offered, each with its extensions (e.g. 1 with "java") */
	public void setFilters(Map<Integer, List<String>> filters) {
		this.typeFilters = filters;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void fillAvailableList() {
		EZProject project = (EZProject) wizard.getData("ezProject"); //$NON-NLS-1$
		if (typeFilters != null && project != null) {
			for (Map.Entry<Integer, List<String>> filter : typeFilters.entrySet()) {
				Set<IResource> resources = project.getResources(filter.getKey(), filter.getValue());
				if (resources != null) {
					for (IResource res : resources) {
						ProgramInput input = new ProgramInput(res.getName(), filter.getKey());
						input.setResource(res);
						selectedList.add(new WizardResElem(input));
					}
				}
			}
		}
		selectedList.sort(Comparator.comparing(WizardResElem::toString));
		if (wizard.getInputList() != null) {
			wizard.getInputList().addAll(selectedList);
		}
	}

	/** The resources checked; they are the wizard's "outputList" as well. */
	@Override
	public List<WizardResElem> getSelected() {
		List<WizardResElem> selected = super.getSelected();
		wizard.putData("outputList", new ArrayList<IListElementResource>(selected)); //$NON-NLS-1$
		return selected;
	}
}
