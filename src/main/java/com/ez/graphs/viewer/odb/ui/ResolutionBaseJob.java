package com.ez.graphs.viewer.odb.ui;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ez.internal.id.EZEntityID;
import com.ez.workspace.analysis.AbstractSharedAnalysis;
import com.ez.workspace.analysis.graph.model.AbstractAnalysisGraphModel;
import com.ez.workspace.analysis.listeners.EZClientGraphAnalysisJob;

/**
 * The job of a resolution-based graph: its model resolves the graph itself while it loads, so there is nothing to
 * compute before. The model is made for the job's analysis; a job gets its analysis after it was made (see
 * EZWorkspace.getJob), so the graph details and the content providers are made again then.
 */
public abstract class ResolutionBaseJob extends EZClientGraphAnalysisJob {

	protected ResolutionBasedMouseHook mouseActionsHook;

	/** The resolutions tree. */
	protected ResolutionsContentProvider dynCP;

	public ResolutionBaseJob(EZEntityID id) {
		super(id);
	}

	@Override
	public void setAnalysis(AbstractSharedAnalysis analysis) {
		// Compared before super.setAnalysis replaces this.analysis. Setting the same analysis
		// again keeps the details and providers already made.
		boolean changed = analysis != this.analysis;
		super.setAnalysis(analysis);
		if (changed) {
			// The graph details come first because the content providers are made from them.
			initGraphDetails();
			initContentProviders();
		}
	}

	/** Makes the providers of the inventory trees, once the graph details are made; here there are none. */
	protected void initContentProviders() {
	}

	@Override
	protected void computeResults(AbstractAnalysisGraphModel graphModel, IProgressMonitor monitor) {
	}
}
