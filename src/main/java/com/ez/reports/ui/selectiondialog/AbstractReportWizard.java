package com.ez.reports.ui.selectiondialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.wizard.IWizardPage;

import com.ez.common.model.BaseResourceInput;
import com.ez.internal.analysis.config.context.NavigatorContext;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.workspace.analysis.dialog.filtereddialog.AbstractSelectionWizard;
import com.ez.workspace.analysis.dialog.filtereddialog.WizardResElem;
import com.ez.workspace.model.EZProject;

/**
 * The wizard of a report's inputs. It holds named values: the caller sets "ezProject"; at finish the programs pages
 * give "available programs" and "selected programs" (WizardResElem), and the selected workspace resources become
 * "inputs4Report" (inputs of the report) and "entityIDs". It counts as cancelled until it finishes.
 */
public abstract class AbstractReportWizard extends AbstractSelectionWizard {

	private boolean canceled = true;

	/** The input of a resource of that type, or null. */
	protected abstract EZObjectType createApplicableInputType(Integer type);

	public void set(String key, Object value) {
		putData(key, value);
	}

	public Object getValue(String key) {
		return getData(key);
	}

	/** A list value; empty when not set. */
	@SuppressWarnings("rawtypes")
	public List getList(String key) {
		Object value = getData(key);
		return value instanceof List ? (List) value : new ArrayList();
	}

	public boolean isCanceled() {
		return canceled;
	}

	@Override
	public boolean performFinish() {
		finishAction();
		canceled = false;
		return true;
	}

	@Override
	public boolean performCancel() {
		canceled = true;
		return true;
	}

	/** Collects the choices of the programs pages. */
	protected void finishAction() {
		List<WizardResElem> available = new ArrayList<WizardResElem>();
		List<WizardResElem> selected = new ArrayList<WizardResElem>();
		for (IWizardPage page : getPages()) {
			if (page instanceof SelectProgramsPage) {
				available.addAll(((SelectProgramsPage) page).getAvailable());
				selected.addAll(((SelectProgramsPage) page).getSelected());
			}
		}
		List<EZObjectType> inputs = new ArrayList<EZObjectType>();
		List<EZEntityID> ids = new ArrayList<EZEntityID>();
		EZProject project = (EZProject) getValue("ezProject"); //$NON-NLS-1$
		for (WizardResElem el : selected) {
			BaseResourceInput in = el.getListable();
			IResource res = in.getResource();
			EZObjectType input = res == null || project == null ? null : createApplicableInputType(in.getType());
			if (input != null) {
				EZEntityID id = project.getModelID(res);
				input.setEntID(id);
				input.setName(res.getName());
				input.setContext(NavigatorContext.class);
				inputs.add(input);
				ids.add(id);
			}
		}
		set("available programs", available); //$NON-NLS-1$
		set("selected programs", selected); //$NON-NLS-1$
		set("inputs4Report", inputs); //$NON-NLS-1$
		set("entityIDs", ids); //$NON-NLS-1$
	}
}
