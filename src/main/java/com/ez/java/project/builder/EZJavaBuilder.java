/*
 * Eclipse incremental builder for Java-nature projects. build picks a build type from the trigger
 * and the delta, fills a JavaBuildAnalysis with the project, monitor and delta, and runs it. clean
 * runs the same analysis with the CLEAN type. The builder keeps no state between builds, and the
 * remaining overrides only log and defer to the superclass.
 */
package com.ez.java.project.builder;

import com.ez.java.project.internal.Activator;
import com.ez.workspace.model.Utils;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EZJavaBuilder extends IncrementalProjectBuilder {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n\ufffd\ufffd Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

	private final static Logger log = LoggerFactory.getLogger(EZJavaBuilder.class);

	public static final String BUILDER_ID = "com.ez.java.project.ezjavabuilder";
	public static final String BUILDER_ID_NOPROPPAGE = "com.ez.java.project.ezjavabuilderNoPropPage";

	public static final String MARKER_TYPE = "com.ez.java.project.javaProblem";

	/**
	 * Debug visitor that logs each resource in a delta with its class name and descends into
	 * everything except files.
	 */
	private class ResourceDeltaPrinter implements IResourceDeltaVisitor {

		@Override
		public boolean visit(IResourceDelta delta) throws CoreException {
			IResource res = delta.getResource();
			log.info("{} {}", res, res.getClass().getName());

			boolean goToChildren = true;

			if (res instanceof IFile)
				goToChildren = false;
			return goToChildren;
		}
	}

	@SuppressWarnings("rawtypes")
	protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException {

		monitor.setTaskName("");

		log.info("Application Discovery JavaBuilder called: {}", kind);
		IProject buildProject = getProject();
		log.debug(buildProject.getName());

		// getDelta can return null when no earlier build state exists; the delta is handed to the
		// analysis as is.
		IResourceDelta delta = getDelta(buildProject);

		boolean makeBuild = false;

		JavaBuildAnalysis an = null;

		// A full build always runs. Auto and incremental builds run only when Utils.mustBuild
		// accepts the delta, and an auto build is also skipped when the plugin activator has no
		// default instance. Unknown kinds run nothing.
		switch (kind) {
		case FULL_BUILD:
			log.debug("full build");
			an = new JavaBuildAnalysis();
			an.type = JavaBuildAnalysis.BuildType.FULL;
			break;
		case AUTO_BUILD:
			log.debug("autobuild {}", delta);
			makeBuild = Utils.mustBuild(delta);
			if (Activator.getDefault() == null || !makeBuild) {
				log.debug("autobuild was ignored");
			} else {
				an = new JavaBuildAnalysis();
				an.type = JavaBuildAnalysis.BuildType.INCREMENTAL;
			}
			break;
		case INCREMENTAL_BUILD:
			log.debug("incremental {}", delta);
			makeBuild = Utils.mustBuild(delta);
			if (makeBuild) {
				an = new JavaBuildAnalysis();
				an.type = JavaBuildAnalysis.BuildType.INCREMENTAL;
			} else {
				log.debug("incremental build was ignored");
			}
			break;
		default:
			log.error("unknown build trigger {}", kind);
			break;
		}
		if (an != null) {
			an.buildProject = buildProject;
			an.progressMonitor = monitor;
			an.delta = delta;
			an.execute();
		}

		// Returning null registers no other projects whose deltas this builder wants on the next
		// build.
		return null;
	}

	@Override
	protected void clean(IProgressMonitor monitor) throws CoreException {
		log.debug("Application Discovery JavaBuilder called:clean()");
		IProject toCleanProject = getProject();
		// Clean always runs, whatever the delta, and uses the same analysis entry point with the
		// CLEAN type but no delta set.
		JavaBuildAnalysis an = new JavaBuildAnalysis();
		an.buildProject = toCleanProject;
		an.type = JavaBuildAnalysis.BuildType.CLEAN;
		an.progressMonitor = monitor;
		an.execute();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
			throws CoreException {
		log.debug("SAPBuilder called:setInitializationData: {}, {}, {}", config, propertyName, data);
		super.setInitializationData(config, propertyName, data);
	}

	@Override
	protected void startupOnInitialize() {
		log.debug("SAPBuilder called:startupOnInitialize");
		super.startupOnInitialize();
	}
}
