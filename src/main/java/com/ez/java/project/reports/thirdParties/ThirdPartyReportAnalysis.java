/*
 * Holds the inputs and server location for the third-party imports report and gives them to its
 * job. setInputs records, for each selected object, its entity ID, the object itself, its resource
 * name without extension and its project name, and takes the server host and port from the first
 * project it meets. filterInputs, when the first input is a whole project, opens a wizard on the
 * display thread so the user can pick Java files, then replaces the inputs with that choice.
 * getJob looks up the job in the workspace once and re-binds it to this analysis on every call.
 */
package com.ez.java.project.reports.thirdParties;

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
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ThirdPartyReportAnalysis extends ReportAnalysis {
	public static final String COPYRIGHT = 
		"\n\nLicensed Materials - Property of Example Vendor\n" +
		"5737-B16\n" +
		"\ufffd\ufffd Copyright Example Vendor 2003, 2016.\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";
	
	@Override
	protected AbstractAnalysisJob getJob(EZEntityID id) {
		// The job is fetched only on the first call and kept in the inherited field, and later
		// calls reuse it.
		if(job==null){
			EZWorkspace wk = EZWorkspace.getInstance();
			job = (ReportJob) wk.getJob(id, ThirdPartyReportAnalysisJob.class);
		}
		// Re-binding on each call keeps a cached job pointing at this analysis.
		job.setAnalysis(this);
		return job;
	}
	@Override
	public void setInputs(List inputs) {
		// Only the entity ID list is rebuilt here, while input4Report, inpSet and inpProjNameSet
		// are appended to, so their earlier entries remain across calls.
		this.inputs = new ArrayList();

		for (Iterator iterator = inputs.iterator(); iterator.hasNext();) {
			Object o = iterator.next();
			// Objects that are not EZObjectType are skipped with nothing recorded.
			if(o instanceof EZObjectType){
				EZObjectType objType = (EZObjectType) o;
				this.inputs.add(objType.getEntID());
				input4Report.add(objType);
				EZEntityID entityID = objType.getEntID();
				EZProxyIDSg proxySG = (EZProxyIDSg) entityID.getSegment(EZProxyIDSg.class);
				// Only inputs with a proxy segment add a resource name, and that proxy is cast to
				// JavaFileProxy.
				if(proxySG!=null){
					JavaFileProxy proxy = (JavaFileProxy)proxySG.getProxy();
					String resourceName = proxy.getResourceName();
					resourceName = Utils.removeExtension(resourceName);
					inpSet.add(resourceName);
				}
				
				// fill the projects names
				if(entityID!=null){
					EZProjectIDSg prgSg = (EZProjectIDSg) entityID.getSegment(EZProjectIDSg.class);
					IProject prj = prgSg.getEzProject().getProject();
					String prjName = prj.getName();
					inpProjNameSet.add(prjName);
					// and server information
					if(serverHost==null){
						// Host and port come only from the first input's project, and inputs from
						// other projects leave them unchanged.
						serverHost = EclipseProjectsUtils.getProjectServer(prj);
						serverPort = EclipseProjectsUtils.getProjectServerPort(prj, serverHost);
					}
				}
			}
		}
	}

	/**
	 * Returns true only when the user cancels the wizard; it returns false without changes when
	 * the first input is not a project, and it needs at least one input.
	 */
	public boolean filterInputs() {
		boolean result = false;
		if(input4Report.get(0) instanceof EZProjectInputType){
			EZProjectInputType inputType = (EZProjectInputType) input4Report.get(0);
			EZEntityID entityId = inputType.getEntID();
			EZProjectIDSg projectSg = (EZProjectIDSg) entityId.getSegment(EZProjectIDSg.class); 
			final JavaProject project = (JavaProject) projectSg.getEzProject();
			 
			final AbstractReportWizard wizard = null;
			AbstractReportWizard wiz;
			if(wizard==null){
				wiz = new PrepareJavaReportWizard();
				String wizardName = Messages.getString(ThirdPartyReportAnalysis.class, "wizzard.title");
				wiz.set("ezProject", project);
				// The page is limited to file resources with the java extension, so only Java
				// source files can be chosen.
				final SelectProgramsPage selectProgramsPage = new SelectProgramsPage(
						"programs page", false);
				
				List all = new ArrayList();
				all.add(new Integer(IResource.FILE));
				selectProgramsPage.setFilters(all);
				
				all = new ArrayList();
				all.add("java");
				selectProgramsPage.setAcceptedExtensions(all);
				
				((AbstractReportWizard)wiz).setWindowTitle(wizardName);
				((AbstractReportWizard)wiz).addPage(selectProgramsPage);
			}
			else
				wiz = (AbstractReportWizard)wizard;
			
			final AbstractReportWizard finalWizard = wiz;
			// syncExec runs the dialog on the display thread and blocks until it closes, so the
			// cancel flag and lists read below hold the user's final choice.
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					Shell shell = new Shell(SWT.NONE);
					WizardDialog dialog = new WizardDialog(shell,finalWizard);
					dialog.create();
					dialog.open();
				}
			});		
			
			if ( ((AbstractReportWizard)wiz).isCanceled() )
				result = true;
			else{
				// The wizard's selection replaces both the report inputs and the entity ID list.
				input4Report	= ((AbstractReportWizard)wiz).getList("inputs4Report");
				inputs			= ((AbstractReportWizard)wiz).getList("entityIDs");
				
				List allAvailableResources = ((AbstractReportWizard)wiz).getList("available programs");
				// Marks the report as covering all resources when every available program was
				// picked, for example 5 of 5 gives true and 4 of 5 gives false; the job then
				// labels the report with the project name.
				setAllResourcesTaken((inputs.size() == allAvailableResources.size()));
			}
		}
		return result;
	}
	@Override
	protected AnalysisType getAnalysisType() {
		return AnalysisType.JAVA_THIRDPARTY_ANALYSIS;
	}
	@Override
	public boolean scopeIsShared() {
		// The answer is based on the entity ID list as it stands after setInputs or filterInputs.
		boolean scopeIsShared = com.ez.workspace.mu.client.Utils.scopeShared(inputs);
		return scopeIsShared;
	}
}
