package com.ez.workspace.analysis.job;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Composite;

import com.ez.workspace.analysis.AbstractSharedAnalysis;
import com.ez.workspace.analysis.graph.model.GraphInfo;

/**
 * The job that runs an analysis and keeps what it built (a graph, a report) for the views that show it.
 */
public abstract class AbstractAnalysisJob extends Job {

	protected AbstractSharedAnalysis analysis;

	protected Object waitObj;

	public AbstractAnalysisJob(String name) {
		super(name);
	}

	public void setAnalysis(AbstractSharedAnalysis analysis) {
		this.analysis = analysis;
	}

	public AbstractSharedAnalysis getAnalysis() {
		return analysis;
	}

	public void setWaitObj(Object waitObj) {
		this.waitObj = waitObj;
	}

	/**
	 * Starts the job's work: on a shared scope the analysis asks the server for permission
	 * (AbstractSharedAnalysis.askPermission).
	 * 
	 * @return whether the job may run
	 */
	protected boolean beginJob(IProgressMonitor monitor) {
		// A job cancelled before it starts asks nothing of the server.
		if (monitor.isCanceled()) {
			return false;
		}
		// With no analysis, or a scope that is not shared, the job runs without asking.
		return analysis == null || !analysis.scopeIsShared() || analysis.askPermission(monitor);
	}

	/** Builds the view of the job's result in the parent. */
	public abstract void buildComponents(Composite parent);

	public abstract GraphInfo getGraphInfo();

	public abstract void init();

	/**
	 * Whether the job's result is out of date.
	 */
	public abstract boolean isDirty();

	public abstract void markAsDirty();
}
