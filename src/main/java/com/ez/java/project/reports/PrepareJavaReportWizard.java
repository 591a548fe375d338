package com.ez.java.project.reports;

import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.java.project.model.JavaProject;
import com.ez.reports.ui.selectiondialog.AbstractReportWizard;

/**
 * Wizard used to prepare a report for a Java project.
 */
public class PrepareJavaReportWizard extends AbstractReportWizard {


	protected EZObjectType createApplicableInputType(Integer type) {
		return JavaProject.createApplicableInputType(type);
	}
	
	@Override
	public boolean canFinish() {
		boolean ret = super.canFinish();
		// On the page named "selection page", finishing depends only on whether that page is
		// complete, whatever the superclass decides.
		if (getContainer().getCurrentPage() == getPage("selection page")) {
			// on the selection page finishing depends only on that page
			ret = getContainer().getCurrentPage().isPageComplete();
		}
		return ret;
	}

	@Override
	protected void finishAction() {
	  // Because the two pages differ, at least one inequality always holds, so the superclass
	  // finish action always runs.
	  if (getContainer().getCurrentPage() != 
	        getPage("Projects available for CallGraph") || 
	      getContainer().getCurrentPage() != getPage("selection page")) {
		  super.finishAction();
	  }
	}
}
