package com.ez.java.project.graphs.erd;

import com.ez.internal.analysis.config.context.NavigatorContext;
import com.ez.internal.analysis.config.inputs.EZJavaProject;
import com.ez.internal.analysis.config.inputs.EZProjectInputType;
import com.ez.internal.id.EZEntityID;
import com.ez.protection.Registry;
import com.ez.workspace.analysis.EZAnalysis;
import com.ez.workspace.analysis.EZAnalysisType;
import com.ez.workspace.model.EZWorkspace;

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
 * Implements a menu action that runs the entity-relationship analysis for a project selected in a
 * navigator tree. selectionChanged stores the selection and enables the action only for a single
 * project that passes a registry check. run reads the stored selection and builds a Java project
 * input. It then looks up the analysis type for ERDAnalysis, sets inputs and then scope to that
 * project, and executes the analysis.
 */
public class ERDNavigatorDelegate implements IActionDelegate{
	
	public static final String COPYRIGHT=
		"\n\nLicensed Materials - Property of IBM\n" +
		"5737-B16\n" +
		"\ufffd\ufffd Copyright IBM Corp. 2003, 2016.\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
	
	private static final Logger L = LoggerFactory.getLogger(ERDNavigatorDelegate.class);

	/**
	 * Set by selectionChanged and read by run.
	 */
	private ISelection selection = null;

	@Override
	public void run(IAction action) {
		// Only the first element is used. Nothing runs unless it is a project with a workspace ID
		// and both an analysis type and an instance are found.
		if(selection != null && selection instanceof TreeSelection){
			Object obj = ((TreeSelection)selection).getFirstElement();
			if (obj instanceof IProject) {
				IProject iProj = (IProject) obj;
				EZWorkspace wk = EZWorkspace.getInstance();
				EZEntityID projID = wk.getProjID(iProj);
				if (projID != null) {
					EZProjectInputType inputType = new EZJavaProject();

					inputType.setEntID(projID);

					inputType.setName(iProj.getName());

					// The context is set before the lookup below, which receives this input.
					inputType.setContext(NavigatorContext.class);

					EZAnalysisType analysisType = wk.getSpecificAnalysisType(inputType, ERDAnalysis.class);
					if (analysisType != null) {
						EZAnalysis analysis = analysisType
								.getImplementorInstance();
						if (analysis != null) {
							List inputs = new ArrayList();
							inputs.add(inputType);
							// Inputs are set before execute. For ERDAnalysis, setInputs takes
							// project names and the server host and port from these inputs.
							analysis.setInputs(inputs);

							Set<EZEntityID> set = new HashSet<EZEntityID>();
							set.add(projID);
							// The scope holds only this project's ID.
							analysis.setScope(1, set);

							analysis.execute();
						}
					}
				}
			}
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
		if(selection != null){
			L.info("selection: {}", selection);
			if(selection instanceof TreeSelection){
				List sl = ((TreeSelection)selection).toList();
				
				// enabled only for a single selected project
				boolean enabled = true;
				
				// The selection must have exactly one element, and it must be an IProject. An
				// empty or multiple selection disables the action.
				if(sl.size() == 1){
					Iterator sit = sl.iterator();
					while(sit.hasNext()){
						Object obj = sit.next();
						if(!(obj instanceof IProject)){
							enabled = false;
							break;
						}
					}
				}
				else {
					enabled = false;
				}
				
				if(enabled){
					
					Registry reg = Registry.getInstance();
					String className = ERDAnalysis.class.getName();
					// Even for a single project, the registry check on the ERDAnalysis class name
					// can disable the action.
					enabled = reg.check(className);
					// Listeners receive an "action" property change from false to the final
					// enablement. It is fired only when a single project is selected.
					PlatformUI.getPreferenceStore().firePropertyChangeEvent("action",
							new Boolean(false), new Boolean(enabled));
					
				}
				// Non-tree selections and null selections leave the action's enablement unchanged.
				action.setEnabled(enabled);
			}
		}
	}
}
