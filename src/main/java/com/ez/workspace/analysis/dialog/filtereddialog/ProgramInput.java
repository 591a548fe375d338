package com.ez.workspace.analysis.dialog.filtereddialog;

import com.ez.common.model.BaseResourceInput;

/**
 * A program (a file, a table, a method, ...) offered in a selection wizard.
 */
public class ProgramInput extends BaseResourceInput {

	/**
	 * Fixed so that serialized inputs stay readable while this class changes.
	 */
	private static final long serialVersionUID = 1L;

	public ProgramInput(String name, Integer type) {
		super(name, type);
	}
}
