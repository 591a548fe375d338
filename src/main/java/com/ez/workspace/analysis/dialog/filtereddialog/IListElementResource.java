package com.ez.workspace.analysis.dialog.filtereddialog;

import com.ez.common.model.BaseResourceInput;

/**
 * An element of the list of a selection wizard that stands for a resource.
 */
public interface IListElementResource {

	/** The resource, as the list shows it. */
	BaseResourceInput getListable();
}
