package com.ez.workspace.analysis;

import java.util.List;
import java.util.Map;

import org.eclipse.ui.IWorkingSet;

/**
 * An analysis of the platform: given its inputs and scope, execute() runs it.
 */
public interface EZAnalysis {

	@SuppressWarnings("rawtypes")
	void setInputs(List inputs);

	/**
	 * @param scopeType 1: a set of entity IDs of projects
	 */
	void setScope(int scopeType, Object scope);

	IWorkingSet[] getScope();

	EZAnalysisType getType();

	void setType(EZAnalysisType type);

	Map<EZAnalysisProperty, Object> getResults();

	/**
	 * Inputs and scope are read when this runs, so set them first.
	 */
	void execute();
}
