/*
 * Runs the Java McCabe report as a report analysis, from the selected inputs through to the job
 * that computes the values. setInputs turns a list of EZObjectType selections into entity IDs,
 * report input objects, file base names and project names, and takes the database server host and
 * port from the first project it sees. When the first input is a whole project, filterInputs shows
 * a program-selection wizard and replaces the inputs with the user's choice. It also records
 * whether every available program was taken. getJob fetches the workspace job once and binds it
 * back to this analysis so the job reads the current inputs.
 */
package com.ez.java.project.reports.mcCabe;

import com.ez.internal.analysis.AnalysisType;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.analysis.config.inputs.EZProjectInputType;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.model.EZProxyIDSg;
import com.ez.internal.utils.Utils;
import com.ez.java.project.internal.Messages;
import com.ez.java.project.model.JavaProject;
import com.ez.java.project.model.proxy.JavaFileProxy;
import com.ez.java.project.reports.PrepareJavaReportWizard;
import com.ez.report.generation.common.ui.ReportAnalysis;
import com.ez.report.generation.common.ui.ReportJob;
import com.ez.reports.ui.selectiondialog.AbstractReportWizard;
import com.ez.reports.ui.selectiondialog.SelectProgramsPage;
import com.ez.workspace.analysis.job.AbstractAnalysisJob;
import com.ez.workspace.model.EZWorkspace;
import com.ez.workspace.model.segments.EZProjectIDSg;
import com.ez.workspace.utils.EclipseProjectsUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * McCabe analysis for Java report
 */
public class McCabeJavaAnalysis extends ReportAnalysis {

  /** the copyright string */
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Software Ltd\n5737-B16\n\ufffd\ufffd Copyright Sample Software Ltd 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Software Ltd.\n\n";

  @Override
  protected AbstractAnalysisJob getJob(EZEntityID id) {
    // The job is cached in the inherited field and looked up from the workspace only on the first
    // call, keyed by the entity ID and the job class. The analysis is re-bound on every call.
    if (job == null) {
      EZWorkspace wk = EZWorkspace.getInstance();
      job = (ReportJob) wk.getJob(id, McCabeJavaAnalysisJob.class);
    }
    job.setAnalysis(this);
    return job;
  }

  /**
   * fills <code>inputs, inpSet, inpProjNameSet</code> structures
   * @param inputs a list of {@link EZObjectType} objects
   */
  @Override
  @SuppressWarnings("unchecked")
  public void setInputs(List inputs) {
    // Only inputs is replaced with a fresh list here. input4Report, inpSet and inpProjNameSet are
    // appended to and are not cleared.
    this.inputs = new ArrayList<EZEntityID>();

    Iterator iIt = inputs.iterator();
    while (iIt.hasNext()) {
      Object o = iIt.next();

      // Elements that are not EZObjectType are skipped without any message.
      if (o instanceof EZObjectType) {
        EZObjectType objType = (EZObjectType) o;
        this.inputs.add(objType.getEntID());
        input4Report.add(objType);

        EZEntityID entityID = objType.getEntID();

        // Only inputs that carry a proxy segment contribute a file name, and that proxy is cast to
        // a Java file proxy. Its resource name is stored without its extension.
        EZProxyIDSg proxySG = (EZProxyIDSg)entityID.getSegment(EZProxyIDSg.class);
        if (proxySG != null) {
          JavaFileProxy proxy = (JavaFileProxy)proxySG.getProxy();

          String resourceName = proxy.getResourceName();
          resourceName = Utils.removeExtension(resourceName);
          inpSet.add(resourceName);
        }

        if (entityID != null) {
          EZProjectIDSg prgSg = (EZProjectIDSg) entityID.getSegment(EZProjectIDSg.class);
          IProject prj = prgSg.getEzProject().getProject();
          String prjName = prj.getName();
          inpProjNameSet.add(prjName);

          // Host and port come from the project of the first input that reaches this point. Later
          // inputs from other projects do not change them.
          if (serverHost == null) {
            serverHost = EclipseProjectsUtils.getProjectServer(prj);
            serverPort = EclipseProjectsUtils.getProjectServerPort(prj, serverHost);
          }
        }
      }
    }
  }

  // determine the report's inputs and scope
  @Override
  public boolean filterInputs() {
    // first input is the actual input from navigator (either java project or java compilation unit!)
    // get the project
    boolean result = false; // false means that the analysis is not canceled, true means analysis was canceled
    // Only a project selection opens the wizard. File selections keep the inputs set by setInputs,
    // and the method returns false, meaning not canceled.
    if( input4Report.get(0) instanceof EZProjectInputType ) { // java project in java navigator tree was selected
      EZProjectInputType projectInput = (EZProjectInputType) input4Report.get(0);
      EZEntityID projectEntityID = projectInput.getEntID();
      EZProjectIDSg projectSegment   = (EZProjectIDSg) projectEntityID.getSegment(EZProjectIDSg.class);
      JavaProject project   = (JavaProject)projectSegment.getEzProject();

      AbstractReportWizard wizard = null;

      if( wizard == null ) {
        wizard = new PrepareJavaReportWizard();
        String wizardName = Messages.getString(McCabeJavaAnalysis.class,"wizzard.title");
        wizard.set("ezProject", project);

        // The page is configured with a filter list holding the single value 1 and accepts only
        // the "java" extension.
        SelectProgramsPage selectProgramsPage = new SelectProgramsPage("programs page", false);
        List all = new ArrayList();
        all.add(new Integer(1));
        selectProgramsPage.setFilters(all);
        all = new ArrayList();
        all.add("java");
        selectProgramsPage.setAcceptedExtensions(all);

        wizard.setWindowTitle(wizardName);
        wizard.addPage(selectProgramsPage);
      }
      final AbstractReportWizard wiz = wizard;
      // syncExec runs the dialog on the UI thread and blocks this thread until it closes. Because
      // of this, the wizard state read below is already final.
      Display.getDefault().syncExec(new Runnable() {
        public void run() {
          Shell shell = new Shell(SWT.NONE);
          WizardDialog dialog = new WizardDialog(shell, wiz);
          dialog.create();
          dialog.open();
        }
      });



      if( wizard.isCanceled() ) {
        result = true;
      }
      else {
        // The wizard hands back its results under the keys "inputs4Report", "entityIDs" and
        // "available programs". The first two replace the analysis inputs.
        input4Report = wizard.getList("inputs4Report");
        inputs = wizard.getList("entityIDs");
        List allAvailableResources = wizard.getList("available programs");
        // The flag is set only when the counts match. For example, 5 chosen out of 5 available
        // gives true, and the job then labels the report with the project name alone.
        setAllResourcesTaken( inputs.size() == allAvailableResources.size() );
      }
    }

    return result;
  }

  /**
   * returns the instance of analysis type
   */
  @Override
  protected AnalysisType getAnalysisType() {
    return AnalysisType.JAVA_MCCABE_ANALYSIS;
  }

  @Override
  public boolean scopeIsShared() {
    // Whether the scope is shared is decided entirely from the current entity-ID inputs.
    boolean scopeIsShared = com.ez.workspace.mu.client.Utils.scopeShared(inputs);
    return scopeIsShared;
  }

}
