/*
 * Handles a navigator tree selection for the imports analysis. selectionChanged stores the
 * selection and enables the action only when the selected items qualify; run later turns the
 * stored selection into analysis inputs. For each selected project, file or folder, run builds an
 * EZObjectType carrying the model entity ID, a name and the NavigatorContext, and adds a
 * project-only entity ID to the scope set. runAnalyzeOn then looks up the ImportsAnalysis type for
 * each input and executes one implementor with the collected inputs and scope. The selection field
 * is the only state shared by the two entry points, so run acts only after selectionChanged has
 * been called.
 */
package com.ez.java.project.graphs.imports;

import com.ez.internal.analysis.config.context.NavigatorContext;
import com.ez.internal.analysis.config.inputs.EZJavaPackage;
import com.ez.internal.analysis.config.inputs.EZJavaProject;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.model.EZProxyIDSg;
import com.ez.java.project.model.JavaProject;
import com.ez.java.project.model.proxy.JavaFileProxy;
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
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportsNavigatorDelegate implements IActionDelegate {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n\ufffd\ufffd Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	
	private static final Logger L = LoggerFactory.getLogger(ImportsNavigatorDelegate.class );
	
	/**
	 * Last selection passed to selectionChanged; while it is still null, run returns without doing
	 * anything.
	 */
	private ISelection selection = null;
	
	/**
	 * invoked when the action is taken on target
	 */
	public void run(IAction action) {
		if(selection==null)
			return;

		L.trace("{}",selection);
		
		// Only tree selections are handled; for any other selection type run has no effect.
		if(selection instanceof TreeSelection) {
			List sel = ((TreeSelection)selection).toList();
			
			EZWorkspace wk = EZWorkspace.getInstance();
			
			EZObjectType inputType = null;
			// Scope entities for setScope; each selected item adds the ID of the project it
			// belongs to.
			Set<EZEntityID> scopeSet = new HashSet<EZEntityID>();
			List inputIDs = new ArrayList();
			
			// Holds the proxy type of the last file seen; stays -1 when the selection has no
			// files.
			int type = -1;
			
			Iterator sit = sel.iterator();
			while(sit.hasNext()){
				Object obj = sit.next();
				
				// The three checks are separate ifs rather than else-ifs; an element that matches
				// none of them is skipped.
				if(obj instanceof IProject){
					// we can try to make import analysis on one (1) project.
					IProject iProj = (IProject)obj;
					EZEntityID projID = wk.getProjID(iProj);
					// A project the workspace has no ID for adds neither an input nor a scope
					// entry.
					if(projID == null)
						continue;
					
					inputType = new EZJavaProject();
					inputType.setEntID( projID );
					inputType.setName(iProj.getName());
					inputType.setContext( NavigatorContext.class );
					
					scopeSet.add(projID);
					inputIDs.add(inputType);
				}
				
				if(obj instanceof IFile) {
					IFile file = (IFile) obj;
					EZEntityID id = wk.getModelEntityID(file);
					
					// The file's entity ID must carry both a proxy segment and a project segment;
					// the proxy is cast to JavaFileProxy so its type can be read.
					EZProxyIDSg proxySg = (EZProxyIDSg)id.getSegment( EZProxyIDSg.class );
					
					// 		scope entity must be a platform one
					EZProjectIDSg projIDSg = (EZProjectIDSg)id.getSegment( EZProjectIDSg.class );
					// The scope ID is rebuilt from the project segment alone, so the scope names
					// the enclosing project rather than the file.
					EZEntityID projID = new EZEntityID();
					projID.addSegment(projIDSg);
					scopeSet.add(projID);
					
					JavaFileProxy proxy = (JavaFileProxy) proxySg.getProxy();
					type = proxy.getType();
					
					// When no input type applies to the proxy type, the file still adds its
					// project to the scope but adds no input.
					inputType = Utils.createApplicableInputType( type );
					
					if(inputType!=null) {
						inputType.setEntID( id );
						inputType.setName(file.getName());
						inputType.setContext( NavigatorContext.class );
						
						inputIDs.add(inputType);
					}
				}
				
				if(obj instanceof IFolder){
					IFolder folder = (IFolder)obj;
					EZEntityID id = wk.getModelEntityID(folder);
					
					inputType = new EZJavaPackage();
					inputType.setEntID( id );
					// Folders are named by their full workspace path, unlike projects and files,
					// which use their simple names.
					inputType.setName(folder.getFullPath().toString());
					inputType.setContext( NavigatorContext.class );
					
					//		scope entity must be a platform one
					EZProjectIDSg projIDSg = (EZProjectIDSg)id.getSegment( EZProjectIDSg.class );
					EZEntityID projID = new EZEntityID();
					projID.addSegment(projIDSg);
					scopeSet.add(projID);
					inputIDs.add(inputType);
				}
			}
			
			// Called even when no inputs were collected; runAnalyzeOn returns early for an empty
			// list.
			runAnalyzeOn(inputIDs,scopeSet);
		}
	}

	
	/**
	 * Keeps every input for which the workspace finds an ImportsAnalysis type and drops the
	 * others. If no input matches, nothing is executed; otherwise one analysis receives all kept
	 * inputs and the scope set.
	 */
	private void runAnalyzeOn(List input, Set entities) {
		EZAnalysis analysis = null;
		List inputs = new ArrayList();
		if(input==null || input.size()<=0){
			return;
		}else {
			for(int i=0;i<input.size();i++){
				EZObjectType inputType = (EZObjectType) input.get(i);
				EZWorkspace wk = EZWorkspace.getInstance();
				EZAnalysisType analysisType = wk.getSpecificAnalysisType(inputType, ImportsAnalysis.class);
				if(analysisType!=null){
					// Each match replaces the instance, so with two matching inputs the instance
					// from the second one runs with both inputs.
					analysis = analysisType.getImplementorInstance();
					inputs.add(inputType);
				}
			}
			if(analysis!=null){
				analysis.setInputs(inputs);
				
				analysis.setScope(1, entities);
				analysis.execute();		
			}
			return;
		}
	}

	/**
	 * invoked whenever the target changes
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Stored before any check, so run sees the selection even when the action ends up
		// disabled.
		this.selection = selection;
		
		if(selection==null)
			return;
		
		L.info("selection: "+selection);
		
		if(selection instanceof TreeSelection) {
			List sl = ((TreeSelection)selection).toList();
			
			
			boolean enabled = true;
			// This one-project readiness check gates everything below; when it fails, the action
			// is disabled at the end.
			boolean canMakeAnalyze = com.ez.workspace.mu.client.Utils.readyToAnalyseOneProj(sl);
			if(canMakeAnalyze){
				Iterator sit = sl.iterator();
				while(sit.hasNext()){
					Object obj = sit.next();
					
					
					// A file or folder qualifies only inside a JavaProject, with resource kind 1
					// or 4 from getResourceType, and not when it is package-info.java.
					if(obj instanceof IFile || obj instanceof IFolder){
						IResource file = (IResource) obj;
						
						EZProject prj = EZWorkspace.getInstance().getPrjModel(((IResource)obj).getProject());
						enabled = prj instanceof JavaProject;
						
						if(enabled){
							int kind = ((JavaProject)prj).getResourceType(file, null, true);
							switch (kind) {
							case 1:
							case 4:
								enabled = !"package-info.java".equals(file.getName());
								break;
							default:
								enabled = false;
							}
						}						
					}
					
					// A project is accepted only as the sole selected element; with more elements
					// the loop stops with the action disabled.
					if(obj instanceof IProject){
						// we can try to make import analysis on one project.
						if(sl.size()>1){
							enabled = false;
							break;
						}
					}
					
				}
				
				// Even a qualifying selection is enabled only if the Registry check passes for the
				// ImportsAnalysis class name. The outcome is then published as an "action"
				// property change whose old value is false.
				if(enabled) {
					Registry reg = Registry.getInstance();
					String className = ImportsAnalysis.class.getName();
					enabled = reg.check(className);

					// notify preference listeners of the new action state
					PlatformUI.getPreferenceStore().firePropertyChangeEvent("action", new Boolean(false), new Boolean(enabled));
				}
				
				action.setEnabled(enabled);
				return;
			}
			// Reached only when the readiness check failed; a selection that is not a
			// TreeSelection leaves the action state as it was.
			action.setEnabled(false);
		}		

	}
}
