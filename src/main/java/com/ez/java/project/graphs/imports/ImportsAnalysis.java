/*
 * Java imports analysis: it turns the chosen inputs into entity IDs and display names, asks the
 * user for options, and runs through a shared job. setInputs fills inputs, the inherited name and
 * project-name sets, and the server location. filterInputs reads the first input's project, opens
 * the option wizard on the UI thread and keeps the resulting map. getJob fetches the job from the
 * workspace once and binds it to this analysis on every call. Callers read the options and project
 * through getOptions and getPrj after filterInputs.
 */
package com.ez.java.project.graphs.imports;

import com.ez.internal.analysis.AnalysisType;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.java.project.graphs.PrepareJavaWizard;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

/**
 *
 * Prepares the Java ImportsAnalysis
 */
public class ImportsAnalysis extends AbstractAnalysis {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Contoso Ltd.\n"
            + "5737-B16\n"
            + "\ufffd\ufffd Copyright Contoso Ltd. 2003, 2016.\n"
            + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
            + "restricted by GSA ADP Schedule Contract with Contoso Ltd.\n\n";

    /**
     * Cached on the first getJob call and reused afterwards.
     */
    protected ImportsAnalysisJob job = null;
    /**
     * Option map from the wizard; it stays null until filterInputs completes without a cancel.
     */
    private Map options;
    /**
     * Project of the first input, assigned by filterInputs.
     */
    EZProject prj = null;

    public ImportsAnalysis(){
        this.addContextValue("JOB_BELONGS_TO", "GRAPH_JOB");
    }

    protected AbstractAnalysisJob getJob(EZEntityID id){
        if (job == null){
            EZWorkspace wk = EZWorkspace.getInstance();
            job = (ImportsAnalysisJob) wk.getJob(id, ImportsAnalysisJob.class);
        }
        // Binding runs on every call, so the cached job always refers to the analysis that asked
        // for it.
        job.setAnalysis(this);
        return job;
    }

    protected EZEntityID makeID(){
        EZEntityID id = new EZEntityID();
        AnalysisIDSegment sg = new AnalysisIDSegment(this);
        id.addSegment(sg);
        return id;
    }

    /**
     * Sets inputs that are inputs of the analysis
     */
    @Override
    public void setInputs(List inputs){
        // Earlier inputs are discarded; only EZObjectType items add an ID and a display name.
        this.inputs = new ArrayList<>();
        EZEntityID entID = null;
        for (Iterator iterator = inputs.iterator(); iterator.hasNext();) {
            Object o = iterator.next();
            if (o instanceof EZObjectType){
                EZObjectType objType = (EZObjectType)o;
                entID = objType.getEntID();
                this.inputs.add(entID);

                String name = ((EZObjectType)o).getName();
                StringBuffer buf = new StringBuffer();
                if(name != null){
                    // Only the first slash is removed, and then the first path segment is dropped.
                    // For example, /src/com/a/B.java becomes src/com/a/B.java and then
                    // com.a.B.java, which keeps the extension.
                    name = name.replaceFirst("/", "");
                    int forw = name.indexOf("/");
                    if (forw > -1 ){
                        String []seg = name.split("/");
                        for(int i = 1;i < seg.length;i++){
                            if (buf.length() > 0)
                                buf.append(".");
                            buf.append(seg[i]);
                        }
                        name = buf.toString();
                    }else{
                        // A name with no slash just loses its .java suffix, so Foo.java becomes
                        // Foo.
                        int pos = name.lastIndexOf(".java");
                        if(pos != -1)
                            name = name.substring(0,pos);
                    }
                    inpSet.add(name);
                }

            }
            // set project name
            if(entID != null){
                // Project names go into a set, so repeated projects collapse. Once serverHost is
                // non-null, later inputs never change the host or port.
                EZProjectIDSg prgSg = (EZProjectIDSg)entID.getSegment(EZProjectIDSg.class);
                IProject prj =  prgSg.getEzProject().getProject();
                String prjName =  prj.getName();
                inpProjNameSet.add(prjName);
                if (serverHost == null){
                    serverHost = EclipseProjectsUtils.getProjectServer(prj);
                    serverPort = EclipseProjectsUtils.getProjectServerPort(prj, serverHost);
                }
            }
        }
    }

    @Override
    protected AnalysisType getAnalysisType() {
        return AnalysisType.JAVA_IMPORTS_ANALYSIS;
    };

    /**
     * @return true if all inputs are on the same shared location and false
     *         otherwise
     */
    @Override
    public boolean scopeIsShared() {
        boolean scopeIsShared = Utils.scopeShared(inputs);
        return scopeIsShared;
    }

    /*
     * Pop-up wizard to set the required options for the analysis
     */
    protected boolean filterInputs(){
        boolean result = false;

        // Returns false without opening the wizard when there are no inputs or the first input is
        // not an entity ID, so this case counts as not cancelled.
        if (inputs == null || inputs.isEmpty() || !(inputs.get(0) instanceof EZEntityID))
            return result;

        // Only the first input's project is used, both for the wizard and for getPrj.
        EZEntityID entID = (EZEntityID) inputs.get(0);
        EZProjectIDSg prgSg = (EZProjectIDSg) entID.getSegment(EZProjectIDSg.class);
        prj = prgSg.getEzProject();

        PrepareJavaWizard wizard = null;

        if (wizard == null)
            wizard = new PrepareJavaWizard();

        String wizardName = Messages.getString(ImportsAnalysis.class, "wizard.title");
        wizard.setWindowTitle(wizardName);
        wizard.putData("ezProject", prj.getProject());

        ImportAnalysisWizardPage importPage = new ImportAnalysisWizardPage("Options available for ImportsAnalysis", wizard);
        wizard.addPage(importPage);

        final WizardDialog dialog = new WizardDialog(null, wizard);
        // syncExec runs the dialog on the UI thread and waits. A JFace dialog blocks in open until
        // it closes, so the cancel check below sees the user's final choice.
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                dialog.create();
                dialog.open();
            }
        });

        // The result is true only on cancel; options are stored only otherwise, so a cancelled run
        // leaves them unchanged.
        if (wizard.isCanceled())
            result = true;
        else
            options = wizard.getMap();

        return result;
    }

    public Map getOptions() {
        return options;
    }

    public EZProject getPrj() {
        return prj;
    }
}
