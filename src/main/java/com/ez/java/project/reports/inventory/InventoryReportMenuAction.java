/*
 * Menu action delegate that runs the Java inventory report analysis on projects chosen in a tree.
 * selectionChanged stores the selection. It enables the action only when the selection is ready to
 * analyse, holds no project alongside other items, and passes a registry check. run later reads
 * the stored selection and builds one Java project input per project known to the workspace. It
 * then hands those inputs and their IDs to the analysis type the workspace finds. run has no input
 * but sel, so nothing happens until selectionChanged has stored a non-null selection.
 */
package com.ez.java.project.reports.inventory;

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
 * Action delegate for Inventory Report analysis
 *
 */
public class InventoryReportMenuAction implements IActionDelegate {
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor Inc.\n5737-B16\n\ufffd\ufffd Copyright Sample Vendor Inc. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n\n";
	
	private final static Logger L = LoggerFactory.getLogger(InventoryReportMenuAction.class);

	/**
	 * Last selection passed to selectionChanged and read by run; null until the first selection
	 * event.
	 */
	private ISelection sel;

	public void selectionChanged(IAction action, ISelection selection) {
		// Stored before any check, so run sees it even when the action ends up disabled.
		sel = selection;
		if (selection != null) {
			L.info("selection: {}", selection);
			// A selection that is not a tree selection leaves the enabled state as it was.
			if (selection instanceof TreeSelection) {
				List sl = ((TreeSelection) selection).toList();
				boolean enabled = true;
				boolean canMakeAnalyze = Utils.readyToAnalyse(sl);
				if (canMakeAnalyze) {
					Iterator sit = sl.iterator();
					while (sit.hasNext()) {
						Object obj = sit.next();
						if (obj instanceof IProject) {
							// A project in a selection of more than one item disables the action.
							// This happens for a project plus a folder, and for two projects; a
							// single selected project passes.
							if (sl.size() > 1) {
								enabled = false;
								break;
							}
						}
					}
					if (enabled) {
						Registry reg = Registry.getInstance();
						// Enablement is checked against the third-party report analysis class
						// name.
						String className = ThirdPartyReportAnalysis.class.getName();
						enabled = reg.check(className);
						// Fired only when the earlier checks passed; the old value sent is always
						// false.
						PlatformUI.getPreferenceStore().firePropertyChangeEvent("action", new Boolean(false),
								new Boolean(enabled));
					}
					action.setEnabled(enabled);
				} else {
					action.setEnabled(false);
				}
			}
		}
	}

	public void run(IAction action) {
		if (sel != null) {
			if (sel instanceof TreeSelection) {
				List selection = ((TreeSelection) sel).toList();
				EZProjectInputType inputType = null;
				Set<EZEntityID> scopeSet = new HashSet<EZEntityID>();
				List inputIDs = new ArrayList();

				EZWorkspace wk = EZWorkspace.getInstance();
				Iterator sit = selection.iterator();
				while (sit.hasNext()) {
					Object obj = sit.next();
					if (obj instanceof IProject) {
						IProject iProj = (IProject) obj;
						EZEntityID projID = wk.getProjID(iProj);
						// Projects with no workspace ID are skipped, adding neither an input nor a
						// scope ID.
						if (projID == null)
							continue;
						inputType = new EZJavaProject();
						inputType.setEntID(projID);
						inputType.setName(iProj.getName());
						inputType.setContext(NavigatorContext.class);

						scopeSet.add(projID);
						inputIDs.add(inputType);
					}
				}
				// inputType holds the last input built, so null here means no selected project had
				// a workspace ID.
				if (inputType == null) {
					L.warn("no project selected");
					return;
				}
				inputType.setContext(NavigatorContext.class);

				// The analysis type is looked up from the last input only, together with the
				// inventory analysis class.
				EZAnalysisType analysisType = wk.getSpecificAnalysisType(inputType, JavaInventoryReportAnalysis.class);
				if (analysisType != null) {
					EZAnalysis analysis = analysisType.getImplementorInstance();
					analysis.setInputs(inputIDs);
					// Scope key 1 receives the IDs of every project that got an input.
					analysis.setScope(1, scopeSet);
					analysis.execute();
				} else {
					L.warn("no analysis type found");
				}
			}
		}
	}

}
