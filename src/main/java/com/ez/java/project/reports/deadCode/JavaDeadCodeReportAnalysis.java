package com.ez.java.project.reports.deadCode;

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
 * Report analysis for Java dead code. getJob fetches the report job from the workspace once and
 * rebinds it to this analysis on every call. setInputs turns the input objects into entity ids,
 * stores each input's Eclipse project in the analysis context under IPROJECT, collects project
 * names, and takes the server host and port from the first input that has a project. The job later
 * reads the IPROJECT context value and the server host and port when it queries the database.
 */
public class JavaDeadCodeReportAnalysis extends ReportAnalysis {

	public static final String COPYRIGHT =
        "\n\nLicensed Materials - Property of IBM\n" +
        "5737-B16\n\ufffd\ufffd Copyright IBM Corp. 2003, 2016." +
        "\nUS Government Users Restricted Rights - Use, duplication or disclosure" +
        "\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

    /**
     * Context key under which setInputs stores the project;
     * JavaDeadCodeReportAnalysisJob.computeResults reads it back.
     */
    public static final String IPROJECT = "IProject";

    /**
     * Creates and returns the asynchronous job for doing the work.
     *
     * @param id the entity identifier (id) of this analysis
     * @return an asynchronous job instance
     */
    @Override
    protected AbstractAnalysisJob getJob(EZEntityID id) {
        // The job is cached in the inherited field after the first lookup, but setAnalysis below
        // runs on every call, so the cached job always points at the analysis it was last fetched
        // for.
        if (job == null) {
            EZWorkspace wk = EZWorkspace.getInstance();
            job = (ReportJob) wk.getJob(id, JavaDeadCodeReportAnalysisJob.class);
        }

        job.setAnalysis(this);

        return job;
    }

    @Override
    public void setInputs(List inputs) {

        // Only this list is rebuilt here; input4Report and inpProjNameSet are added to without
        // being cleared in this method.
        this.inputs = new ArrayList();

        Iterator iIt = inputs.iterator();
        while (iIt.hasNext()) {
            Object o = iIt.next();

            // Inputs that are not EZObjectType are ignored.
            if (o instanceof EZObjectType) {
                EZObjectType objType = (EZObjectType) o;
                this.inputs.add(objType.getEntID());
                input4Report.add(objType);

                /** keep the input project in the analysis context */
                EZEntityID entityID = objType.getEntID();
                if (entityID != null) {
                    EZProjectIDSg prgSg = (EZProjectIDSg) entityID.getSegment(EZProjectIDSg.class);
                    IProject project = prgSg.getEzProject().getProject();

                    // Each input overwrites the same key, so with several projects the context
                    // ends up holding the last one.
                    addContextValue(IPROJECT, project);
                    String prjName = project.getName();
                    inpProjNameSet.add(prjName);

                    /** we need to set server host and server port based on a project from the inputs list */
                    if (serverHost == null) {
                    	serverHost = EclipseProjectsUtils.getProjectServer(project);
                    	serverPort = EclipseProjectsUtils.getProjectServerPort(project, serverHost);
                    }
                }
            }
        }
    }
 
    @Override
    protected AnalysisType getAnalysisType() {
        return AnalysisType.JAVA_DEAD_CODE_REPORT_ANALYSIS;
    }

    public boolean scopeIsShared() {
        // Decided by Utils.scopeShared from the entity ids collected in setInputs.
        boolean scopeIsShared = Utils.scopeShared(inputs);

        return scopeIsShared;
    }
}
