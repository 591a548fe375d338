package com.ez.workspace.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.workspace.analysis.EZAnalysis;
import com.ez.workspace.analysis.EZAnalysisType;
import com.ez.workspace.analysis.EZInputFilter;
import com.ez.workspace.analysis.job.AbstractAnalysisJob;
import com.ez.workspace.model.segments.EZProjectIDSg;

/**
 * The platform's projects of the open Eclipse projects. A project is instantiated by the
 * {@link EZProjectInstantiator} that its nature's plug-in hands in as an adapter of {@link EZProjectAdapter}, and
 * kept until it is unregistered.
 */
public class EZWorkspace {

	private static final Logger L = LoggerFactory.getLogger(EZWorkspace.class);

	private static final EZWorkspace INSTANCE = new EZWorkspace();

	/** Registers analysis types with their input filters. */
	public static final String ANALYSIS_TYPES_POINT = "com.ez.java.project.analysisTypes"; //$NON-NLS-1$

	/**
	 * The lock of this instance guards the map: registerProject, unregisterProject and getPrjModel
	 * are synchronized.
	 */
	private final Map<IProject, EZProject> projects = new HashMap<IProject, EZProject>();

	private EZWorkspace() {
	}

	public static EZWorkspace getInstance() {
		return INSTANCE;
	}

	public static boolean hasNature(IProject project, String natureID) {
		try {
			// hasNature throws on a closed project, so isOpen is tested first and a closed project
			// gives false without an error being logged.
			return project.isOpen() && project.hasNature(natureID);
		} catch (CoreException e) {
			L.error("cannot read natures of {}", project, e);
			return false;
		}
	}

	/** The instantiator of the project's nature, or null when no plug-in gives one. */
	public EZProjectInstantiator getInstantiator(IProject project) {
		// loadAdapter, unlike getAdapter, may start the plug-in that contributes the factory. It
		// gives null when no factory answers.
		return (EZProjectInstantiator) Platform.getAdapterManager().loadAdapter(new EZProjectAdapter(project),
				EZProjectInstantiator.class.getName());
	}

	/**
	 * Registers the project with the platform project that the instantiator makes.
	 * 
	 * @param reload whether a project already registered is instantiated again
	 */
	public synchronized void registerProject(IProject project, boolean reload, EZProjectInstantiator instantiator) {
		// Without an instantiator nothing is recorded, so the next getPrjModel looks one up again.
		// Without reload an existing entry is kept.
		if (instantiator == null || (!reload && projects.containsKey(project))) {
			return;
		}
		// With createInfo true the info is read or made now.
		EZProject ezProject = instantiator.instantiate(project, true);
		// A null project means the project lacks the nature. Nothing is cached, so each later
		// getPrjModel instantiates again.
		if (ezProject != null) {
			projects.put(project, ezProject);
		}
	}

	/**
	 * @param removed whether the nature was taken off the project (else it was closed)
	 */
	public synchronized void unregisterProject(IProject project, boolean removed) {
		// Removing a project that was never registered does nothing.
		projects.remove(project);
		L.debug("project {} unregistered ({})", project.getName(), removed ? "nature removed" : "closed");
	}

	/** The platform project of an open project with a nature, registered on first use; else null. */
	public synchronized EZProject getPrjModel(IProject project) {
		if (project == null) {
			return null;
		}
		// A closed project is dropped here, so reopening it instantiates a fresh model.
		if (!project.isOpen()) {
			projects.remove(project);
			return null;
		}
		if (!projects.containsKey(project)) {
			// registerProject takes the same lock again; Java monitors are reentrant.
			registerProject(project, false, getInstantiator(project));
		}
		return projects.get(project);
	}

	/** The entity ID of the project, or null when it is no platform project. */
	public EZEntityID getProjID(IProject project) {
		EZProject ezProject = getPrjModel(project);
		if (ezProject == null) {
			return null;
		}
		// A new ID is made on each call, holding only the project segment; such IDs are equal when
		// the project names match.
		EZEntityID id = new EZEntityID();
		id.addSegment(new EZProjectIDSg(ezProject));
		return id;
	}

	/** A new job of that class for the analysis of that ID, or null when the class has no such constructor. */
	public <T extends AbstractAnalysisJob> T getJob(EZEntityID id, Class<T> jobClass) {
		try {
			// This needs a public constructor taking exactly one EZEntityID. An exception thrown
			// inside the constructor arrives as a ReflectiveOperationException, so it too gives
			// null.
			return jobClass.getConstructor(EZEntityID.class).newInstance(id);
		} catch (ReflectiveOperationException e) {
			L.error("cannot create job {}", jobClass, e);
			return null;
		}
	}

	/**
	 * The type of the analysis for that input, or null when the input filter that the analysis is registered with
	 * (extension point {@link #ANALYSIS_TYPES_POINT}: analysis class and filter class) refuses the input. An analysis
	 * registered without a filter, or not registered, is offered for every input.
	 */
	public EZAnalysisType getSpecificAnalysisType(EZObjectType inputType, Class<? extends EZAnalysis> analysisClass) {
		// Registrations without a filter are skipped. The first filter of the class that refuses
		// the input gives null, even when another registration of the same class exists.
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(ANALYSIS_TYPES_POINT)) {
			if (analysisClass.getName().equals(e.getAttribute("class")) && e.getAttribute("filter") != null) { //$NON-NLS-1$ //$NON-NLS-2$
				try {
					EZInputFilter filter = (EZInputFilter) e.createExecutableExtension("filter"); //$NON-NLS-1$
					if (!filter.checkAnalysisAvailability(Collections.singletonList(inputType))) {
						return null;
					}
				} catch (CoreException ex) {
					L.error("cannot create the input filter of {}", analysisClass, ex);
					// A filter that cannot be created hides the analysis as well.
					return null;
				}
			}
		}
		return new EZAnalysisType(analysisClass);
	}

	/** The entity ID of a resource of a platform project, or null. */
	public EZEntityID getModelEntityID(IResource resource) {
		// The workspace root has no project, so getPrjModel gets null and so does this method.
		EZProject ezProject = getPrjModel(resource.getProject());
		return ezProject == null ? null : ezProject.getModelID(resource);
	}
}
