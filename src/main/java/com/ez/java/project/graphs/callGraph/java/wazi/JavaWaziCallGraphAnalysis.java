/*
 * Drives a call-graph analysis. setInputs turns the selected objects into entity IDs, dotted names
 * and project names. filterInputs then opens an options wizard on the UI thread for the first
 * input's project and keeps the chosen options, or returns true to cancel. getJob looks the job up
 * once in the workspace and binds it to this analysis. getCopyForCallGraph builds a new instance
 * with a cloned id, and its other fields refer to the same objects as the original's.
 */
package com.ez.java.project.graphs.callGraph.java.wazi;

import com.ez.internal.analysis.AnalysisType;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.java.project.internal.Messages;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.workspace.analysis.AbstractAnalysis;
import com.ez.workspace.analysis.job.AbstractAnalysisJob;
import com.ez.workspace.model.EZWorkspace;
import com.ez.workspace.model.segments.AnalysisIDSegment;
import com.ez.workspace.model.segments.EZSourceProjectIDSg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaWaziCallGraphAnalysis extends AbstractAnalysis {
	/** The copyright. */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n5737-B16\n\ufffd Copyright Example Corp. 2003, 2021.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

	private static final Logger L = LoggerFactory.getLogger(JavaWaziCallGraphAnalysis.class);

	/**
	 * Looked up lazily by getJob and then reused, whatever id later calls pass.
	 */
	private JavaWaziCallGraphAnalysisJob job = null;

	private ProjectInfo projectInfo = null;

	/**
	 * Stays null until filterInputs finishes a wizard that was not canceled.
	 */
	private Map options;

	public JavaWaziCallGraphAnalysis() {
		addContextValue("JOB_BELONGS_TO", "GRAPH_JOB");
	}

	protected AbstractAnalysisJob getJob(EZEntityID id) {
		if (job == null) {
			EZWorkspace wk = EZWorkspace.getInstance();
			job = (JavaWaziCallGraphAnalysisJob) wk.getJob(id, JavaWaziCallGraphAnalysisJob.class);
		}
		// Rebinds on every call, so a copy that shares this job takes it over when its own getJob
		// runs.
		job.setAnalysis(this);
		return job;
	}

	@Override
	protected EZEntityID makeID() {
		EZEntityID id = new EZEntityID();
		AnalysisIDSegment sg = new AnalysisIDSegment(this);
		id.addSegment(sg);
		return id;
	}

	@Override
	protected AnalysisType getAnalysisType() {
		return AnalysisType.JAVA_WAZI_CALL_GRAPH;
	}

	public boolean scopeIsShared() {
		return false;
	}

	@Override
	public void setInputs(List inputs) {
		// The inherited list is replaced by a new one holding only entity IDs; inputs that are not
		// EZObjectType add nothing to it.
		this.inputs = new ArrayList();
		EZEntityID entID = null;
		for (Iterator iIt = inputs.iterator(); iIt.hasNext();) {
			Object o = iIt.next();

			if (o instanceof EZObjectType) {
				EZObjectType objType = (EZObjectType) o;
				entID = objType.getEntID();
				this.inputs.add(entID);
				String name = ((EZObjectType) o).getName();
				// turn the selected path into a dotted name, dropping its first segment
				StringBuffer buf = new StringBuffer();
				if (name != null) {
					// Removes the first slash wherever it is, not only a leading one. For example,
					// "/proj/com/ez" becomes "proj/com/ez", which splits into proj, com, ez and
					// yields "com.ez".
					name = name.replaceFirst("/", ""); //$NON-NLS-1$ //$NON-NLS-2$
					int forw = name.indexOf("/"); //$NON-NLS-1$
					if (forw > -1) {
						String[] seg = name.split("/"); //$NON-NLS-1$
						for (int i = 1; i < seg.length; i++) {
							if (buf.length() > 0) {
								buf.append("."); //$NON-NLS-1$
							}
							buf.append(seg[i]);
						}
						name = buf.toString();

					} else {  // means that name is file name..
						// A bare file name such as "Foo.java" loses everything from the last
						// ".java" on, leaving "Foo"; other names are kept whole.
						int pos = name.lastIndexOf(".java"); //$NON-NLS-1$
						if (pos != -1)
							name = name.substring(0, pos);
					}
					inpSet.add(name);
				}
			} // if(o instanceof EZObjectType)
			if (entID != null) {
				EZSourceProjectIDSg prgSg = entID.getSegment(EZSourceProjectIDSg.class);
				// Overwritten on each pass, so it ends up holding the project of the last input
				// that had an entity ID.
				projectInfo = prgSg.getProjectInfo();
				String prjName = prgSg.getProjectName();
				inpProjNameSet.add(prjName);
				this.addContextValue("input_project_names", prjName);
				// Falls back to the project name, for example when every input had a null name.
				if (inpSet.isEmpty()) {
					inpSet.add(prjName);
				}
			}
		} // for
	}

	/**
	 * Only the first input is used. Empty inputs or a first input that is not an entity ID return
	 * false and leave options unchanged.
	 */
	protected boolean filterInputs() {
		boolean result = false;
		if (inputs != null && !inputs.isEmpty()) {
			Object inputo = inputs.get(0);
			if (inputo instanceof EZEntityID) {
				EZEntityID entID = (EZEntityID) inputo;
				EZSourceProjectIDSg prgSg = entID.getSegment(EZSourceProjectIDSg.class);

				ProjectInfo projectInfo = prgSg.getProjectInfo();
				
				final Shell shell = null;
				JavaWaziCallGraphWizard wizard = null;
				if (wizard == null) {
					wizard = new JavaWaziCallGraphWizard();
				}
				String wizardName = Messages.getString(JavaWaziCallGraphAnalysis.class, "wizard.title");
				wizard.setWindowTitle(wizardName);
				wizard.putData("projectInfo", projectInfo);  //$NON-NLS-1$
				JavaWaziCallGraphAnalysisWizardPage jwcgPage = 
							new JavaWaziCallGraphAnalysisWizardPage("Options available for JavaWaziCallGraphAnalysis");
				wizard.addPage(jwcgPage);
				
				// The dialog has no parent shell.
				final WizardDialog dialog = new WizardDialog(shell, wizard);
				// syncExec runs the dialog on the UI thread and blocks this thread until it
				// returns. A JFace dialog's open blocks until it closes, so the cancel check below
				// sees the final state.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						dialog.create();
						dialog.open();
					}
				});
				if (wizard.isCanceled()) {
					result = true;
				} else {
					options = wizard.getMap();
				}
			}
		}
		return result;
	}
	
	public Map getOptions() {
		return options;
	}

	/**
	 * Creates a copy of this instance that holds a clone of its id.
	 * 
	 * @return copy of this instance clone id filled for ez entity
	 */
	public JavaWaziCallGraphAnalysis getCopyForCallGraph() {
		// Built through the constructor, so the copy also gets the graph-job context value.
		JavaWaziCallGraphAnalysis copy = new JavaWaziCallGraphAnalysis();
		try {
			// The copy gets its own id. If cloning fails, the error is only logged and the copy
			// keeps the id its constructor left.
			EZEntityID id = (EZEntityID) this.id.clone();
			copy.id = id;
		} catch (CloneNotSupportedException e) {
			L.error(new StringBuilder("error at clone ezentity for copied analysis").append(e.getMessage()).toString());
		}
		copy.cancelled = this.cancelled;
		copy.client = this.client;
		// These collections are shared, not copied: names added to inpSet through either instance
		// show in both.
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
		copy.projectInfo = this.projectInfo;
		copy.options = this.options;
		return copy;
	}
}
