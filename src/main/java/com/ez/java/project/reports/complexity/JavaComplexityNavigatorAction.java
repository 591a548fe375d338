package com.ez.java.project.reports.complexity;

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
 * Project Navigator action class for the Java complexity analysis.
 * According to the selected input (a project or files) starts the Java complexity analysis.
 * 
 */
public class JavaComplexityNavigatorAction implements IWorkbenchWindowActionDelegate {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5737-B16" +  //$NON-NLS-1$
	"\n\ufffd\ufffd Copyright Sample Vendor 2003, 2016." + //$NON-NLS-1$
	"\nUS Government Users Restricted Rights - Use, duplication or disclosure" + //$NON-NLS-1$
	"\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n"; //$NON-NLS-1$

	private IWorkbenchWindow window;
	
	private static Logger L  = LoggerFactory.getLogger(JavaComplexityNavigatorAction.class);
	
	ISelection selection;
	
	/**
	 * The constructor.
	 */
	public JavaComplexityNavigatorAction() {}

	/**
	 * Constructs and starts an analysis on project components selected in
	 * project navigator view.
	 * 
	 */
	@SuppressWarnings("unchecked")
	public void run(IAction action) {
		// Only tree selections are handled; a null or other selection makes run do nothing.
		if (selection != null && selection instanceof TreeSelection){
			List sel = ((TreeSelection)selection).toList();

			//build scope for analisys from the selection
			EZWorkspace wk = EZWorkspace.getInstance();
			// The scope holds project IDs only; each file adds its project's ID, so several files
			// of one project give a single entry.
			Set<EZEntityID> scopeSet = new HashSet<EZEntityID>();
			List<EZObjectType> fileInputType = new ArrayList<EZObjectType>();
			// After the loop this is the input type of the last element processed, or null if none
			// was built; it picks the analysis type below.
			EZObjectType inputType = null;
			Iterator sit = sel.iterator();
			while(sit.hasNext()){
			Object obj = sit.next();
				
				if(obj instanceof IProject){
					IProject iProj = (IProject)obj;
					EZEntityID projID = wk.getProjID(iProj);
					if(projID == null) {continue;}//in case the project is closed
					inputType = new EZJavaProject();
					inputType.setEntID(projID);
					inputType.setName(iProj.getName());
					inputType.setContext(NavigatorContext.class);
					scopeSet.add(projID);
					fileInputType.add(inputType);
				}
				if(obj instanceof IFile){
					IFile file = (IFile)obj;
					EZEntityID id = wk.getModelEntityID(file);
					// The project ID is rebuilt from the project segment of the file's entity ID
					// alone.
					EZProjectIDSg projIDSg = (EZProjectIDSg)id.getSegment(EZProjectIDSg.class);
					EZEntityID projID = new EZEntityID();
					projID.addSegment(projIDSg);
					scopeSet.add(projID);					
					EZProxyIDSg proxySg = (EZProxyIDSg)id.getSegment(EZProxyIDSg.class);
					EZProxy proxy = proxySg.getProxy();					
					// A file whose proxy type gives no input type is left out of the inputs, but
					// its project has already been added to the scope.
					inputType = Utils.createApplicableInputType(proxy.getType()); 
					if (inputType != null) {
						inputType.setEntID(id);
						inputType.setName(file.getName());
						inputType.setContext(NavigatorContext.class);
						fileInputType.add(inputType);
					}
				}
			}
			// No analysis runs when no analysis type is found for this input type.
			EZAnalysisType  analysisType = wk.getSpecificAnalysisType(inputType, JavaComplexityAnalysis.class);
			if(analysisType != null){
				EZAnalysis analysis = analysisType.getImplementorInstance();
				analysis.setInputs(fileInputType);
				analysis.setScope(1, scopeSet);
				analysis.execute();
			}
		}
	}

	/**
	 * Decides which selections are allowed. The selected projects must be accessible
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Stored even when null or not a tree selection, so run can check it later.
		this.selection = selection;
		
		// For a null or non-tree selection the action's enabled state is left as it was.
		if (selection != null){
			L.info("selection: {}",selection);
			if(selection instanceof TreeSelection){

				boolean enabled = true;
				List sl =  ((TreeSelection)selection).toList();

				// When this check fails the action is disabled without looking at the elements.
				boolean canMakeAnalyze = com.ez.workspace.mu.client.Utils.readyToAnalyseOneProj(sl);
				if( canMakeAnalyze )	 {
					//check again for each file, after the first check, we know that these are files or IProject
					Iterator sit = sl.iterator();
					while(sit.hasNext()){
					Object obj = sit.next();
																
						if(obj instanceof IFile){
							IFile file = (IFile)obj;	
							//it's a java project so we check if it's an actual java source file							
							EZProject prj = EZWorkspace.getInstance().getPrjModel(file.getProject());							
							// A file outside a JavaProject disables the action and ends the loop.
							if (prj instanceof JavaProject) {
								enabled = true;
							} else 
							{
								enabled = false;
							}
							
							if (!enabled) {
								break;
							}
							//check for which file type the analysis is enabled
							int kind = (( JavaProject )prj).getResourceType( file ,true);
							switch (kind)
							{
							// Only resource kind 1 qualifies, and even then package-info.java is
							// rejected.
							case 1:							
								enabled = !"package-info.java".equals(file.getName()); //$NON-NLS-1$
							break;
							
							default:
								enabled = false;
							}
							
						}
						
						if(obj instanceof IProject){
							// A project is accepted only as the sole selected element.
							if(sl.size() > 1){							
								enabled = false;
								break;
							}
						}
						
					}//~while
					
					//enable this analysis only if it is allowed by the security
					if (enabled) {
						// The Registry is consulted, and the "action" event fired, only when the
						// selection checks passed.
						Registry reg = Registry.getInstance();
						String className = JavaComplexityAnalysis.class.getName();
						enabled = reg.check(className);
						PlatformUI.getPreferenceStore().firePropertyChangeEvent("action", new Boolean(false), new Boolean(enabled)); //$NON-NLS-1$
					}

					action.setEnabled(enabled);
				} else {
					action.setEnabled(false);
				}

			}
		}
	}

	/**
	 * We can use this method to dispose of any system
	 * resources we previously allocated.
	 * @see IWorkbenchWindowActionDelegate#dispose
	 */
	public void dispose() {
	}

	/**
	 * Caches the workbench window.
	 * @see IWorkbenchWindowActionDelegate#init
	 */
	public void init(IWorkbenchWindow window) {
		// The window is only stored.
		this.window = window;
	}
}
