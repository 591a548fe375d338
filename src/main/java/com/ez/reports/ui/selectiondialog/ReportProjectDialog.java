/*
 * Shows the projects that carry any of the given natures in a single-choice list, and on OK runs
 * the given analysis class on the chosen project. startAnalysis wraps the project's platform
 * entity ID in a project input, asks the workspace for the matching analysis type, then sets
 * inputs and scope before execute.
 */
package com.ez.reports.ui.selectiondialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ez.internal.analysis.config.context.NavigatorContext;
import com.ez.internal.analysis.config.inputs.EZJavaProject;
import com.ez.internal.analysis.config.inputs.EZProjectInputType;
import com.ez.internal.id.EZEntityID;
import com.ez.workspace.analysis.EZAnalysis;
import com.ez.workspace.analysis.EZAnalysisType;
import com.ez.workspace.model.EZWorkspace;

/**
 * The dialog of a report's menu action: it lists the open projects of the report's natures, and runs the report's
 * analysis on the project chosen.
 */
public class ReportProjectDialog extends ElementListSelectionDialog {

	private static final Logger L = LoggerFactory.getLogger(ReportProjectDialog.class);

	@SuppressWarnings("rawtypes")
	protected final Class analysisClass;

	@SuppressWarnings("rawtypes")
	public ReportProjectDialog(Shell parent, String title, List<String> natures, Class analysisClass) {
		// WorkbenchLabelProvider shows each IProject with its workbench name and icon.
		super(parent, new WorkbenchLabelProvider());
		this.analysisClass = analysisClass;
		setTitle(title);
		setMessage(title);
		// With single selection, getResult holds at most one project after OK.
		setMultipleSelection(false);
		setElements(projects(natures));
	}

	/** The open projects that have one of the natures. */
	public static Object[] projects(List<String> natures) {
		List<IProject> result = new ArrayList<IProject>();
		for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			for (String nature : natures) {
				if (EZWorkspace.hasNature(p, nature)) {
					result.add(p);
					// The break adds a project only once, even when several of its natures match.
					break;
				}
			}
		}
		return result.toArray();
	}

	@Override
	protected void okPressed() {
		// The parent's okPressed computes the result before closing, so getResult is read only
		// after this call.
		super.okPressed();
		for (Object o : getResult()) {
			startAnalysis((IProject) o, analysisClass);
		}
	}

	/** Runs the analysis of that class on the whole project, as the navigator actions do. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void startAnalysis(IProject project, Class analysisClass) {
		EZWorkspace wk = EZWorkspace.getInstance();
		EZEntityID projID = wk.getProjID(project);
		// A workspace project that the platform has no entity ID for cannot be an analysis input,
		// so it is skipped with a warning.
		if (projID == null) {
			L.warn("{} is no platform project", project.getName()); //$NON-NLS-1$
			return;
		}
		EZProjectInputType input = new EZJavaProject();
		input.setEntID(projID);
		input.setName(project.getName());
		input.setContext(NavigatorContext.class);
		EZAnalysisType type = wk.getSpecificAnalysisType(input, analysisClass);
		EZAnalysis analysis = type.getImplementorInstance();
		List inputs = new ArrayList();
		inputs.add(input);
		Set<EZEntityID> scope = new HashSet<EZEntityID>();
		scope.add(projID);
		analysis.setInputs(inputs);
		// Scope type 1 is a set of project entity IDs; here it holds only the chosen project.
		analysis.setScope(1, scope);
		analysis.execute();
	}
}
