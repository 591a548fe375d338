package com.ez.report.generation.common.ui;

import com.ez.internal.id.EZIDSegment;

/**
 * The segment of a report's entity ID that holds the report analysis, so that its job finds it.
 */
public class ReportIDSegment extends EZIDSegment {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so only the in-memory ID holds the analysis; a deserialized segment has none.
	 */
	private final transient ReportAnalysis analysis;

	public ReportIDSegment(ReportAnalysis analysis) {
		this.analysis = analysis;
	}

	public ReportAnalysis getAnalysis() {
		return analysis;
	}

	@Override
	public String getName() {
		// Two analyses of the same class give segments with the same name.
		return analysis.getClass().getSimpleName();
	}
}
