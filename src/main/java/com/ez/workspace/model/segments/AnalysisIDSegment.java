/*
 * Wraps an analysis as an entity ID segment; the analysis is transient, so it is not written when
 * the segment is serialized, and the segment's name is its class's simple name.
 */
package com.ez.workspace.model.segments;

import com.ez.internal.id.EZIDSegment;
import com.ez.workspace.analysis.EZAnalysis;

/**
 * The segment of an entity ID that holds an analysis.
 */
public class AnalysisIDSegment extends EZIDSegment {

	private static final long serialVersionUID = 1L;

	private final transient EZAnalysis analysis;

	public AnalysisIDSegment(EZAnalysis analysis) {
		this.analysis = analysis;
	}

	public EZAnalysis getAnalysis() {
		return analysis;
	}

	@Override
	public String getName() {
		return analysis.getClass().getSimpleName();
	}
}
