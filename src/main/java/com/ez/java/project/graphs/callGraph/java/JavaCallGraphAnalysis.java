/*
 * Models a Java call graph analysis: it turns selected workspace objects into entity IDs, resource
 * names, project names and a server address, can narrow a project input through a
 * resource-selection wizard, and hands itself to a cached job. setInputs fills the inherited state
 * first. filterInputs then reads inputsEZObj and, unless the wizard is cancelled, replaces both
 * input lists with the user's choices. getJob binds the job to this analysis. Equality compares
 * inputs and flattened working-set scopes, and getCopyForCallGraph builds a copy that shares most
 * of that state.
 */
package com.ez.java.project.graphs.callGraph.java;

import com.ez.internal.analysis.AnalysisType;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.analysis.config.inputs.EZProjectInputType;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.model.EZProxy;
import com.ez.internal.model.EZProxyIDSg;
import com.ez.internal.utils.Utils;
import com.ez.java.project.internal.Messages;
import com.ez.java.project.model.JavaProject;
import com.ez.java.project.reports.PrepareJavaReportWizard;
import com.ez.workspace.analysis.AbstractAnalysis;
import com.ez.workspace.analysis.dialog.filtereddialog.AbstractSelectionWizard;
import com.ez.workspace.analysis.dialog.filtereddialog.IListElementResource;
import com.ez.workspace.analysis.dialog.filtereddialog.SelectResourcesPage;
import com.ez.workspace.analysis.job.AbstractAnalysisJob;
import com.ez.workspace.model.EZWorkspace;
import com.ez.workspace.model.segments.AnalysisIDSegment;
import com.ez.workspace.model.segments.EZProjectIDSg;
import com.ez.workspace.utils.EclipseProjectsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkingSet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaCallGraphAnalysis extends AbstractAnalysis {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5737-B16\n\ufffd\ufffd Copyright Example Vendor Co. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor Co.\n\n";
    private static final Logger L = LoggerFactory.getLogger(JavaCallGraphAnalysis.class);
    private JavaCallGraphAnalysisJob job = null;
    private JavaProject jPrj;
    /**
     * Holds the raw EZObjectType inputs, while the inherited inputs list holds only their non-null
     * entity IDs, so the two lists can differ in length.
     */
    protected List inputsEZObj = new ArrayList();

    private boolean allResourcesTaken = false;

    public JavaCallGraphAnalysis() {
        // Tags every instance, copies included, so its job is grouped with graph jobs.
        addContextValue("JOB_BELONGS_TO", "GRAPH_JOB");
    }

    protected AbstractAnalysisJob getJob(EZEntityID id) {
        // The job is looked up from the workspace only on the first call. Later calls reuse it and
        // ignore the id argument.
        if (job == null) {
            EZWorkspace wk = EZWorkspace.getInstance();
            job = (JavaCallGraphAnalysisJob) wk.getJob(id, JavaCallGraphAnalysisJob.class);
        }
        // The job is rebound on every call, so when a copy sharing this job calls getJob, the job
        // points at the copy from then on.
        job.setAnalysis(this);
        return job;
    }

    protected EZEntityID makeID() {
        // The ID has one segment, which wraps this analysis.
        EZEntityID id = new EZEntityID();
        AnalysisIDSegment sg = new AnalysisIDSegment(this);
        id.addSegment(sg);
        return id;
    }

    @Override
    public void setInputs(List inputs) {
        // The ID list is rebuilt on each call, but inputsEZObj is appended to, not reset.
        this.inputs = new ArrayList();
        Iterator iIt = inputs.iterator();
        while (iIt.hasNext()) {
            Object o = iIt.next();
            if (o instanceof EZObjectType) {
                EZObjectType objType = (EZObjectType) o;
                EZEntityID entityID = objType.getEntID();
                if (entityID != null) {
                    this.inputs.add(((EZObjectType) o).getEntID());
                }

                // Objects without an entity ID are still kept here, so filterInputs can see them.
                this.inputsEZObj.add(objType);

                // Only inputs whose ID has a proxy segment add a resource name, taken from the
                // proxy's resource with its extension removed by Utils.removeExtension.
                EZProxyIDSg proxySG = entityID != null ? (EZProxyIDSg) entityID.getSegment(EZProxyIDSg.class) : null;
                if (proxySG != null) {
                    EZProxy proxy = proxySG.getProxy();
                    String resourceName = proxy.getResourceName();
                    resourceName = Utils.removeExtension(resourceName);
                    inpSet.add(resourceName);
                }
                if (entityID != null) {

                    EZProjectIDSg prgSg = (EZProjectIDSg) entityID.getSegment(EZProjectIDSg.class);
                    // With several inputs, jPrj ends up as the project of the last input that has
                    // an entity ID.
                    this.jPrj = (JavaProject) prgSg.getEzProject();
                    IProject prj = prgSg.getEzProject().getProject();
                    String prjName = prj.getName();
                    inpProjNameSet.add(prjName);
                    // The project name stands in as a resource name only when no proxy name has
                    // been added yet. For example, a first input with no proxy puts the project
                    // name into inpSet, and later proxies add their own names beside it.
                    if (inpSet.isEmpty()) {
                        inpSet.add(prjName);
                    }
                    // The server host and port come from the first project seen and are not
                    // replaced by later inputs.
                    if (serverHost == null) {
                        serverHost = EclipseProjectsUtils.getProjectServer(prj);
                        serverPort = EclipseProjectsUtils.getProjectServerPort(prj, serverHost);
                    }

                }
            }
        }
    }

    protected AnalysisType getAnalysisType() {
        return AnalysisType.JAVA_CALL_GRAPH;
    }

    public boolean scopeIsShared() {
        // This reads the current inputs, so after filterInputs the answer reflects the filtered
        // list.
        boolean scopeIsShared = com.ez.workspace.mu.client.Utils.scopeShared(inputs);
        return scopeIsShared;
    }

    /**
     * For a project input, lets the user pick the resources to analyse in a wizard.
     * Returns true if the wizard was cancelled.
     */
    protected boolean filterInputs() {
        boolean result = false;
        // Only a project input in the first position triggers the wizard. Any other input returns
        // false, meaning not cancelled, and leaves the inputs unchanged.
        if ((inputsEZObj != null) && (!inputsEZObj.isEmpty()) && (inputsEZObj.get(0) instanceof EZProjectInputType)) {
            EZProjectInputType projectInput = (EZProjectInputType) inputsEZObj.get(0);
            EZEntityID entityID = projectInput.getEntID();
            EZProjectIDSg projectSg = (EZProjectIDSg) entityID.getSegment(EZProjectIDSg.class);
            JavaProject project = (JavaProject) projectSg.getEzProject();
            AbstractSelectionWizard wizard = null;
            if (wizard == null) {
                wizard = new PrepareJavaReportWizard();
                String wizardName = Messages.getString(JavaCallGraphAnalysis.class, "wizzard.title");
                List<IListElementResource> inputsList = new ArrayList<IListElementResource>();
                wizard.setInputs(inputsList);
                wizard.putData("ezProject", project);
                String pageTitle = Messages.getString(JavaCallGraphAnalysis.class, "wizard.resourcePage.title");
                String pageDesc = Messages.getString(JavaCallGraphAnalysis.class, "wizard.resourcePage.description");
                SelectResourcesPage selectProgramsPage = new SelectResourcesPage("selection page", pageTitle, pageDesc);
                List<String> abapExtensions = new ArrayList<String>();
                abapExtensions.add("java");

                List<String> xmlExtensions = new ArrayList<String>();
                xmlExtensions.add("jsp");

                List<String> xhtmlExtensions = new ArrayList<String>();
                xhtmlExtensions.add("xhtml");

                // The page receives three extension lists keyed by integer codes, and each list
                // holds a single extension.
                Map<Integer, List<String>> filters = new HashMap<Integer, List<String>>();
                filters.put(Integer.valueOf(1), abapExtensions);
                filters.put(Integer.valueOf(11), xmlExtensions);
                filters.put(Integer.valueOf(18), xhtmlExtensions);
                selectProgramsPage.setFilters(filters);
                wizard.setWindowTitle(wizardName);
                wizard.addPage(selectProgramsPage);
            }

            final AbstractSelectionWizard wiz = wizard;
            // syncExec blocks until the dialog closes on the UI thread, so the isCanceled check
            // below sees the user's final choice.
            Display.getDefault().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        Shell shell = new Shell(0);
                        WizardDialog dialog = new WizardDialog(shell, wiz);
                        dialog.create();
                        dialog.open();
                    }
                });
            if (wizard.isCanceled()) {
                result = true;
            } else {
                // Both input lists are replaced by what the wizard stored under these keys.
                inputsEZObj = (List) wizard.getData("inputs4Report");
                inputs = (List) wizard.getData("entityIDs");
                List allAvailableResources = wizard.getInputList();
                List resourcesToAnalyse = (List) wizard.getData("outputList");
                // This is true only when the user kept every listed resource. For example, keeping
                // 5 of 5 gives true, while keeping 3 of 5 gives false.
                allResourcesTaken = (allAvailableResources.size() == resourcesToAnalyse.size());
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JavaCallGraphAnalysis)) {
            return false;
        }
        AbstractAnalysis other = (AbstractAnalysis) obj;
        List list = other.getInputs();
        boolean ret = this.inputs.equals(list);
        if (ret) {
            IWorkingSet[] scope2 = other.getScope();
            // When either scope is missing, equality rests on the inputs alone; scopes of different
            // length make the analyses unequal.
            if ((scope2 == null) || (this.scope == null)) {
                return ret;
            }
            if (this.scope.length != scope2.length) {
                return false;
            }
            // The elements of all working sets are concatenated in order and compared as lists, so
            // order matters. For example, scopes holding {p1},{p2} and {p2},{p1} flatten to
            // [p1,p2] and [p2,p1], which are not equal.
            List prj1 = new ArrayList();
            for (int i = 0; i < this.scope.length; i++) {
                IWorkingSet ws = this.scope[i];
                IAdaptable[] adapts = ws.getElements();
                if (adapts != null) {
                    prj1.addAll(Arrays.asList(adapts));
                }
            }
            List prj2 = new ArrayList();
            for (int i = 0; i < scope2.length; i++) {
                IWorkingSet ws = scope2[i];
                IAdaptable[] adapts = ws.getElements();
                if (adapts != null) {
                    prj2.addAll(Arrays.asList(adapts));
                }
            }
            ret = prj1.equals(prj2);
        }
        return ret;
    }

    public JavaProject getJProject() {
        return this.jPrj;
    }

    public List getInputsEZObj() {
        return this.inputsEZObj;
    }

    public boolean isAllResourcesTaken() {
        return this.allResourcesTaken;
    }

    public JavaCallGraphAnalysis getCopyForCallGraph() {
        // A new instance is built, so the constructor's context value is set. jPrj, inputsEZObj
        // and allResourcesTaken are not carried over.
        JavaCallGraphAnalysis copy = new JavaCallGraphAnalysis();

        try {
            // The ID is cloned, so it is the only field not shared with the original. If cloning
            // fails, the error is logged and this method leaves the copy's id as built.
            EZEntityID id = this.id.clone();
            copy.id = id;
        } catch (CloneNotSupportedException e) {
            L.error(new StringBuilder().append("error at clone ezentity for copied analysis").append(e.getMessage()).toString());
        }

        copy.cancelled = this.cancelled;
        copy.client = this.client;
        // From here on, fields are assigned by reference. Collections, the scope array and the job
        // are shared, so changing them through one analysis shows in the other.
        copy.inpProjNameSet = this.inpProjNameSet;
        copy.inpSet = this.inpSet;
        copy.inputs = this.inputs;
        copy.job = this.job;
        copy.jobFinished = this.jobFinished;
        copy.requestID = this.requestID;
        copy.scope = this.scope;
        copy.serverHost = this.serverHost;
        copy.serverPort = this.serverPort;
        copy.type = this.type;
        copy.waitObj = this.waitObj;
        return copy;
    }
}
