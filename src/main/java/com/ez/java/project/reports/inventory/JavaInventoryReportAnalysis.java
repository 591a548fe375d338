/*
 * Analysis behind the Java inventory report. setInputs turns project inputs into entity IDs and
 * report inputs, and fills the inherited inputs, input4Report, inpProjNameSet, serverHost and
 * serverPort fields. getJob supplies the inventory job from the workspace and attaches this
 * analysis to it.
 */
package com.ez.java.project.reports.inventory;

import com.ez.internal.analysis.AnalysisType;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.report.generation.common.ui.ReportAnalysis;
import com.ez.report.generation.common.ui.ReportJob;
import com.ez.workspace.analysis.job.AbstractAnalysisJob;
import com.ez.workspace.model.EZWorkspace;
import com.ez.workspace.model.segments.EZProjectIDSg;
import com.ez.workspace.mu.client.Utils;
import com.ez.workspace.utils.EclipseProjectsUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Java inventory report analysis, performed on the selected projects.
 * 
 *
 * 
 */
public class JavaInventoryReportAnalysis extends ReportAnalysis {
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor Inc.\n5737-B16\n\ufffd\ufffd Copyright Sample Vendor Inc. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n\n";

	/**
	 * Project of the last input that had an entity ID; null until setInputs meets one.
	 */
	IProject project;

	/**
	 * Instantiate a basic inventory report job.
	 * 
	 * @param id - the id of the analysis.
	 * @return a basic analysis job.
	 */
	protected AbstractAnalysisJob getJob(EZEntityID id) {
		// The job is fetched from the workspace once and reused; the analysis is re-attached on
		// every call.
		if (job == null) {
			EZWorkspace wk = EZWorkspace.getInstance();
			job = (ReportJob) wk.getJob(id, JavaInventoryReportAnalysisJob.class);
		}
		job.setAnalysis(this);
		return job;
	}

	public void setInputs(List inputs) {
		// inputs is replaced on each call, while input4Report and inpProjNameSet are only added
		// to, so repeated calls pile up entries there.
		this.inputs = new ArrayList<EZEntityID>();

		Iterator iIt = inputs.iterator();
		while (iIt.hasNext()) {
			Object o = iIt.next();
			// Objects that are not EZObjectType are skipped without notice.
			if (o instanceof EZObjectType) {
				EZObjectType objType = (EZObjectType) o;
				// A null entity ID is still added here, though the project lookup below skips it.
				this.inputs.add(objType.getEntID());
				input4Report.add(objType);

				EZEntityID entityID = objType.getEntID();
				if (entityID != null) {
					// Precondition: the ID must carry a project segment with a project behind it,
					// or these calls fail.
					EZProjectIDSg prgSg = (EZProjectIDSg) entityID.getSegment(EZProjectIDSg.class);
					project = prgSg.getEzProject().getProject();
					String prjName = project.getName();
					inpProjNameSet.add(prjName);

					// Host and port come from the first input whose host lookup returns non-null;
					// later projects leave them unchanged.
					if (serverHost == null) {
						serverHost = EclipseProjectsUtils.getProjectServer(project);
						serverPort = EclipseProjectsUtils.getProjectServerPort(project, serverHost);
					}
				}
			}
		}
	}

	public IProject getProject() {
		return project;
	}

	@Override
	protected AnalysisType getAnalysisType() {
		return AnalysisType.JAVA_INVENTORY_REPORT_ANALYSIS;
	}

	public boolean scopeIsShared() {
		// Works on the entity IDs gathered by setInputs.
		boolean scopeIsShared = Utils.scopeShared(inputs);
		return scopeIsShared;
	}
}
