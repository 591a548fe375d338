package com.ez.workspace.analysis.dialog.filtereddialog;

import com.ez.common.model.BaseResourceInput;

/**
 * An element of a selection wizard's list that stands for a resource (a program, a file, ...).
 */
public interface IListElementResource {

	/** What the element stands for. */
	BaseResourceInput getListable();
}
