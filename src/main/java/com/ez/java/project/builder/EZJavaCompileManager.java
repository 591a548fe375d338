package com.ez.java.project.builder;

import com.ez.analysis.db.preferences.DBPreferencesUtil;
import com.ez.compiler.CompileError;
import com.ez.compiler.EvaluationReport;
import com.ez.compiler.EventReport;
import com.ez.compiler.Task;
import com.ez.compiler.manager.SessionSettings;
import com.ez.internal.utils.PasswUtil;
import com.ez.internal.utils.Utils;
import com.ez.java.compiler.compiler.CompileTask;
import com.ez.java.compiler.compiler.CompilerEventReport;
import com.ez.java.compiler.compiler.manager.CompileSessionSettings;
import com.ez.java.compiler.compiler.manager.JavaCompilerManager;
import com.ez.java.compiler.compiler.manager.JavaUnit;
import com.ez.java.compiler.compiler.manager.RepositorySettings;
import com.ez.java.project.internal.Messages;
import com.ez.java.project.jsp.builder.ProjectUtils;
import com.ez.java.project.model.JavaProject;
import com.ez.workspace.model.EZWorkspace;
import com.ez.workspace.state.AnnotationEvent;
import com.ez.workspace.state.EventType;
import com.ez.workspace.state.StateManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.crypto.spec.SecretKeySpec;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drives the in-memory compiler for a Java project during full, incremental and clean builds.
 * compile() blocks on this object's monitor until reportProgress calls notify().
 */
public class EZJavaCompileManager extends JavaCompilerManager {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n5737-B16\n\ufffd\ufffd Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

	private static final Logger L = LoggerFactory.getLogger(EZJavaCompileManager.class); //$NON-NLS-1$

	private EZWorkspace workspace = EZWorkspace.getInstance();

	/**
	 * The Java project which is transformed
	 */
	private JavaProject	javaProject = null;

	private JavaDirtyResourceManager dirtyResourceManager = new JavaDirtyResourceManager();

	// maps in-memory java unit with its resource (the file it comes from).
	// For incremental builds it avoids visiting the whole project again.
	private Map<JavaUnit, IResource> resourcesMap;
	/**
	 * These counters are shared with reportProgress, which may run on the compiler's threads.
	 * compile() resets both around each run.
	 */
	private int totalTasks = 0;
	private int currentTasks = 0;
	private boolean hasMoreTasks = true;
	/**
	 * Only the older reporting path reads this flag and hasMoreTasks, through
	 * decideWhetherFinished.
	 */
	private boolean	mustResolveAll = true;
	private IProgressMonitor compileMonitor	= null;

	/**
	 * Visitor to process all resources of a project
	 */
	private	ProjectResourceVisitor allResVisitor = new ProjectResourceVisitor("java", 1);

	/**
	 * Visitor to process selective resources of a project.
	 */
	private BuildResourceDelta deltaVisitor = new BuildResourceDelta();

	IProject prj = null;

	/**
	 * Time when the last clean started; used for timing logs.
	 */
	private static long currentTime;
	
	public EZJavaCompileManager() {
		super();
	}


	/**
	 * Full build/compile Java project
	 * @param prj
	 * @param pmonitor
	 * @throws CoreException
	 */
	void fullBuild(IProject prj, IProgressMonitor pmonitor)	throws CoreException {
		try {	
			final SubMonitor monitor = SubMonitor.convert(pmonitor, 
					Messages.getString(EZJavaCompileManager.class, "getResource.taskName", new String[] {prj.getName()}), 500);

			dirtyResourceManager.clearAll();
			javaProject = (JavaProject) workspace.getPrjModel(prj);
			if (this.javaProject == null) {
				return;
			}
			Set<String> sourceFolders = new HashSet<String>();
			if (okToBuild(monitor.newChild(10),	prj)) {
				monitor.setTaskName(Messages.getString(EZJavaCompileManager.class, "init.taskName"));

				setGlobalSettingsFor(prj, 3);
				
				allResVisitor.setMonitor(monitor.newChild(10)); //10
				allResVisitor.setProject(this.javaProject);
				// add the source directories
				sourceFolders.addAll(javaProject.getInfo().getSourceFolders());
				// add the .jsp output directories
				sourceFolders.addAll(getJspOutputFolders());

				allResVisitor.setFilterFolder(sourceFolders);
				prj.accept(allResVisitor);
				final List allUnits = allResVisitor.getUnits();
				dirtyResourceManager.updateBuiltResources(allResVisitor.getResources());
				allResVisitor.clean();

				((CompileSessionSettings) settings).clearAllUnits();
				((CompileSessionSettings) settings).addCompileUnits(allUnits);

				// Progress budget: 10 for the connection check, 10 for the visitor and 480 for
				// compilation, 500 in all.
				int countSteps = 480;
				monitor.beginTask(Messages.getString(EZJavaCompileManager.class, "buildAll.taskName"), countSteps);
				monitor.subTask("");
				if (!compile(monitor.newChild(countSteps))) {
					L.error("Cannot run compilation");
					return;
				}
				monitor.worked(countSteps);
			} else {
				monitor.setCanceled(true);
			}

		} finally {
			// Runs on an early return or an exception as well, so the visitor keeps no units from
			// this build.
			allResVisitor.clean();
		}
	}

	void incrementalBuild(IProject prj, 
			IResourceDelta delta, 
			IProgressMonitor pmonitor)	
	throws CoreException {

		// Progress budget: 10 for the connection check, 10 for the delta, 0 for the servlet scan
		// and 80 for compilation, 100 in all.
		final SubMonitor monitor = SubMonitor.convert(pmonitor, 
				Messages.getString(EZJavaCompileManager.class, "update.taskName") + prj, 100);

		try {	
			dirtyResourceManager.clearAll();
			javaProject = (JavaProject)workspace.getPrjModel(prj);
			if (javaProject == null) {
				return;
			}
			if (okToBuild(monitor.newChild(10), prj)) {
				// Must run before resourcesMap.putAll below, because setBasicSettingsFor creates
				// the map on first use.
				setGlobalSettingsFor(prj, 1);
				
				deltaVisitor.setMonitor(monitor.newChild(10));
				deltaVisitor.setJavaProject(javaProject);
				delta.accept(deltaVisitor);
				final List<JavaUnit> toCompile = deltaVisitor.getToCompile();
				final List<JavaUnit> toRemove = deltaVisitor.getToRemove();
				resourcesMap.putAll(deltaVisitor.getUnitsToResources());
				dirtyResourceManager.updateBuiltResources(deltaVisitor.getUnitsToResources().values());
				deltaVisitor.clean();

				// the servlets that the JSP compiler wrote in this build are in no delta of this builder
				Set<String> jspOutputFolders = getJspOutputFolders();
				// The output folders are scanned only when the delta contains a .jsp file.
				if (!jspOutputFolders.isEmpty() && hasJspChanges(delta)) {
					allResVisitor.setMonitor(monitor.newChild(0));
					allResVisitor.setProject(javaProject);
					allResVisitor.setFilterFolder(jspOutputFolders);
					prj.accept(allResVisitor);
					// Matching is by path in the project. Set.add returns false for a known path,
					// so a servlet that is already queued from the delta is not added twice.
					Set<String> paths = new HashSet<String>();
					for (JavaUnit unit : toCompile) {
						paths.add(unit.getPathInProject());
					}
					for (JavaUnit servlet : allResVisitor.getUnits()) {
						if (paths.add(servlet.getPathInProject())) {
							toCompile.add(servlet);
						}
					}
					dirtyResourceManager.updateBuiltResources(allResVisitor.getResources());
					allResVisitor.clean();
				}

				monitor.subTask("");
				makeRemoveCompile(monitor.newChild(80), toCompile, toRemove);
			} else {
				monitor.setCanceled(true);
			}
		} finally {
			deltaVisitor.clean();
		}
	}


	/**
	 * clean the java project.  Ignore the exceptions
	 * @param prj project for which to clean
	 * @param pmonitor to be used for cancel/progress reporting
	 * @throws CoreException
	 */
	void clean(	final	IProject prj,
			final IProgressMonitor pmonitor) throws CoreException {
		try {	
			final SubMonitor monitor = SubMonitor.convert(
					pmonitor, 
					Messages.getString(EZJavaCompileManager.class, "cleanProject.taskName"), 
					100);

			dirtyResourceManager.clearCleaned();
			currentTime = System.currentTimeMillis();
			monitor.setTaskName(Messages.getString(EZJavaCompileManager.class, "clean.taskName"));
			monitor.subTask(Messages.getString(EZJavaCompileManager.class, "init.taskName"));
			
			if (!okToBuild(monitor.newChild(10), prj)) {
				monitor.setCanceled(true);
				return;
			}
			// A null type deletes markers of every type at every depth. This happens before the
			// model lookup, so markers are gone even when the project has no model.
			prj.deleteMarkers(null, true, IResource.DEPTH_INFINITE);
			this.javaProject = (JavaProject) workspace.getPrjModel(prj);
			if (this.javaProject == null) {
				return;
			}

			setBasicSettingsFor(prj, 2);
			setGlobalSettingsFor(prj, 2);
			URL url = null;
			try {
				url = prj.getLocationURI().toURL();
			} catch (MalformedURLException ex) {
				L.error("unable to prepare compiler", ex);
				url = null;
			}

			monitor.worked(10);

			if (url != null	&& !monitor.isCanceled()) {
				// before compiling, the session settings must be set up:
				//    e.g. compilation operation, the units to process

				final JavaUnit unit = new JavaUnit();
				unit.setProjectName(javaProject.getName());
				unit.setFullDeleteFlag(true);

				final List units = new ArrayList();
				units.add(unit);
				// nothing is added to the cached compilation units since they will be rebuilt
				((CompileSessionSettings) settings).clearAllUnits();
				((CompileSessionSettings) settings).addCompileUnits(units);
				// most important: deal with current cached resources.
				dirtyResourceManager.updateCleanedResFromProject(prj);
				
				monitor.subTask("");
				
				final int countSteps = 80;
				if (compile(monitor.newChild(80))) {
					monitor.worked(countSteps);
				}
				monitor.subTask(Messages.getString(EZJavaCompileManager.class, "updateEnvironment.taskName"));
				fireEventAfterClean(prj);
				monitor.worked(1);
			} else {
				monitor.worked(80);
			}			
			monitor.subTask("");
		} finally {
			// Dropping the model and the unit-to-resource map ensures that the next build looks
			// them up again.
			this.javaProject = null;
			if (this.resourcesMap != null) {
				this.resourcesMap.clear();
			}
		}
	}

	
	/**
	 * Sends an event that should appear as soon as the user performs 'clean' of a project.
	 */
	public static void fireEventAfterClean(final IProject project) {
		final AnnotationEvent event = new AnnotationEvent();
		event.setEvType(EventType.ANNOTATION_EVENT_TYPE);
		event.setProjectFromClean(project);
		StateManager.getInstance().notify(event);
	}


	
	/**
	 * Compile the units and wait until the compiler reports that all tasks are done.
	 * @param pMonitor caller monitor
	 * @return false if the wait was interrupted, true otherwise
	 */
	private boolean	compile(final IProgressMonitor pMonitor) {
		L.debug("compile() is called");
		// The calling thread keeps this name after the method returns.
		Thread.currentThread().setName("Application Discovery JavaCompileManager"); //$NON-NLS-1$
		boolean	status = true;
		// set current to initial
		currentTasks = 0;
		List tasks = null;
		// start() and wait() sit in one synchronized block. A notify() from a reporting thread
		// needs this monitor, so it can only run once wait() has released it, and the signal
		// cannot be lost.
		synchronized (this) {
			long someTime = System.currentTimeMillis();
			final EvaluationReport er = start();			 
			tasks = er.getTasks();
			if (tasks != null) {
				totalTasks = tasks.size();
				compileMonitor = SubMonitor.convert(pMonitor, totalTasks);
				compileMonitor.setTaskName(Messages.getString(EZJavaCompileManager.class, "processing"));
				// With zero tasks nothing would ever report, so the method skips the wait;
				// otherwise it would never return.
				if (totalTasks > 0) {
					L.debug("compile: before wait total:" + totalTasks + "; current:" + currentTasks);
					try {
						long tt = System.currentTimeMillis() - currentTime;
						long deltaSome = System.currentTimeMillis() - someTime;
						L.info("init time = " + tt + "  Start()=" + deltaSome);
						// There is no timeout. This returns only after reportProgress sees every
						// top-level task counted or a task with status 1, or when the thread is
						// interrupted.
						wait();
					} catch (final InterruptedException iex) {
						L.debug("compile was interrupted: " + iex);
						compileMonitor.setCanceled(true);
						status = false;
					}
					L.debug("compile: after wait " + totalTasks + ";" + currentTasks);
				}
				compileMonitor.done();
			}
		}
		
		L.debug("compile() finished");

		currentTasks = 0;
		totalTasks = 0;
		return status;
	}


	/**
	 * Set the basic settings that are sent to the in-memory java compiler
	 * @param prj a project that is processed
	 * @param op the compilation operation code
	 */
	private	void setBasicSettingsFor(final IProject prj, final int op) {
		// Settings and the map are reused across builds: they are emptied, not replaced. A map
		// given through setResourcesMap is emptied too.
		this.prj = prj;
		if (this.settings == null) {
			this.settings = new CompileSessionSettings();
		} else {
			((CompileSessionSettings) this.settings).clean();
		}

		if (resourcesMap == null) {
			resourcesMap = new HashMap<JavaUnit, IResource>();
		} else {
			resourcesMap.clear();
		}

		setSessionParameterFor(prj);
		settings.addSessionParameter("tabWidth", "1"); 

		settings.setCompilationOperation(op);
	}


	/**
	 * Set the 'basic' session parameters
	 * @param prj
	 */
	private void setSessionParameterFor(final IProject prj) {
		settings.addSessionParameter("projectName", prj.getName());
		settings.addSessionParameter("projectPath", prj.getLocation().toString());
	}
	
	
	/**
	 * Notification about dirty resources, asynchronously fired so that the file decorator can be 'forced' to do the action.
	 * Use this method after setting the Compilation operation
	 */
	public void notifyDirtyResources() {
		dirtyResourceManager.notifyDirtyResources();
	}


	/**
	 * Set the settings (common and specific)
	 * @param prj
	 * @param op
	 */
	private void setGlobalSettingsFor(final IProject prj, final int op) {
		setBasicSettingsFor(prj, op);

		settings.setDatabaseSettings(getDatabaseSettings(prj, op));
		setExternalClasspath(this.settings, prj);
	}

	
	/**
	 * Set the database related settings
	 * @param prj project for which settings are prepared
	 * @param op the compiler operation
	 * @return the repository settings
	 */
	public static RepositorySettings getDatabaseSettings(final IProject prj, final int op) {
		String url = null;
		String driver = null;
		String user = null;
		String pass = null;
		String instanceName = null;
		
		String dbServer = null;
		String serverHost = null;
		String dbName = null;
		String serverPort = null;
		
		// With no project, every database property below stays null.
		if (prj == null) {
			L.warn("testDBConnection for a null project! local DB connection will be used");
			// properties already initialized to null
		} else {
			dbServer = "sqlServer";
			serverHost = Utils.getProjectSQLHost(prj);
			serverPort = Utils.getProjectSQLPort(prj);
			instanceName = Utils.getProjectSQLInstance(prj);
			dbName = Utils.getProjectDB(prj);
			
			url = DBPreferencesUtil.getDBServerURL(dbServer,serverHost, serverPort, instanceName, dbName);
			if (dbServer.equalsIgnoreCase("HSQL")) {
				url = url.concat(dbName);				
			}
						
			user = Utils.getProjectSQLUser(prj);
			pass = Utils.getProjectSQLPassw(prj);
			driver = DBPreferencesUtil.getDefaultDriverClass(dbServer);
		}
		
		Properties prop = new Properties();
		prop.put("jdbcdriver", driver);
		prop.put("url", url);
		prop.put("dbname", dbName);
		prop.put("user", user);
		PasswUtil pu = new PasswUtil(new SecretKeySpec(PasswUtil.KDBDEF, "DES"));
		
		// The project value is decrypted with a DES key, so the repository properties receive the
		// decrypted password.
		prop.put("password", pu.decrypt(pass));
		prop.put("dbServer", dbServer);
		
		final RepositorySettings rs = new RepositorySettings();
		rs.setProperties(prop);
		
		return rs;
	}	


	/**
	 * Sets the CLASSPATH resources to the session parameters.
	 * @param settings
	 * @param prj
	 */
	private void setExternalClasspath(final SessionSettings settings, final IProject prj) {
		/* libraries from the project lib folder */
		final String libFolderJars = com.ez.java.project.utils.Utils.getLibClasspath(prj);
		/* external libraries referenced by the project */
		final String externalReferencedLibraries = com.ez.java.project.utils.Utils.getExternalClasspath(prj);

		// Library jars come first, then external libraries, joined by ";". Example: "a.jar" and
		// "b.jar" give "a.jar;b.jar", "a.jar" alone gives "a.jar;", and neither gives "".
		settings.addSessionParameter("classpath", 
				(			 (libFolderJars == null) ?
						""
						: (libFolderJars + ";")) +
						((externalReferencedLibraries == null) ?
								""
								: externalReferencedLibraries)
		);
	}


	/**
	 * Handles one task event from the compiler. Only top-level tasks with a nonzero status count
	 * as done. It wakes compile() when all of them are counted or a task reports status 1, and it
	 * stops the compiler if the monitor was cancelled first.
	 */
	public void reportProgress(final EventReport report) {
		boolean finished = false;
		int work = 1;

		final Task task = report.getTask();

		L.debug("report progress:" + currentTasks + "/" + totalTasks);
		L.debug("task: " + task);

		// Only top level tasks (no parent) are counted as progress;
		// subtasks only update the displayed name when they start.
		if (task.getParentID() == null) {
			L.debug("is a top level task");
			compileMonitor.setTaskName(task.getName());
			compileMonitor.subTask(task.getName());
			if (task.getStatus() != 0) {
				synchronized	(this) {
					currentTasks++;
					compileMonitor.worked(1);
					L.debug("current tasks updated:" + currentTasks);
				}
			}
		} else {
			if (task.getStatus() == 0) {
				compileMonitor.subTask(task.getName());
			}
		}

		reportProblems(report);

		// status 1: task canceled
		if (task.getStatus() == 1) {
			finished = true;
		}

		L.debug("report "	+ currentTasks);
		// Example: with totalTasks 3, the waiting build is woken on the third completed top-level
		// task.
		finished = (finished) ? finished	: (currentTasks == totalTasks);
		L.debug("finished: " + finished);
		if (finished) {
			synchronized (this) {
				notify();
			}
		}

		if (!finished && compileMonitor.isCanceled()) {
			stop();
		}
		
		compileMonitor.worked(work);
	}



	public void reportProgress_old(		final EventReport report) {
		boolean finished = false;
		L.debug("report progress:"	+ report.getTask() + "/" + totalTasks);
		final Task task = report.getTask();
		String addText = "";
		int work = 1;
		// Compiler reports carry the flags that decideWhetherFinished uses in place of the task
		// count.
		if (report instanceof CompilerEventReport){
			setMustResolveAll(((CompilerEventReport)report).getAllUnitsRemoved());
			setHasMoreTasks(((CompilerEventReport)report).hasNextTask());
			addText = ((CompilerEventReport)report).getAddText();
			work = ((CompilerEventReport)report).getWork();
		}

		if (task.getParentID() == null) {
			final CompileTask next = ((CompileTask)task).getNextTask();
			if (next == null) {
				compileMonitor.subTask(Messages.getString(EZJavaCompileManager.class, "subtask.name", 
						new String[] {task.getName(), addText }));
			}
			synchronized(this) {
				currentTasks++;
				L.debug("current tasks updated:" + currentTasks);
			}
		}

		if (task.getStatus() == 1) {
			finished = true;
			L.debug("task was canceled. finished = true");
		}

		L.debug("report problems");
		reportProblems(report);

		switch (task.getStatus()) {
		case 0:
		case 1:
			L.debug("----> task.status: " + task.getStatus() + " --- for resource: "+	task.getName());
			break;
		case 2:
			L.debug("compile failed for resource: " + task.getName());
		case 3:
			L.debug("task successful:"	+ task);
			break;
		default:
			break;
		}
		
		L.debug("report "	+ currentTasks);

		if (report instanceof CompilerEventReport) {
			finished =	decideWhetherFinished();
		} 
		L.debug("finished: " + finished);
		if (finished)	{
			synchronized (this)	{
				notify();
			}
		}

		if (!finished && compileMonitor.isCanceled())	{
			this.stop();
		}
		compileMonitor.worked(work);
	}


	/**
	 * It is decided whether the operation is finished or not.  The operation is done when it is discovered
	 * that all tasks were run and there are no more tasks scheduled to be run.
	 * @return true if the compilation process has finished, false otherwise
	 */
	private boolean decideWhetherFinished() {
		boolean result = false;
		// Finished only when the compiler reports that no full resolution is pending and that no
		// further task is scheduled.
		if (!mustResolveAll && !hasMoreTasks) {
			result = true;
			L.info("compile completed");
		}
		return result;
	}


	private void setMustResolveAll(boolean must) {
		this.mustResolveAll = must;
	}

    /**
	 * Set the hasMoreTasks flag
	 * @param has
	 */
	public void setHasMoreTasks(boolean has){
		hasMoreTasks = has;
	}


	/**
	 * Logs the errors reported by the EventReport.
	 * @param event the event report
	 */
	private void reportProblems(final EventReport event) {
		final List errors = event.getErrors();
		try {
			if (errors != null)	{
				final Iterator eit = errors.iterator();
				CompileError err;
				while (eit.hasNext())	{
					err = (CompileError)eit.next();
					final StringBuilder errText = new StringBuilder();
					errText
					.append("error: ")
					.append(err.getErroneousUnit());
					final String[] errorParameters = err.getErrorParameters();
					for (String p : errorParameters) {
						errText.append("\n").append(p);
					}
					L.error("{}", errText);
				}
			}
		} catch (Exception ce) {
			L.error("reportProblems()", ce);
			ce.printStackTrace();
		}
	}


	/**
	 * Removes the units to be removed first, then compiles the units to be compiled.
	 * @param pmonitor
	 * @param toCompile
	 * @param toRemove
	 */
	public void makeRemoveCompile(final IProgressMonitor pmonitor, final List toCompile, final List toRemove) {
		// Example: with removals, 50 of the 100 units go to removal and 50 to compilation; without
		// removals, compilation gets all 100.
		int work = 100;
		final SubMonitor monitor = SubMonitor.convert(pmonitor, work);
		if (!toRemove.isEmpty()) {
			comp(monitor.newChild(50), toRemove, 2);

			work -= 50;
		}
		if (!toCompile.isEmpty()) {
			comp(monitor.newChild(work), toCompile, 1);
		}
	}


	/**
	 * Runs the given compilation operation on the given units.
	 * @param pmonitor
	 * @param toDo
	 * @param compilationOp
	 */
	private void comp(final IProgressMonitor pmonitor, final List toDo, final int compilationOp) {
		try {
			settings.setCompilationOperation(compilationOp);
			((CompileSessionSettings) settings).clearAllUnits();
			((CompileSessionSettings) settings).addCompileUnits(toDo);
			final boolean compiled = compile(pmonitor);
			if (!compiled) {
				L.error("something went wrong (exceptions)");
			}
		} catch (final Throwable t) {
			L.error("compile error", t);
		}
	}

	
	/**
	 * Builds go ahead only with a live database connection. On false, each build marks its monitor
	 * cancelled.
	 */
	private boolean okToBuild(
			final IProgressMonitor monitor, 
			final IProject prj) {
		boolean okToBuild = false;
		okToBuild = com.ez.analysis.db.utils.Utils.testDBConnection(monitor, prj);
		if (!okToBuild) {
			L.error("database connection is not active");
		}
		return okToBuild;
	}


	/**
	 * The given map itself is stored, and later builds add to it and clear it.
	 */
	public void setResourcesMap(Map unitsToResources) {
		resourcesMap = unitsToResources;
	}


	/**
	 * Returning false stops descent below a resource once a .jsp file has been found. The flag is
	 * never reset.
	 */
	private static boolean hasJspChanges(IResourceDelta delta) throws CoreException {
		final boolean[] jsp = { false };
		delta.accept(d -> {
			if (d.getResource().getType() == IResource.FILE && "jsp".equalsIgnoreCase(d.getResource().getFileExtension())) {
				jsp[0] = true;
			}
			return !jsp[0];
		});
		return jsp[0];
	}

	/**
	 * Returns the JSP compiler output path for each web source folder, or an immutable empty set
	 * when there are none.
	 */
	private Set<String> getJspOutputFolders() {
		// 10: the web source folders of the project
		Set<String> jspWebSrcs = javaProject.getInfo().getList(10);
		Set<String> javaOutputSrcs = null;
		if (jspWebSrcs != null && jspWebSrcs.size() > 0) {
			javaOutputSrcs = new HashSet<String>(jspWebSrcs.size());
			for (final String jspWebSrc : jspWebSrcs) {
				javaOutputSrcs.add(ProjectUtils.getOutputPath(javaProject,jspWebSrc));    				
			}
			return javaOutputSrcs;
		} else {
			javaOutputSrcs = Collections.emptySet();
		}
		return javaOutputSrcs;
	}

}
