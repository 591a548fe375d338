package com.ez.common.ui.properties;

import java.util.Collection;

/**
 * The selection of a graph element that stands for no resource: the Properties view shows the analysis that built
 * the graph and its inputs.
 */
public class AnalysisSelection {

	/**
	 * All fields stay null until set.
	 */
	private String analysisName;
	private String analysisType;
	/**
	 * A wildcard: the inputs may be of any type.
	 */
	private Collection<?> inputs;

	public String getAnalysisName() {
		return analysisName;
	}

	public void setAnalysisName(String analysisName) {
		this.analysisName = analysisName;
	}

	public String getAnalysisType() {
		return analysisType;
	}

	public void setAnalysisType(String analysisType) {
		this.analysisType = analysisType;
	}

	public Collection<?> getInputs() {
		return inputs;
	}

	public void setInputs(Collection<?> inputs) {
		this.inputs = inputs;
	}
}
