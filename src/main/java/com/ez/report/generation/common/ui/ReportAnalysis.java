package com.ez.report.generation.common.ui;

import java.util.ArrayList;
import java.util.List;

import com.ez.internal.id.EZEntityID;

/**
 * An analysis that makes a report: it keeps the inputs as the report names them ({@link #getInput4Report()}) and
 * whether they are all the resources of their project; its job ({@link ReportJob}) finds it through the report
 * segment of the ID.
 */
public abstract class ReportAnalysis extends com.ez.workspace.analysis.AbstractAnalysis {

	/** The job of the report, made on first use. */
	protected ReportJob job;

	/** The inputs (EZObjectType) as the report lists them. */
	@SuppressWarnings("rawtypes")
	protected List input4Report = new ArrayList();

	/**
	 * Only stored and returned here; setAllResourcesTaken and getAllResourcesTakenBool are its
	 * only readers and writers in this class.
	 */
	private boolean allResourcesTaken;

	@SuppressWarnings("rawtypes")
	public List getInput4Report() {
		// Returns the live list, not a copy, so callers add the inputs to it in place.
		return input4Report;
	}

	/**
	 * @param allTaken whether the inputs are all the resources of their project (the report then names the project)
	 */
	public void setAllResourcesTaken(boolean allTaken) {
		allResourcesTaken = allTaken;
	}

	public boolean getAllResourcesTakenBool() {
		return allResourcesTaken;
	}

	@Override
	protected EZEntityID makeID() {
		// The ID carries this analysis in a ReportIDSegment so the job built from the ID can reach
		// it.
		EZEntityID id = new EZEntityID();
		id.addSegment(new ReportIDSegment(this));
		return id;
	}
}
