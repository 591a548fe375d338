package com.ez.workspace.update;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Composite;

import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.analysis.config.inputs.EZProjectInputType;
import com.ez.internal.id.EZEntityID;
import com.ez.workspace.analysis.graph.model.GraphInfo;
import com.ez.workspace.analysis.job.AbstractAnalysisJob;
import com.ez.workspace.model.segments.EZProjectIDSg;

/**
 * Updates the input projects of its analysis that are of the plug-in's kind (getProjectType): each is refreshed
 * from its files and built with the plug-in's builder. A shared project is updated by its multi-user server; where
 * the server is not reached, the job reports it for that project.
 * 
 * Messages (getMessage): job.name, task.name {0} project, shared.error {0} project, error {0} project {1} reason.
 */
public abstract class UpdateJob extends AbstractAnalysisJob {

	public UpdateJob(String name, Object waitObject) {
		super(name);
		// This constructor keeps the given wait object; the other sets none.
		this.waitObj = waitObject;
	}

	public UpdateJob(EZEntityID id) {
		super("update"); //$NON-NLS-1$
		// super needs a name before getMessage can be called, so "update" is replaced at once by
		// the job.name message.
		setName(getMessage("job.name", null)); //$NON-NLS-1$
	}

	public abstract String getPluginID();

	public abstract String getBuilderID();

	public abstract String getMessage(String id, Object[] args);

	/** An input of the kind of project this job updates. */
	protected abstract EZProjectInputType getProjectType();

	@SuppressWarnings("rawtypes")
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// Starts OK; each failed project adds an ERROR child, and one failure does not stop the
		// other projects.
		MultiStatus result = new MultiStatus(getPluginID(), IStatus.OK, getName(), null);
		List inputs = analysis == null ? null : analysis.getInputs();
		// Inputs are matched with isInstance, so subclasses of this input type are updated too.
		Class<?> kind = getProjectType().getClass();
		try {
			// With no inputs, or when beginJob refuses, no project is updated, but the analysis
			// still gets the result in finally.
			if (inputs != null && beginJob(monitor)) {
				for (Object input : inputs) {
					IProject project = projectOf(input, kind);
					// After a cancel the loop only skips the remaining inputs; the return value
					// then reports the cancel.
					if (project == null || monitor.isCanceled()) {
						continue;
					}
					Object[] name = new Object[] { project.getName() };
					monitor.subTask(getMessage("task.name", name)); //$NON-NLS-1$
					// a shared project is built as a local one: its builder asks the project's server
					try {
						project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
						project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, getBuilderID(), null, monitor);
					} catch (CoreException e) {
						result.add(new Status(IStatus.ERROR, getPluginID(),
								getMessage("error", new Object[] { project.getName(), e.getMessage() }), e)); //$NON-NLS-1$
					} catch (OperationCanceledException e) {
						// A cancel by the user ends the whole job; any other
						// OperationCanceledException is read as the shared project's server
						// refusing the build.
						if (monitor.isCanceled()) {
							throw e;
						}
						// the server of the shared project refused its build, or could not be asked
						result.add(new Status(IStatus.ERROR, getPluginID(), getMessage("shared.error", name))); //$NON-NLS-1$
					}
				}
			}
		} finally {
			// In finally, so the analysis hears of the end on success, cancel or exception alike.
			if (analysis != null) {
				analysis.jobFinished(result);
			}
		}
		// On cancel the analysis still received the collected statuses, but the job itself reports
		// CANCEL_STATUS.
		return monitor.isCanceled() ? Status.CANCEL_STATUS : result;
	}

	/** The open project of an input of that kind, or null. */
	private static IProject projectOf(Object input, Class<?> kind) {
		// An input of another kind, or one without an entity id, gives no project.
		if (!kind.isInstance(input) || ((EZObjectType) input).getEntID() == null) {
			return null;
		}
		EZProjectIDSg sg = ((EZObjectType) input).getEntID().getSegment(EZProjectIDSg.class);
		IProject project = sg == null || sg.getEzProject() == null ? null : sg.getEzProject().getProject();
		// A closed project is skipped, since it can be neither refreshed nor built.
		return project != null && project.isOpen() ? project : null;
	}

	@Override
	public void buildComponents(Composite parent) {
		// an update shows no view
	}

	@Override
	public GraphInfo getGraphInfo() {
		return null;
	}

	@Override
	public void init() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public void markAsDirty() {
	}
}
