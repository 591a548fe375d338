/*
 * Eclipse action delegate for the navigator tree that turns a selection into a dead code report
 * run. selectionChanged stores the selection in the sel field and enables the action only when the
 * selection is ready for analysis, holds no project alongside other elements, and passes the
 * registry check. run later reads the same sel field, wraps each managed project as an
 * EZJavaProject input, looks up the dead code analysis type for the last such input, and executes
 * the analysis with the inputs and project ids as scope.
 */
package com.ez.java.project.reports.deadCode;

import com.ez.internal.analysis.config.context.NavigatorContext;
import com.ez.internal.analysis.config.inputs.EZJavaProject;
import com.ez.internal.analysis.config.inputs.EZProjectInputType;
import com.ez.internal.id.EZEntityID;
import com.ez.java.project.reports.thirdParties.ThirdPartyReportAnalysis;
import com.ez.protection.Registry;
import com.ez.workspace.analysis.EZAnalysis;
import com.ez.workspace.analysis.EZAnalysisType;
import com.ez.workspace.model.EZWorkspace;
import com.ez.workspace.mu.client.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action that starts the Java dead code report for the projects selected in the navigator tree.
 *
 */
public class DeadCodeReportMenuAction implements IActionDelegate {

	public static final String COPYRIGHT =
        "\n\nLicensed Materials - Property of IBM\n" +
        "5737-B16\n\ufffd\ufffd Copyright IBM Corp. 2003, 2016." +
        "\nUS Government Users Restricted Rights - Use, duplication or disclosure" +
        "\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

	private static final Logger L = LoggerFactory.getLogger(DeadCodeReportMenuAction.class);

	/**
	 * Written by selectionChanged before any check and read by run, so run sees the latest
	 * selection even when the action state was not updated.
	 */
	private ISelection sel;
	
	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		sel = selection;

		if (selection != null) {
			L.info("selection: {}", selection);
			
			// Non-tree selections return here without calling setEnabled, so the action keeps
			// whatever enabled state it had before.
			if (!(selection instanceof TreeSelection)) 
				return;
			
			List sl = ((TreeSelection) selection).toList();
			boolean enabled = true;
			
			boolean canMakeAnalyze = Utils.readyToAnalyse(sl);
			if (canMakeAnalyze) {
				for (Object obj : sl) {
					// A project together with any other element disables the action. For example,
					// [P] stays enabled, while [P, Q] or [P, file] does not; a selection with no
					// projects passes this loop.
					if (obj instanceof IProject && sl.size() > 1) {
						enabled = false;
						break;
					}
				}
				if (enabled) {
					Registry reg = Registry.getInstance();
					String className = ThirdPartyReportAnalysis.class.getName();
					// The registry is asked about the ThirdPartyReportAnalysis class name, and its
					// answer becomes the enabled state.
					enabled = reg.check(className);

					// Broadcasts the computed state as an "action" property change on the
					// workbench preference store, with false as the old value.
					PlatformUI.getPreferenceStore().firePropertyChangeEvent("action", new Boolean(false), new Boolean(enabled));
				}
				action.setEnabled(enabled);
			} else {
				action.setEnabled(false);
			}
		}
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {

		// The instanceof test alone already rules out null; selections that are not tree
		// selections do nothing.
		if ((sel != null) && (sel instanceof TreeSelection)) {
			List selection = ((TreeSelection) sel).toList();

			EZProjectInputType inputType = null;
			Set<EZEntityID> scopeSet = new HashSet<EZEntityID>();
			List inputIDs = new ArrayList();

			EZWorkspace wk = EZWorkspace.getInstance();
			for (Iterator sit = selection.iterator(); sit.hasNext();) {
				Object obj = sit.next();

				if (obj instanceof IProject) {
					IProject iProj = (IProject) obj;
					EZEntityID projID = wk.getProjID(iProj);

					// Projects the workspace does not manage are skipped without a warning; only
					// the empty result below is logged.
					if (projID == null) {
						continue;
					}

					// inputType is replaced for each managed project, so after the loop it holds
					// the last one, and that input alone is used to look up the analysis type.
					inputType = new EZJavaProject();
					inputType.setEntID(projID);
					inputType.setName(iProj.getName());
					inputType.setContext(NavigatorContext.class);

					scopeSet.add(projID);
					inputIDs.add(inputType);
				}
			}

			// Still null only when no selected element was a managed project.
			if (inputType == null) {
				L.warn("no managed project in selection");
				return;
			}

			inputType.setContext(NavigatorContext.class);
			EZAnalysisType analysisType = wk.getSpecificAnalysisType(inputType, JavaDeadCodeReportAnalysis.class);

			/** run analyze */
			if (analysisType != null) {
				EZAnalysis analysis = analysisType.getImplementorInstance();

				analysis.setInputs(inputIDs);
				// The set of project ids becomes the analysis scope, passed with level 1; inputIDs
				// carries the EZJavaProject objects themselves.
				analysis.setScope(1, scopeSet);
				analysis.execute();
			} else {
				L.warn("no analysis type found");
			}
		}
	}
}
