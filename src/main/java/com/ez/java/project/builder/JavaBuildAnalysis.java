/*
 * Runs a Java and JSP build for one Eclipse project as a shared analysis. setInputs picks the
 * project, and getCommandToExec builds a server command that carries the project name and a host
 * and port taken from project settings or from defaults. continueAnalysisForLocal, which shared
 * projects also use, and executeWaitAnalysis both run the same lazily created inner job. That job
 * first asks beginJob for permission, then does a full, incremental or clean pass with an
 * EZJspCompiler and an EZJavaCompileManager, and always ends with jobFinished. The public type
 * field picks the pass, and delta is read only by incremental builds.
 */
package com.ez.java.project.builder;

import com.ez.internal.analysis.AnalysisType;
import com.ez.internal.analysis.config.inputs.EZJavaProject;
import com.ez.internal.id.EZEntityID;
import com.ez.java.project.internal.Messages;
import com.ez.java.project.jsp.builder.EZJspCompiler;
import com.ez.mu.itf.RequestConstants;
import com.ez.workspace.analysis.AbstractSharedAnalysis;
import com.ez.workspace.analysis.EZAnalysisProperty;
import com.ez.workspace.analysis.EZAnalysisType;
import com.ez.workspace.analysis.graph.model.GraphInfo;
import com.ez.workspace.analysis.job.AbstractAnalysisJob;
import com.ez.workspace.model.EZProject;
import com.ez.workspace.model.EZWorkspace;
import com.ez.workspace.model.segments.EZProjectIDSg;
import com.ez.workspace.mu.client.Utils;
import com.ez.workspace.mu.client.commands.AbstractAnalysisCommand;
import com.ez.workspace.mu.client.commands.Command;
import com.ez.workspace.utils.EclipseProjectsUtils;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkingSet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the <b>Build Java and JSP code<br>
 * 
 * </b> Build can be {@link BuildType#FULL full}, {@link BuildType#INCREMENTAL incremental} or {@link BuildType#CLEAN
 * cleaning} Java and Jsp files
 * 
 * @see EZJspCompiler
 * @see EZJavaCompileManager
 * 
 */
public class JavaBuildAnalysis extends AbstractSharedAnalysis
{
	/**
	 * Job executed synchronously by this analysis; it reads the outer buildProject, type and delta
	 * fields at run time rather than copies.
	 */
	private final class JavaBuildJob extends AbstractAnalysisJob
	{
		public JavaBuildJob(String name, JavaBuildAnalysis buildAnalysis)
		{
			super(name);
			analysis = buildAnalysis;
		}

		/**
		 * Method called by the Eclipse job controller
		 * 
		 * @param pmonitor IProgressMonitor
		 */
		@Override
		protected IStatus run(IProgressMonitor pmonitor)
		{
			IStatus result = Status.OK_STATUS;
			// Stays true unless the body completes, so the finally block knows whether an
			// exception is already propagating.
			boolean stackRewind = true;

			try
			{
				boolean allowed = false;
				if (pmonitor == null)
				{
					pmonitor = new NullProgressMonitor();
				}

				pmonitor.setTaskName("");
				long currentTime = System.currentTimeMillis();

				// The 1000 ticks are split as 10 for the permission request and 990 for the build
				// itself.
				SubMonitor monitor = SubMonitor.convert(pmonitor, Messages.getString(JavaBuildAnalysis.class, "askSrvPermission.text"),
						1000);
				try
				{
					// When beginJob answers false the build is skipped and CANCEL_STATUS is
					// returned, which continueAnalysisForLocal turns into
					// OperationCanceledException.
					allowed = beginJob(monitor.newChild(10));
					monitor.worked(10);

					if (allowed)
					{
						doBuild(monitor.newChild(990));
						monitor.worked(990);
					}
					else
					{
						result = Status.CANCEL_STATUS;
					}
				}
				finally
				{
					monitor.done();
				}

				log.debug("TOTAL BUILD TIME = {}", System.currentTimeMillis() - currentTime);
				stackRewind = false;
			}
			finally
			{
				try
				{
					// Reached on every outcome (permitted, refused or thrown), so the server is
					// told the job ended even after a failure.
					analysis.jobFinished(null);
				}
				catch (Exception ex)
				{
					if (stackRewind) // don't overwrite a more important exception
					{
						log.error("Can't notify the server.", ex);
					}
					else
					{
						// Only after a normal body does a notification failure escape; checked
						// exceptions are wrapped because run declares none.
						if (ex instanceof RuntimeException)
						{
							throw (RuntimeException) ex;
						}

						throw new RuntimeException(ex);
					}
				}
			}

			return result;
		}

		private void doBuild(IProgressMonitor pmonitor)
		{
			// 220 ticks cover the largest branch: FULL takes four children of 50 (200),
			// INCREMENTAL two of 100, CLEAN two of 50, and the rest is resized to 20 before
			// notification.
			SubMonitor monitor = SubMonitor.convert(pmonitor, 220);
			final EZJspCompiler jspCompiler = new EZJspCompiler();
			jspCompiler.initialize(EZWorkspace.getInstance(), EZJavaCompileManager.getDatabaseSettings(buildProject, 3));
			final EZJavaCompileManager javaCompileManager = new EZJavaCompileManager();

			log.debug("build job {} running", this);
			log.debug("build project {}", buildProject.getName());

			try
			{
				// A null type would make the switch throw NullPointerException, which the outer
				// catch logs, skipping notifyDirtyResources.
				switch (type)
				{
					// Each step has its own try so a failing clean or JSP compile is logged and
					// the following steps still run; cleaning and JSP steps catch Throwable, the
					// Java build only Exception.
					case FULL:
						try
						{
							// JSP output is cleaned before Java output, and both before any
							// compilation in this branch.
							jspCompiler.clean(buildProject, monitor.newChild(50));
							javaCompileManager.clean(buildProject, monitor.newChild(50));
						}
						catch (Throwable e)
						{
							log.error("while cleaning", e);
						}

						try
						{
							// to use the db settings
							jspCompiler.initialize(EZWorkspace.getInstance(), EZJavaCompileManager.getDatabaseSettings(buildProject, 3));
							jspCompiler.compile(buildProject, monitor.newChild(50));
						}
						catch (Throwable e)
						{
							log.error("while compiling jsp", e);
						}
						try
						{
							javaCompileManager.fullBuild(buildProject, monitor.newChild(50));
						}
						catch (Exception e)
						{
							log.error("while compiling java", e);
						}

						break;

					case INCREMENTAL:

						try
						{
							// delta comes straight from the field and may be null.
							jspCompiler.make(buildProject, delta, monitor.newChild(100));
						}
						catch (Throwable e)
						{
							log.error("while compiling jsp (incremental)", e);
						}

						try
						{
							javaCompileManager.incrementalBuild(buildProject, delta, monitor.newChild(100));
						}
						catch (Exception e)
						{
							log.error("while compiling java (incremental)", e);
						}

						break;

					case CLEAN:

						try
						{
							jspCompiler.clean(buildProject, monitor.newChild(50));
							javaCompileManager.clean(buildProject, monitor.newChild(50));
						}
						catch (Throwable e)
						{
							log.error("while cleaning", e);
						}

						break;
					default:
						// ignore
				}

				// Runs after every branch, including an unknown type, because per-step failures
				// were already caught.
				monitor.setWorkRemaining(20);
				javaCompileManager.notifyDirtyResources();
				monitor.setWorkRemaining(0);
			}
			catch (Exception e)
			{
				log.error("", e);
			}
		}

		/**
		 * The UI, graph and dirty-state hooks are intentionally empty for this job.
		 */
		@Override
		public void buildComponents(Composite parent)
		{
		}

		@Override
		public GraphInfo getGraphInfo()
		{
			return null;
		}

		@Override
		public void init()
		{
		}

		@Override
		public boolean isDirty()
		{
			return false;
		}

		@Override
		public void markAsDirty()
		{
		}

	}

	/**
	 * Selects the pass doBuild performs; CLEAN also changes the analysis type sent to the server.
	 */
	public enum BuildType
	{
		FULL, INCREMENTAL, CLEAN
	};

	private static final Logger log = LoggerFactory.getLogger(JavaBuildJob.class);
	/**
	 * Set by setInputs; command creation, sharing checks, titles and the build all read it.
	 */
	protected IProject buildProject; // mandatory

	/**
	 * Passed to the job's run, which substitutes a NullProgressMonitor when it is null.
	 */
	protected IProgressMonitor progressMonitor;

	/**
	 * Created once by getJob and reused for every later run of this analysis.
	 */
	private JavaBuildJob job;

	/**
	 * Null is replaced by FULL the first time getAnalysisType is called.
	 */
	public BuildType type;

	protected IResourceDelta delta; // could be null

	/**
	 * @see com.ez.workspace.analysis.AbstractSharedAnalysis#executeWaitAnalysis(java.lang.Integer)
	 */
	@Override
	protected void executeWaitAnalysis(Integer requestID)
	{
		// getJob ignores its id argument, so this is the same cached job that
		// continueAnalysisForLocal runs.
		JavaBuildJob job = (JavaBuildJob) getJob(this.id);
		log.debug("build job: {} will wait for server callback", job);
		// A fresh wait object is created per call and handed to the job before it runs on the
		// calling thread.
		this.waitObj = new Object();
		job.setWaitObj(waitObj);
		job.run(progressMonitor);
	}

	/**
	 * @see com.ez.workspace.analysis.AbstractSharedAnalysis#getAnalysisType()
	 */
	@Override
	protected AnalysisType getAnalysisType()
	{
		// Example: null becomes FULL and maps to BUILD_JAVA; INCREMENTAL also maps to BUILD_JAVA;
		// only CLEAN maps to CLEAN_JAVA.
		if (type == null)
		{
			type = BuildType.FULL;
		}

		return type.equals(BuildType.CLEAN) ? AnalysisType.CLEAN_JAVA : AnalysisType.BUILD_JAVA;
	}

	@Override
	protected AbstractAnalysisJob getJob(EZEntityID id)
	{
		if (job == null)
		{
			String jobName = Messages.getString(JavaBuildAnalysis.class, "javaBuildJob.name");
			job = new JavaBuildJob(jobName, this);
		}

		return job;
	}

	@Override
	protected EZEntityID makeID()
	{
		return null;
	}

	/**
	 * @see com.ez.workspace.analysis.AbstractMultipleResultsAnalysis#getResults()
	 */
	@Override
	public Map<EZAnalysisProperty, Object> getResults()
	{
		// FIXME return build errors?
		return null;
	}

	@Override
	public IWorkingSet[] getScope()
	{
		return null;
	}

	/**
	 * @see com.ez.workspace.analysis.AbstractSharedAnalysis#getType()
	 */
	@Override
	public EZAnalysisType getType()
	{
		// TODO implement this
		return null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void setInputs(List inputs)
	{
		// Only the first element is used; inputs that are neither IProject nor EZJavaProject leave
		// buildProject unchanged.
		if (inputs != null && inputs.size() > 0) // one element list
		{
			Object input = inputs.get(0);

			if (input instanceof IProject)
			{
				buildProject = (IProject) input;
			}
			else
			{
				if (input instanceof EZJavaProject)
				{
					EZJavaProject jProject = (EZJavaProject) input;
					EZEntityID id = jProject.getEntID();
					// An EZJavaProject is resolved through the project segment of its entity ID to
					// the EZProject and then to its Eclipse project.
					EZProjectIDSg prjSg = (EZProjectIDSg) id.getSegment(EZProjectIDSg.class);
					EZProject ezPrj = prjSg.getEzProject();

					buildProject = ezPrj.getProject();
				}
			}
		}
	}

	@Override
	public void setScope(int scopeType, Object scope)
	{

	}

	@Override
	public void setType(EZAnalysisType type)
	{

	}

	/**
	 * @see com.ez.workspace.analysis.AbstractSharedAnalysis#addCommandInputs(com.ez.workspace.mu.client.commands.Command)
	 */
	@Override
	protected void addCommandInputs(Command command)
	{
		// The project name is the only input the server receives for this analysis.
		command.addInput(RequestConstants.AnalysisRequestKeys.ANALYSIS_KEY_PROJECT_NAME, buildProject.getName());
	}

	/**
	 * @see com.ez.workspace.analysis.AbstractSharedAnalysis#scopeIsShared()
	 */
	@Override
	public boolean scopeIsShared()
	{
		return Utils.isProjectShared(buildProject);
	}

	/**
	 * Get analysis title for analysis history
	 */
	@Override
	public String getAnalysisTitle(Integer reqID)
	{
		StringBuffer buff = new StringBuffer();
		// Example: type FULL and project name P give the message parameters FULL and P for the
		// title pattern.
		String[] params = new String[] { this.type.toString(), buildProject.getName() };
		String title = Messages.getString(JavaBuildAnalysis.class, "analysis.title", params);
		buff.append(title);

		return buff.toString();
	}

	/**
	 * @see com.ez.workspace.analysis.AbstractSharedAnalysis#getCommandToExec()
	 */
	@Override
	public Command getCommandToExec()
	{
		// Host comes from the project's settings, falling back to the default host when the
		// project names none.
		serverHost = EclipseProjectsUtils.getProjectServer(buildProject);

		if (serverHost == null)
		{
			serverHost = Utils.getDefaultServerHost();
		}

		// Port is looked up for the chosen host; 0 means none is configured and selects the
		// default port.
		serverPort = EclipseProjectsUtils.getProjectServerPort(buildProject, serverHost);

		if (serverPort == 0)
		{
			serverPort = Utils.getDefaultServerPort();
		}

		// A still-null host is only logged; the command is built with it anyway.
		if (serverHost == null)
		{
			log.debug("serverHost and serverPort were not set before getting the command.");
		}

		// this analysis needs to know only host and port
		AbstractAnalysisCommand command = new AbstractAnalysisCommand(serverHost, serverPort, client.getClientStub(), getAnalysisType());
		// Adds the project name after the command is constructed with host, port, client stub and
		// analysis type.
		addCommandInputs(command);

		return command;
	}

	/**
	 * For the shared project this method simply delegates to {@link #continueAnalysisForLocal()}. <br>
	 * 
	 * @see com.ez.workspace.analysis.AbstractSharedAnalysis#continueAnalysisForShared()
	 */
	@Override
	protected void continueAnalysisForShared()
	{
		// Shared and local projects are built the same way, on the client.
		continueAnalysisForLocal();
	}

	/**
	 * @see com.ez.workspace.analysis.AbstractSharedAnalysis#continueAnalysisForLocal()
	 */
	@Override
	protected void continueAnalysisForLocal()
	{
		log.debug("build for project {}", buildProject);

		job = (JavaBuildJob) getJob(this.id);
		// run is called directly, so the build runs on the calling thread instead of being
		// scheduled.
		if (job.run(progressMonitor).getSeverity() == IStatus.CANCEL) {
			// not built (the server refused it): the builder keeps the changes for its next build
			throw new org.eclipse.core.runtime.OperationCanceledException();
		}

		log.debug("build project was executed");
	}

}
