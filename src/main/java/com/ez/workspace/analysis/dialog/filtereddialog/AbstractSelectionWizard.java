package com.ez.workspace.analysis.dialog.filtereddialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.wizard.Wizard;

/**
 * The base of the wizards in which the user chooses the inputs or the options of an analysis. The analysis puts what
 * the pages need into the wizard's data before the dialog opens, and reads isCanceled() after it closed: the wizard
 * counts as cancelled unless it was finished.
 */
public abstract class AbstractSelectionWizard extends Wizard {

	private final Map<String, Object> data = new HashMap<String, Object>();

	private boolean canceled = true;

	/** The elements the wizard's pages offer, or null. */
	@SuppressWarnings("rawtypes")
	private List inputList;

	public void putData(String key, Object value) {
		data.put(key, value);
	}

	public Object getData(String key) {
		return data.get(key);
	}

	/** Sets the list the pages add the elements they offer to. */
	@SuppressWarnings("rawtypes")
	public void setInputs(List inputs) {
		this.inputList = inputs;
	}

	/** The elements the pages offer. */
	@SuppressWarnings("rawtypes")
	public List getInputList() {
		return inputList;
	}

	@Override
	public boolean performFinish() {
		canceled = false;
		return true;
	}

	@Override
	public boolean performCancel() {
		canceled = true;
		return true;
	}

	public boolean isCanceled() {
		return canceled;
	}
}
