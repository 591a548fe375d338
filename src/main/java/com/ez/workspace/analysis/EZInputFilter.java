package com.ez.workspace.analysis;

import java.util.Collection;

/**
 * Decides whether an analysis is offered for a selection of inputs. An analysis type names its filter in the
 * extension point analysisTypes; EZWorkspace.getSpecificAnalysisType gives no type when the filter refuses.
 */
public interface EZInputFilter {

	/**
	 * @param inputs the inputs (input types) the analysis would run on
	 * @return true when the analysis is available for them
	 */
	@SuppressWarnings("rawtypes")
	boolean checkAnalysisAvailability(Collection inputs);
}
