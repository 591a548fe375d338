package com.ez.java.project.reports.mcCabe;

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
 * menu action for McCabe report, called from navigator
 */
public class McCabeNavigatorJavaAction implements IWorkbenchWindowActionDelegate {

  /** the copyright string */
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Software Ltd\n5737-B16\n\ufffd\ufffd Copyright Sample Software Ltd 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Software Ltd.\n\n";

  /** current window */
  private IWorkbenchWindow window;

  /** the java log */
  private static Logger L = LoggerFactory.getLogger(McCabeNavigatorJavaAction.class);

  ISelection selection;

  /**
   * run method - is called when executing this menu action
   * @param action the action
   */
  public void run(IAction action) {
    // Only tree selections are handled; any other selection does nothing.
    if( selection != null && selection instanceof TreeSelection ) {
      List sel = ((TreeSelection)selection).toList();
      EZWorkspace wk = EZWorkspace.getInstance();

      // create the inputs
      Set scopeSet = new HashSet();
      List fileInputType = new ArrayList();
      EZObjectType inputType = null;

      Iterator sit = sel.iterator();
      while( sit.hasNext() ) {
        Object obj = sit.next();
        if( obj instanceof IProject ) {
          IProject iProj = (IProject) obj;
          EZEntityID projID = wk.getProjID(iProj);
          // Projects unknown to the workspace model are skipped and add no input or scope.
          if( projID == null )
            continue;
          inputType = new EZJavaProject();
          inputType.setEntID(projID);
          inputType.setName(iProj.getName());
          inputType.setContext(NavigatorContext.class);

          // add the project to the scope
          scopeSet.add(projID);

          // add the input type
          fileInputType.add(inputType);
          // done with the input type creation
        } // type must be java project

        // a selected file
        if( obj instanceof IFile ) {
          // now create the analysis object
          IFile file = (IFile) obj;

          // create the resourceid
          EZEntityID id = wk.getModelEntityID(file);

          // add the project
          EZProjectIDSg projIDSg = (EZProjectIDSg) id.getSegment(EZProjectIDSg.class);
          // The scope is the file's project, built from a fresh id holding only the project
          // segment, so several files of one project should not add duplicate scope entries,
          // provided the id's equality follows its segments.
          EZEntityID projID = new EZEntityID();
          projID.addSegment(projIDSg);

          // add the project to the scope
          scopeSet.add(projID);

          EZProxyIDSg proxySg = (EZProxyIDSg) id.getSegment(EZProxyIDSg.class);
          EZProxy proxy = proxySg.getProxy();

          // create the input
          inputType = Utils.createApplicableInputType(proxy.getType());

          // Files whose proxy type has no applicable input type add no input, though their project
          // was already added to the scope.
          if( inputType != null ) {
            inputType.setEntID(id);
            inputType.setName(file.getName());
            inputType.setContext(NavigatorContext.class);

            // add the input type
            fileInputType.add(inputType);
            // done with the input type creation
          }
        }
      }

      // create the specific analysis type
      EZAnalysisType analysisType = wk.getSpecificAnalysisType(inputType, McCabeJavaAnalysis.class);

      if( analysisType != null ) {
        EZAnalysis analysis = analysisType.getImplementorInstance();

        analysis.setInputs(fileInputType);
        analysis.setScope(1, scopeSet);

        // and now execute the analysis
        analysis.execute();
      }
    }
  }

  /**
   * selectionChanged method
   * @param action
   * @param selection
   */
  @SuppressWarnings("unchecked")
  public void selectionChanged(IAction action, ISelection selection) {
    this.selection = selection;
    if( selection != null ) {
      L.info("selection: {}",selection);
      if( selection instanceof TreeSelection ) {
        List sl = ((TreeSelection)selection).toList();
        boolean enabled = true;

        // Everything below runs only when the selection is ready to analyse as a single project;
        // otherwise the action is disabled.
        boolean canMakeAnalyze = com.ez.workspace.mu.client.Utils.readyToAnalyseOneProj(sl);
        if( canMakeAnalyze ) {
          Iterator sit = sl.iterator();
          while( sit.hasNext() ) {
            Object obj = sit.next();

            if( obj instanceof IFile ) {
              IFile file = (IFile) obj;
              EZProject prj = EZWorkspace.getInstance().getPrjModel(file.getProject());
              if( prj instanceof JavaProject ) {
                enabled = true;
              } else {
                enabled = false;
                break;
              }

              // Reached only for a file inside a JavaProject; the switch also overrides that
              // earlier result.
              int kind = ((JavaProject)prj).getResourceType(file, true);
              switch (kind) {
              case 1:
                // Resource kind 1 files are allowed except package-info.java; any other kind
                // disables the action.
                enabled = !("package-info.java".equals(file.getName()));
                break;
              default:
                enabled = false;
              break;
              }
            }

            if( obj instanceof IProject ) {
              // we may have more than one java project - in this case we do not allow the analysis
              // from view java structure we may select only one java project
              if( sl.size() > 1 ) {
                enabled = false;
                break;
              }
            }
          }

          // The registry is consulted only if the selection itself allows the analysis.
          if( enabled ) {
            Registry reg = Registry.getInstance();
            String className = McCabeJavaAnalysis.class.getName();
            enabled = reg.check(className);
            PlatformUI.getPreferenceStore().firePropertyChangeEvent( "action", new Boolean(false), new Boolean(enabled) );
          }

          action.setEnabled( enabled );
        } // project is ready to analyze also
        else {
          action.setEnabled( false );
        }
      }
    }
  }

  /**
   * dispose the window
   */
  public void dispose() {
    window = null; // there is nothing to dispose
  }

  /**
   * init the window
   * @param window
   */
  public void init(IWorkbenchWindow window) {
    this.window = window;
  }
}
