package com.ez.workspace.analysis.graph.job;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;

import com.ez.workspace.analysis.graph.model.GraphInfo;

/**
 * What the jobs of the graphs share: the actions of a graph whose work takes a while.
 */
public class GraphTSJobAdapter {

	/**
	 * An action of a graph whose work ({@link #execute}) runs in a job, with a progress monitor.
	 */
	public abstract static class ProgressAction extends Action {

		/** The job that runs the work; subclasses may set their own. */
		protected ProgressJob job;

		public ProgressAction(String text, int style) {
			super(text, style);
			// Created after super(), so the job is named by the action's text at construction; a
			// later setText does not rename it.
			job = new ProgressJob();
		}

		/** Schedules the job of the action. */
		@Override
		public void run() {
			job.schedule();
		}

		/** The work of the action. */
		public abstract void execute(IProgressMonitor monitor);

		/** The job that runs the action's work. */
		public class ProgressJob extends Job {

			public ProgressJob() {
				super(ProgressAction.this.getText());
			}

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					execute(monitor);
				} catch (RuntimeException e) {
					// Only RuntimeExceptions become an ERROR status; Errors propagate. A null
					// message becomes "null" through String.valueOf.
					return new Status(IStatus.ERROR, "com.ez.java.project", String.valueOf(e.getMessage()), e); //$NON-NLS-1$
				}
				// Cancel is reported only if the monitor was cancelled, even when execute returned
				// normally.
				return monitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
			}

			/** The graph the action works on, or null. */
			public GraphInfo getGraphInfo() {
				return null;
			}
		}
	}
}
