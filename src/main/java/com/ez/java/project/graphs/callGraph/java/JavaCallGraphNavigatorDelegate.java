/*
 * Lets the user run the Java call graph analysis on projects and files chosen in a navigator tree.
 * selectionChanged stores the selection and enables the action only for a selection that can be
 * analysed: analysable file kinds, or a single project, and a passing registry check. run then
 * turns each selected project or file into an input with navigator context, gathers the projects
 * they belong to as the scope, and hands both to runCallGraphAnalyzeOn, which sorts the inputs and
 * executes the analysis.
 */
package com.ez.java.project.graphs.callGraph.java;

import com.ez.internal.analysis.config.context.NavigatorContext;
import com.ez.internal.analysis.config.inputs.EZJavaProject;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.model.EZProxy;
import com.ez.internal.model.EZProxyIDSg;
import com.ez.java.project.model.JavaProject;
import com.ez.java.project.utils.Utils;
import com.ez.protection.Registry;
import com.ez.workspace.analysis.EZAnalysis;
import com.ez.workspace.analysis.EZAnalysisType;
import com.ez.workspace.model.EZProject;
import com.ez.workspace.model.EZWorkspace;
import com.ez.workspace.model.segments.EZProjectIDSg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action delegate that runs the call graph analysis on the navigator selection
 * 
 */
public class JavaCallGraphNavigatorDelegate implements IActionDelegate {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Company\n5737-B16\n\ufffd\ufffd Copyright Example Company 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Company\n\n";

	private static final Logger L = LoggerFactory.getLogger(JavaCallGraphNavigatorDelegate.class);

	/** Current selection */
	private ISelection selection = null;

	/**
	 * Execute the action.
	 */
	@Override
	public void run(IAction action) {
		// First have to retrieve inputs and scope
		if (selection == null) {
			// Nothing runs until selectionChanged has stored a selection, and only tree selections
			// are handled.
			return;
		}

		L.trace("{}", selection);

		if (!(selection instanceof TreeSelection)) {
			return;
		}

		List sel = ((TreeSelection) selection).toList();
		EZWorkspace wk = EZWorkspace.getInstance();
		EZObjectType inputType = null;
		// A set, so two files from one project add that project to the scope only once.
		Set<EZEntityID> scopeSet = new HashSet<>();
		List inputIDs = new ArrayList<>();
		int type = -1;
		// Elements that are neither projects nor files are skipped, and a project unknown to the
		// workspace adds nothing.
		for (Iterator sit = sel.iterator(); sit.hasNext();) {
			Object obj = sit.next();
			EZProjectIDSg projIDSg = null;
			EZProxyIDSg proxySg = null;
			EZEntityID projID = null;
			EZEntityID id = null;

			// get the project
			if (obj instanceof IProject) {
				IProject iProj = (IProject) obj;
				projID = wk.getProjID(iProj);
				if (projID == null) {
					continue;
				}
				inputType = new EZJavaProject();
				inputType.setEntID(projID);
				inputType.setName(iProj.getName());
				inputType.setContext(NavigatorContext.class);
				scopeSet.add(projID);
				inputIDs.add(inputType);
			}
			if (obj instanceof IFile) {
				IFile file = (IFile) obj;
				id = wk.getModelEntityID(file);
				proxySg = (EZProxyIDSg) id.getSegment(EZProxyIDSg.class);
				projIDSg = (EZProjectIDSg) id.getSegment(EZProjectIDSg.class);
				// The scope gets a new id that holds only the file's project segment, not the
				// file's own id.
				projID = new EZEntityID();
				projID.addSegment(projIDSg);
				scopeSet.add(projID);
				EZProxy proxy = proxySg.getProxy();
				type = proxy.getType();
				// The input type depends on the file's proxy type; a file with no applicable type
				// adds no input, but its project stays in the scope.
				inputType = Utils.createApplicableInputType(type);
				if (inputType != null) {
					inputType.setEntID(id);
					inputType.setName(file.getName());
					inputType.setContext(NavigatorContext.class);
					inputIDs.add(inputType);
				}
			}
		}

		runCallGraphAnalyzeOn(inputIDs, scopeSet);
	}

	/***
	 * Run the call graph analysis on the given inputs.
	 * 
	 * @param inputsAnalysis
	 *            inputs of the analysis
	 * @param entities
	 *            project scope of the analysis
	 */
	private void runCallGraphAnalyzeOn(List inputsAnalysis, Set entities) {
		EZAnalysis analysis = null;
		List inputs = new ArrayList();
		if (inputsAnalysis == null || inputsAnalysis.size() <= 0) {
			return;
		}
		// The caller's list is sorted in place before the analysis types are looked up.
		Collections.sort(inputsAnalysis, new InputsComparator());
		for (int i = 0; i < inputsAnalysis.size(); i++) {
			EZObjectType inputType = (EZObjectType) inputsAnalysis.get(i);
			EZWorkspace wk = EZWorkspace.getInstance();
			EZAnalysisType analysisType = wk.getSpecificAnalysisType(inputType, JavaCallGraphAnalysis.class);
			if (analysisType != null) {
				// Each input that has a call graph analysis type replaces the analysis, so the
				// last such input provides the instance that runs all of the collected inputs.
				analysis = analysisType.getImplementorInstance();
				inputs.add(inputType);
			}
		}
		if (analysis != null) {
			analysis.setInputs(inputs);
			// The project set is passed as the scope, tagged with the constant 1.
			analysis.setScope(1, entities);
			analysis.execute();
		}
	}

	/**
	 * Stores the selection and enables the action when the selection can be analyzed.
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Stored before any check, so run sees even a selection that left the action disabled.
		this.selection = selection;
		if (selection == null)
			return;

		L.info("selection: {}", selection);
		if (!(selection instanceof TreeSelection))
			return;

		List sl = ((TreeSelection) selection).toList();
		boolean enabled = true;
		boolean canMakeAnalyze = com.ez.workspace.mu.client.Utils.readyToAnalyseOneProj(sl);
		if (canMakeAnalyze) {
			Iterator sit = sl.iterator();
			// Each element first sets enabled to false and must earn it back, and the loop stops
			// after the first element that fails: for files of kinds 1 and 99, the first is
			// enabled and the second disables the action.
			while (sit.hasNext()) {
				Object obj = sit.next();
				if (!enabled) {
					break;
				}
				enabled = false;

				if (obj instanceof IFile) {
					IResource file = (IResource) obj;
					EZProject prj = EZWorkspace.getInstance().getPrjModel(file.getProject());
					if (!(prj instanceof JavaProject)) {
						break;
					}
					int kind = ((JavaProject) prj).getResourceType(file, null, true);
					switch (kind) {
					case 1:
					case 4:
						// For kinds 1 and 4, every file but package-info.java is accepted.
						enabled = !"package-info.java".equals(file.getName());
						break;
					case 11:
					case 18:
						enabled = true;
						break;
					case 10:
						String extension = file.getFileExtension();
						// For kind 10, only files with a jsp extension are accepted, in any case.
						if ("jsp".equalsIgnoreCase(extension)) {
							enabled = true;
						}
						break;
					default:
						enabled = false;
					}
				}
				// A project enables the action only when it is the sole selected element.
				if (obj instanceof IProject && sl.size() == 1) {
					enabled = true;
					break;
				}
			}

			if (enabled) {
				Registry reg = Registry.getInstance();
				String className = JavaCallGraphAnalysis.class.getName();
				// Even a valid selection stays disabled unless the registry allows the analysis
				// class, and the result is also sent to the preference store as an "action"
				// property change.
				enabled = reg.check(className);
				PlatformUI.getPreferenceStore().firePropertyChangeEvent("action", new Boolean(false),
						new Boolean(enabled));
			}
		} else {
			// When the selection is not ready for a one-project analysis, the action is disabled
			// and the element checks are skipped.
			action.setEnabled(false);
			return;
		}
		action.setEnabled(enabled);
	}

}
