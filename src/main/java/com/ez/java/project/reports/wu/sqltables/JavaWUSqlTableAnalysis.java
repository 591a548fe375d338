/*
 * Lists the SQL tables named by javax.persistence.Table annotations in a Java project. setInputs
 * stores the inputs in the context, collects them for the report along with their project names,
 * and takes server host and port from the first project that supplies a host. filterInputs then,
 * for a project input, shows a wizard whose page is given the table query, and replaces the report
 * inputs with the user's choice. scopeIsShared reads the selected list that this step stores.
 * getJob returns a cached report job bound to this analysis.
 */
package com.ez.java.project.reports.wu.sqltables;

import com.ez.internal.analysis.AnalysisType;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.analysis.config.inputs.EZProjectInputType;
import com.ez.internal.id.EZEntityID;
import com.ez.java.project.internal.Messages;
import com.ez.java.project.model.JavaProject;
import com.ez.java.project.reports.PrepareJavaReportWizard;
import com.ez.report.generation.common.ui.ReportAnalysis;
import com.ez.report.generation.common.ui.ReportJob;
import com.ez.reports.ui.selectiondialog.AbstractReportWizard;
import com.ez.workspace.analysis.job.AbstractAnalysisJob;
import com.ez.workspace.model.EZWorkspace;
import com.ez.workspace.model.segments.EZProjectIDSg;
import com.ez.workspace.mu.client.Utils;
import com.ez.workspace.utils.EclipseProjectsUtils;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaWUSqlTableAnalysis extends ReportAnalysis {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme\n5737-B16\n\ufffd\ufffd"
			+ " Copyright Acme Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Acme Corp.\n\n";
	
	private static final Logger L = LoggerFactory.getLogger(JavaWUSqlTableAnalysis.class);
	/**
	 * Returns each literal expression ID and its text as tableName for the name element of
	 * javax.persistence.Table annotations in files of the project bound to the single parameter;
	 * referablekind 13 is kept as given.
	 */
	private static final String inputQuery ="select literalexpressions.expressionid, \n" + 
			"literalexpressions.literal as tableName\n" + 
			"from javaannotations INNER JOIN \n" + 
			"\treferrences ON javaannotations.typeid = referrences.referenceid INNER JOIN\n" + 
			"\tfiles on files.fileid = referrences.fileid INNER JOIN\n" + 
			"\treferables ON referrences.referableid = referables.referableid INNER JOIN\n" + 
			"\tbinaryelements ON referables.referableid = binaryelements.referableid INNER JOIN\n" + 
			"\telementvalues ON javaannotations.expressionid = elementvalues.annotationid INNER JOIN\n" + 
			"\treferrences AS referrences_1 ON elementvalues.elementid = referrences_1.referenceid INNER JOIN\n" + 
			"\texpressions ON elementvalues.valueid = expressions.expressionid INNER JOIN\n" + 
			"\tliteralexpressions ON expressions.expressionid = literalexpressions.expressionid \n" + 
			"WHERE (files.projectid = ?) AND (referables.referablekind = 13) \n" + 
			" AND (binaryelements.qname = 'javax.persistence.Table')\n" + 
			" AND referrences_1.refQname = 'name'";

	@Override
	protected AbstractAnalysisJob getJob(EZEntityID id) {
		// The job is fetched from the workspace once per instance and cached in the inherited job
		// field. Later calls with another id return the same job, which is rebound to this
		// analysis each time.
		if (job == null) {
			EZWorkspace wk = EZWorkspace.getInstance();

			job = (ReportJob) wk.getJob(id, JavaWUSqlTableReportJob.class);
		}

		job.setAnalysis(this);
		return job;
	}

	@Override
	protected AnalysisType getAnalysisType() {
		return AnalysisType.JAVA_WU_SQLTable_REPORT_ANALYSIS;
	}
	
	@Override
	public boolean scopeIsShared() {
		List inpts = this.getContextListValue("input_list");
		// Falls back to false until filterInputs has stored the "input_list" selection in the
		// context.
		boolean scopeIsShared = (inpts!=null)? Utils.scopeShared(inpts) : false;
		return scopeIsShared;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void setInputs(List inputs) {
		// put all inputs in context
		this.addContextValue("ANALYSIS_TYPE_INPUTS", inputs);

		Iterator iIt = inputs.iterator();
		while (iIt.hasNext()) {
			Object o = iIt.next();
			if (o instanceof EZObjectType) {
				EZObjectType objType = (EZObjectType) o;
				// Elements that are not EZObjectType are kept only in the context list above and
				// never reach input4Report.
				input4Report.add(objType);				
				EZEntityID entityID = objType.getEntID();
				if(entityID != null){
					// Each entity ID is expected to carry a project segment, whose project name is
					// added to inpProjNameSet.
					EZProjectIDSg prgSg = (EZProjectIDSg) entityID.getSegment(EZProjectIDSg.class);
					IProject project = prgSg.getEzProject().getProject();
					String prjName = project.getName();
					this.inpProjNameSet.add(prjName);
					
					// Host and port come from the first input whose project yields a non-null
					// host; if a project yields null, the next one is tried.
					if (this.serverHost == null) {
						this.serverHost = EclipseProjectsUtils.getProjectServer(project);
						this.serverPort = EclipseProjectsUtils.getProjectServerPort(project, this.serverHost);
					}	
				}
			}
		}
	}


	@SuppressWarnings("rawtypes")
	@Override
	public boolean filterInputs() {
		boolean result = false;
		// if of EZProjectInputType
		if(input4Report.get(0) instanceof EZProjectInputType){
			EZProjectInputType inputType = (EZProjectInputType)input4Report.get(0);
			EZEntityID entID = inputType.getEntID();
			EZProjectIDSg projIDSg = (EZProjectIDSg) entID.getSegment(EZProjectIDSg.class);
			JavaProject project = (JavaProject) projIDSg.getEzProject();
			
			AbstractReportWizard wizard = null;
			

			if (wizard == null) {
				wizard = new PrepareJavaReportWizard();

				String wizardName = Messages.getString(JavaWUSqlTableAnalysis.class, "wizzard.title"); //$NON-NLS-1$
				wizard.set("ezProject", project); //$NON-NLS-1$

				// The page receives the table query; the wizard's lists are read back below under
				// the "inputs4Report", "selected programs" and "available programs" keys.
				SelectInputResourcesPage selectTblPage = new SelectInputResourcesPage("programs page", false);
				selectTblPage.setQuery(inputQuery);
				wizard.setWindowTitle(wizardName);
				wizard.addPage(selectTblPage);		
			}

			final AbstractReportWizard wiz = wizard;
			// syncExec runs the dialog on the display thread and blocks the caller until it
			// closes, so the wizard's results are ready when it returns.
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					Shell shell = new Shell(0);
					WizardDialog dialog = new WizardDialog(shell, wiz);
					dialog.create();
					dialog.open();
				}
			});
	
			// A cancelled wizard makes filterInputs return true and leaves the inputs and context
			// unchanged.
			if (wizard.isCanceled())
				result = true;
			else {
				input4Report = wizard.getList("inputs4Report"); //$NON-NLS-1$

				List inputs = wizard.getList("selected programs"); //$NON-NLS-1$
				this.addContextValue("input_list", inputs); //$NON-NLS-1$

				
				List allAvailableResources = wizard.getList("available programs"); //$NON-NLS-1$
				// All resources count as taken only when the selected list is as long as the
				// available one: 5 of 5 gives true, 4 of 5 gives false.
				this.setAllResourcesTaken(inputs.size()==allAvailableResources.size());

			}
		}	
		return result;
	}

}
