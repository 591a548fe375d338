/*
 * Gathers the inputs of a Java complexity report and, when the first input is a whole project,
 * lets the user narrow it to Java programs through a wizard. setInputs records the entity ids,
 * report inputs, resource names, project names and the first project's server. filterInputs reads
 * input4Report.get(0), so it needs setInputs to have added at least one input. It may then replace
 * inputs and input4Report with the wizard's choices. getJob supplies the workspace job that
 * computes the report.
 */
package com.ez.java.project.reports.complexity;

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
 * Report analysis computing the complexity metrics of Java resources.
 */
public class JavaComplexityAnalysis extends ReportAnalysis {

  /**
   * The job is looked up once and cached. It is bound to this analysis on every call.
   */
  protected AbstractAnalysisJob getJob(EZEntityID id){
    if (job == null) {
      EZWorkspace workspace = EZWorkspace.getInstance();
      job = (ReportJob) workspace.getJob(id, JavaComplexityAnalysisJob.class);
    }
    job.setAnalysis(this);
    return job;
  }
	
	/**
	 * Only inputs is replaced with a new list. input4Report, inpSet and inpProjNameSet are
	 * appended to, so repeated calls add to their earlier contents.
	 */
	public void setInputs(List inputs) {
		this.inputs = new ArrayList<>();
		for (Iterator inputIt = inputs.iterator(); inputIt.hasNext();) {			
			Object item = inputIt.next();
			// Items that are not EZObjectType are skipped entirely.
			if (item instanceof EZObjectType) {
				EZObjectType objType = (EZObjectType) item;
				this.inputs.add(objType.getEntID());
				this.input4Report.add(objType);
				
				EZEntityID entityID = objType.getEntID();
				EZProxyIDSg proxySG = (EZProxyIDSg) entityID
						.getSegment(EZProxyIDSg.class);
				if (proxySG != null) {
					JavaFileProxy proxy = (JavaFileProxy) proxySG.getProxy();
					String resourceName = proxy.getResourceName();
					resourceName = Utils.removeExtension(resourceName);
					inpSet.add(resourceName);
				}
				
				// collect the project names and the server of the first project
				if (entityID != null) {
					EZProjectIDSg prgSg = (EZProjectIDSg) entityID.getSegment(EZProjectIDSg.class);					
					IProject prj = prgSg.getEzProject().getProject();
					String prjName = prj.getName();
					this.inpProjNameSet.add(prjName);
					// The server host and port come from the first project that supplies a host.
					// Later inputs do not override them once serverHost is set.
					if (this.serverHost == null) {
						this.serverHost = EclipseProjectsUtils.getProjectServer(prj);
						this.serverPort = EclipseProjectsUtils.getProjectServerPort(prj, this.serverHost);
					}			
				}
			}
		}
	}

	public boolean filterInputs() {
		boolean result = false;
		// Only a project input at index 0 opens the wizard. For any other input type the method
		// returns false and leaves the inputs unchanged.
		if (this.input4Report.get(0) instanceof EZProjectInputType){ //on entire project
			final EZProjectInputType projectInput = (EZProjectInputType) this.input4Report.get(0);
			EZEntityID entityId = projectInput.getEntID();
			EZProjectIDSg projectSg = (EZProjectIDSg) entityId.getSegment(EZProjectIDSg.class);
			JavaProject project = (JavaProject) projectSg.getEzProject();
			
			AbstractReportWizard wizard = null;
		    String wizardName = null;
		    if(wizard == null) {
		    	wizard = new PrepareJavaReportWizard();
				wizardName = Messages.getString(JavaComplexityAnalysis.class, "wizzard.title");        
			    wizard.set("ezProject", project);
			    // The page is restricted by filter value 1 and by the accepted extension "java".
			    SelectProgramsPage selectProgramsPage = new SelectProgramsPage(
			    "programs page", false);
			    List all = new ArrayList<Integer>(); 
			    all.add(Integer.valueOf(1));
			    selectProgramsPage.setFilters(all);
			    all = new ArrayList<String>(); 
			    all.add("java");
			    selectProgramsPage.setAcceptedExtensions(all);
			    wizard.setWindowTitle(wizardName);
			    wizard.addPage(selectProgramsPage);
		    }
		    	
		    //now launch the wizard
		    final AbstractReportWizard wiz = wizard;
	     // syncExec runs the dialog on the UI thread and blocks this thread until run returns.
	     // open() returns when the dialog closes, so the wizard's results can be read right after.
	     Display.getDefault().syncExec(new Runnable(){			        
		          public void run() {				          
		            Shell shell = new Shell(SWT.NONE);
		            WizardDialog dialog = new WizardDialog(shell, wiz);
		            dialog.create();
		            dialog.open();
		          }
		     });

			// Returns true when the user cancelled. Otherwise the wizard's lists replace the
			// analysis inputs and the result is false.
			if (wizard.isCanceled()) {
				result = true;
			} else {
				input4Report = wizard.getList("inputs4Report");
				inputs       = wizard.getList("entityIDs");
				List allAvailableResources = wizard.getList("available programs");
				// For example, 5 chosen out of 5 available sets all-resources-taken to true, while
				// 3 out of 5 sets it to false.
				this.setAllResourcesTaken(inputs.size() == allAvailableResources.size());
			}
		}
		return result;
	}

	/**
	 * Gets the analysis type.
	 * 
	 * @return the analysis type
	 */
	protected AnalysisType getAnalysisType(){
		return AnalysisType.JAVA_COMPLEXITY_ANALYSIS;
	}

	/** {@inheritDoc} */
	public boolean scopeIsShared() {
		// Whether the scope is shared is decided from the current entity id list alone.
		boolean scopeIsShared = com.ez.workspace.mu.client.Utils.scopeShared(this.inputs);
		return scopeIsShared;
	}
}
