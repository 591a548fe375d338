/*
 * Describes an analysis whose job draws an entity-relationship graph of a workspace project. The
 * constructor records a context value. getJob fetches the job from the workspace once, caches it
 * and links it back to this analysis on each call. setInputs gathers project names and server
 * connection details from the project inputs. equals compares the analysis type and the
 * working-set elements of two analyses.
 */
package com.ez.java.project.graphs.erd;

import com.ez.internal.analysis.AnalysisType;
import com.ez.internal.analysis.config.inputs.EZProjectInputType;
import com.ez.internal.id.EZEntityID;
import com.ez.java.project.internal.Messages;
import com.ez.workspace.analysis.AbstractAnalysis;
import com.ez.workspace.analysis.job.AbstractAnalysisJob;
import com.ez.workspace.model.EZProject;
import com.ez.workspace.model.EZWorkspace;
import com.ez.workspace.model.segments.AnalysisIDSegment;
import com.ez.workspace.model.segments.EZProjectIDSg;
import com.ez.workspace.mu.client.Utils;
import com.ez.workspace.utils.EclipseProjectsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IWorkingSet;

public class ERDAnalysis extends AbstractAnalysis{

	public static final String COPYRIGHT=
		"\n\nLicensed Materials - Property of IBM\n" +
		"5737-B16\n" +
		"\ufffd\ufffd Copyright IBM Corp. 2003, 2016.\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
	
	/**
	 * Null until the first getJob call, then cached for the life of this analysis.
	 */
	protected ERDAnalysisJob job = null;
	
	public ERDAnalysis() {
		// Set at construction, so the context value exists before any job is requested.
		this.addContextValue("JOB_BELONGS_TO", "GRAPH_JOB");
	}
	
	@SuppressWarnings("unchecked")
	protected AbstractAnalysisJob getJob(EZEntityID id) {
		// The workspace lookup happens only once per instance, so a later call with a different id
		// still returns the first job.
		if (job == null) {
			EZWorkspace wk = EZWorkspace.getInstance();
			job = (ERDAnalysisJob)wk.getJob(id, ERDAnalysisJob.class);

		}
		// Runs on every call, including for the cached job, so the job always refers to this
		// analysis.
		job.setAnalysis(this);
		return job;
	}
	
	protected EZEntityID makeID() {
		// The ID consists of a single segment built from this analysis instance.
		EZEntityID id = new EZEntityID();
		AnalysisIDSegment sg = new AnalysisIDSegment(this);
		id.addSegment(sg);
		return id;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof ERDAnalysis)) return false;
		ERDAnalysis other = (ERDAnalysis) obj;
		// Equal means same type, same number of working sets, and equal concatenated element
		// lists. For example, scopes [A{x},B{y}] and [C{x},D{y}] are equal, but [A{x,y}] and
		// [B{x},C{y}] are not, because their lengths are 1 and 2. Working sets whose getElements
		// returns null add nothing.
		boolean ret = type.equals(other.type);
		if (ret) {
			IWorkingSet[] otherScope = other.getScope();
			ret = scope.length == otherScope.length;
			if (ret) {
				List<IAdaptable> thisElements = new ArrayList<IAdaptable>();
				for (int i=0; i<scope.length; i++) {
					IWorkingSet ws = scope[i];
					IAdaptable[] adapts = ws.getElements();
					if (adapts != null) {
						thisElements.addAll(Arrays.asList(adapts));
					}
				}
				List<IAdaptable> otherElements = new ArrayList<IAdaptable>();
				for (int i=0; i<otherScope.length; i++) {
					IWorkingSet ws = otherScope[i];
					IAdaptable[] adapts = ws.getElements();
					if (adapts != null) {
						otherElements.addAll(Arrays.asList(adapts));
					}
				}
				ret = thisElements.equals(otherElements);
			}
		}
		return ret;
	}
	
	@Override
	public void setInputs(List inputs) {
		// The loop below only adds to inpSet and inpProjNameSet and never clears them, so names
		// from earlier calls remain.
		this.inputs = inputs;
		Iterator iterator = inputs.iterator();
		while (iterator.hasNext()) {
			Object obj = iterator.next();
			// Inputs that are not project inputs, and project inputs whose ID has no project
			// segment, are skipped.
			if (obj instanceof EZProjectInputType) {
				EZProjectInputType projectInput = (EZProjectInputType) obj;
				EZEntityID entityID = projectInput.getEntID();
				EZProjectIDSg projectSG = (EZProjectIDSg) entityID
						.getSegment(EZProjectIDSg.class);
				if (projectSG != null) {
					EZProject ezProject = projectSG.getEzProject();
					String prjName = ezProject.getProject().getName();
					inpSet.add(prjName);
					inpProjNameSet.add(prjName);
					IProject prj = ezProject.getProject();
					// Host and port come from the first project whose server lookup returns a
					// non-null host. Later projects are queried only while the host is still null.
					if (serverHost == null) {
						serverHost = EclipseProjectsUtils.getProjectServer(prj);
						serverPort = EclipseProjectsUtils.getProjectServerPort(prj, serverHost);
					}
				}
			}
		}
	}
	
	public String getLabelType() {
		return Messages.getString(ERDAnalysis.class, "properties.column.name");
	}
	
	protected AnalysisType getAnalysisType() {
		return AnalysisType.JTA_ERD_ANALYSIS;

	}

	public boolean scopeIsShared() {
		boolean scopeIsShared = Utils.scopeShared(inputs);
		return scopeIsShared;
	}
}
