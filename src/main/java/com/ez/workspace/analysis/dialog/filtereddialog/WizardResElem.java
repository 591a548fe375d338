package com.ez.workspace.analysis.dialog.filtereddialog;

import com.ez.common.model.BaseResourceInput;

/**
 * An element of a selection wizard's list.
 */
public class WizardResElem implements IListElementResource {

	private final BaseResourceInput listable;

	/** An element for a program of that name. */
	public WizardResElem(String name) {
		// The program input gets null as its second argument; the element lists it under its
		// listable name.
		this(new ProgramInput(name, null));
	}

	public WizardResElem(BaseResourceInput listable) {
		this.listable = listable;
	}

	@Override
	public BaseResourceInput getListable() {
		return listable;
	}

	@Override
	public String toString() {
		// The list shows this name; a null listable is not checked in the constructor and fails
		// here instead.
		return listable.getListableName();
	}
}
