package com.ez.common.ui.properties;

import java.util.Set;

/**
 * What the Properties view shows of an analysis when none of its items is selected: its name, its kind and its
 * inputs.
 */
public class AnalysisSelection {

	private String analysisName;

	private String analysisType;

	private Set<String> inputs;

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

	public Set<String> getInputs() {
		return inputs;
	}

	public void setInputs(Set<String> inputs) {
		this.inputs = inputs;
	}
}
