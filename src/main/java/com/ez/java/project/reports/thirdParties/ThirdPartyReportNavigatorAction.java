/*
 * Runs the third party report on the projects and files picked in a tree view. selectionChanged
 * keeps the latest selection in a field and decides enablement: either a lone project, or files in
 * a Java project whose resource kind passes, followed by the registry check. run later reads that
 * stored selection. It builds one analysis input per project or file, plus a set of project IDs as
 * scope, and hands both to the analysis instance found for the last input type.
 */
package com.ez.java.project.reports.thirdParties;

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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Navigator action for the third party report
 * 
 * 
 * 
 */

public class ThirdPartyReportNavigatorAction implements IWorkbenchWindowActionDelegate {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme\n5737-B16\n\ufffd\ufffd"
			+ " Copyright Acme Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Acme Corp.\n\n";

	
	private IWorkbenchWindow window;

	private static Logger L = LoggerFactory.getLogger(ThirdPartyReportNavigatorAction.class);

	ISelection selection;

	
	@SuppressWarnings("unchecked")
	public void run(IAction action) {
		// Nothing happens unless the stored selection is a tree selection, since selectionChanged
		// stores whatever selection arrives, including null.
		if ((selection == null) || !(selection instanceof TreeSelection))
			return;
		List sel = ((TreeSelection) selection).toList();
		
		EZWorkspace wk = EZWorkspace.getInstance();
		Set<EZEntityID> scopeSet = new HashSet<EZEntityID>();
		List fileInputType= new ArrayList();
				
		// Reassigned for each handled element, so after the loop it holds the last value assigned,
		// which is null if the last file had no applicable input type or nothing was handled.
		EZObjectType inputType = null;
		
		
		Iterator sit = sel.iterator();
		while (sit.hasNext()) {
			Object obj = sit.next();
			
			if(obj instanceof IProject){
				IProject iProj = (IProject) obj;
				EZEntityID projID = wk.getProjID(iProj);
				// Projects the workspace does not know are skipped and add nothing to the scope.
				if (projID == null)
					continue;

				inputType = new EZJavaProject();			
				inputType.setEntID(projID);
				inputType.setName(iProj.getName());
				inputType.setContext(NavigatorContext.class);
				
				scopeSet.add(projID);
				fileInputType.add(inputType);
			}

			if (obj instanceof IFile) {
				IFile file = (IFile) obj;
				EZEntityID id = wk.getModelEntityID(file);

				// The file's project is rebuilt as an entity ID holding only the project segment,
				// so the scope gets a project-level ID rather than the file's own ID.
				EZProjectIDSg projIDSg = (EZProjectIDSg) id.getSegment(EZProjectIDSg.class);
				EZEntityID projID = new EZEntityID();
				projID.addSegment(projIDSg);
				scopeSet.add(projID);				
				
				EZProxyIDSg proxySg = (EZProxyIDSg) id.getSegment(EZProxyIDSg.class);
				EZProxy proxy = proxySg.getProxy();
				
				inputType = Utils.createApplicableInputType(proxy.getType());
				// The project was already added to the scope above, so a file with no applicable
				// input type still widens the scope but contributes no input.
				if (inputType == null)
					continue;
				
				inputType.setEntID(id);
				inputType.setName(file.getName());
				inputType.setContext(NavigatorContext.class);
				fileInputType.add(inputType);					
			}
		}

		// The analysis type is looked up from the last input type only; if none is found, run does
		// nothing.
		EZAnalysisType analysisType = wk.getSpecificAnalysisType(inputType, ThirdPartyReportAnalysis.class);
		if(analysisType != null){
			
			EZAnalysis analysis = analysisType.getImplementorInstance();		
			
			analysis.setInputs(fileInputType);
			analysis.setScope(1, scopeSet);
						
			analysis.execute();
		}		
	}
	

	@SuppressWarnings("unchecked")
	public void selectionChanged(IAction action, ISelection selection) {
		// Stored even when null or of another type, so run always sees exactly the last selection
		// reported.
		this.selection = selection;

		if (selection == null)
			return;

		L.info("selection: {}", selection);

		// Selections that are not tree selections leave the action's enabled state as it was.
		if (selection instanceof TreeSelection) {
			List sl = ((TreeSelection) selection).toList();
			boolean enabled = true;

			// When this check fails, the action is disabled at the end without looking at
			// individual elements.
			boolean canMakeAnalyze = com.ez.workspace.mu.client.Utils.readyToAnalyseOneProj(sl);

			if (canMakeAnalyze) {
				Iterator sit = sl.iterator();
				while (sit.hasNext()) {
					Object obj = sit.next();
					
					if (obj instanceof IFile) {
						IFile file = (IFile) obj;
						EZProject prj = EZWorkspace.getInstance().getPrjModel(file.getProject());
						if (prj instanceof JavaProject)
							enabled = true;
						else {
							enabled = false;
							break;
						}
						// Reached only for a file inside a JavaProject; the enabled value set just
						// above is overwritten by the switch below.
						int kind = ((JavaProject) prj).getResourceType(file, true);
						
						// Only resource kind 1 enables the action, and even then not for
						// package-info.java. A file can set enabled back to true after an earlier
						// file set it to false, so among several files the last one examined
						// decides, unless an earlier element broke out.
						switch (kind) {
						case 1:
							enabled = !"package-info.java".equals(file.getName()); //$NON-NLS-1$
							break;
						default:
							enabled = false;
							break;
						}
					}
					
					if (obj instanceof IProject){
						// A project can only run alone: any project in a selection of two or more
						// elements disables the action.
						if (sl.size() > 1) {
							enabled = false;
							break;
						}
					}
				}
				
				// check the protection
				if (enabled) {
					// The registry check and the property change event happen only when the
					// selection passed; a rejected selection is disabled without them.
					Registry reg = Registry.getInstance();
					String className = ThirdPartyReportAnalysis.class.getName();
					enabled = reg.check(className);

					PlatformUI.getPreferenceStore().firePropertyChangeEvent("action", new Boolean(false),
							new Boolean(enabled));
				}

				action.setEnabled(enabled);
				return;

			}

			action.setEnabled(false);
		}
	}

	public void dispose() {
		window = null;
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}
}
