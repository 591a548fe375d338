/*
 * Lets the user start a resource dependency analysis from a tree selection of projects, HTML files
 * or JSP files. The workbench calls selectionChanged first; it keeps the selection and enables the
 * action only for a supported selection that the registry check also allows. When the action runs,
 * run turns the stored selection into analysis input types plus a set of project IDs for the
 * scope, then finds the matching analysis and executes it. The selection field is the only state
 * the two methods share.
 */
package com.ez.java.project.graphs.resdep;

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
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResDependencyNavigatorDelegate implements IActionDelegate
{
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n" + //$NON-NLS-1$
                                         "5737-B16\n" + //$NON-NLS-1$
                                         "\ufffd\ufffd Copyright Sample Vendor 2003, 2016.\n" + //$NON-NLS-1$
                                         "US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
                                         "restricted by GSA ADP Schedule Contract with Sample Vendor.\n\n"; //$NON-NLS-1$

  private final static Logger L = LoggerFactory.getLogger(ResDependencyNavigatorDelegate.class);
  /**
   * Set by selectionChanged, including to null or non-tree selections; run does nothing unless it
   * holds a TreeSelection.
   */
  private ISelection selection = null;

  @SuppressWarnings("unchecked")
  public void run(IAction action)
  {
    if (this.selection != null)
    {
      L.trace("{}", this.selection); //$NON-NLS-1$
      if (!(this.selection instanceof TreeSelection)) return;

      List sel = ((TreeSelection) this.selection).toList();
      EZWorkspace wk = EZWorkspace.getInstance();

      EZObjectType inputType = null;
      // A set, so several files from one project add their project to the scope only once.
      Set<EZEntityID> scopeSet = new HashSet<>();
      List inputIDs = new ArrayList();
      int type = -1;

      Iterator sit = sel.iterator();
      while (sit.hasNext())
      {
        Object obj = sit.next();
        if (obj instanceof IProject)
        {
          IProject iProj = (IProject) obj;
          EZEntityID projID = wk.getProjID(iProj);
          // Projects that the workspace model does not know are skipped and add neither input nor
          // scope.
          if (null == projID) continue;

          // create workspace (project) input type
          inputType = new EZJavaProject();
          inputType.setEntID(projID);
          inputType.setName(iProj.getName());
          inputType.setContext(NavigatorContext.class);

          scopeSet.add(projID);
          inputIDs.add(inputType);
        }

        if (obj instanceof IFile)
        {
          // file case
          IFile file = (IFile) obj;
          // The workspace model ID of the file carries both a proxy segment, which gives the
          // resource type, and a project segment.
          EZEntityID id = wk.getModelEntityID(file);
          EZProxyIDSg proxySg = (EZProxyIDSg) id.getSegment(EZProxyIDSg.class);
          EZProjectIDSg projIDSg = (EZProjectIDSg) id.getSegment(EZProjectIDSg.class);

          // The scope entry is a new ID holding only the project segment, so it names the file's
          // project and not the file.
          EZEntityID projID = new EZEntityID();
          projID.addSegment(projIDSg);
          scopeSet.add(projID);

          EZProxy proxy = proxySg.getProxy();
          type = proxy.getType();
          // If no input type applies to this resource type, the file adds nothing to the inputs,
          // yet its project stays in the scope and inputType is left null.
          inputType = Utils.createApplicableInputType(type);

          if (null != inputType)
          {
            inputType.setEntID(id);
            inputType.setName(file.getName());
            inputType.setContext(NavigatorContext.class);
            inputIDs.add(inputType);
          }
        }
      }

      // inputType holds whatever the last project or file element in the selection set, so the
      // analysis type is looked up from that element alone; elements that are neither projects nor
      // files change nothing.
      EZAnalysisType analysisType = wk.getSpecificAnalysisType(inputType, ResourceDependencyAnalysis.class);

      if (null != analysisType)
      {
        EZAnalysis analysis = analysisType.getImplementorInstance();
        if (null != analysis)
        {
          analysis.setInputs(inputIDs);
          // The scope set holds the project IDs gathered above; inputs and scope must be set
          // before execute.
          analysis.setScope(1, scopeSet);
          analysis.execute();
        }
      }
    }
  }

  /**
   * Standard method invoked when selection changed
   */
  @SuppressWarnings("rawtypes")
  public void selectionChanged(IAction action, ISelection selection)
  {
    // Stored before any checks, so run later sees exactly what was selected, even when the action
    // is disabled.
    this.selection = selection;

    if (null != selection)
    {
      L.info("selection: {}", selection); //$NON-NLS-1$

      if (!(selection instanceof TreeSelection))
      {
        return;
      }
      List sl = ((TreeSelection) selection).toList();
      boolean enabled = true;
      // If the selection is not ready for analysis, the action is disabled and no element is
      // inspected.
      boolean canMakeAnalyze = com.ez.workspace.mu.client.Utils.readyToAnalyse(sl);
      if (canMakeAnalyze)
      {
        Iterator sit = sl.iterator();
        while (sit.hasNext())
        {
          Object obj = sit.next();
          if (!enabled)
            break;
          // Each element starts as rejected, and the loop breaks before the next element if it
          // stayed rejected. For example, [a.jsp, b.html] keeps enabled true, while a file outside
          // a JavaProject stops the loop with enabled false.
          enabled = false;
          if (obj instanceof IFile)
          {
            IResource file = (IResource) obj;
            EZProject prj = EZWorkspace.getInstance().getPrjModel(file.getProject());
            if (!(prj instanceof JavaProject))
              break;
            // The resource type decides whether a file is accepted; only types 11 and 13 enable
            // the action.
            int kind = ((JavaProject) prj).getResourceType(file, null, true);
            // only HTML (13) and JSP (11) resources are supported
            switch (kind)
            {
              case 11:
              case 13:
                enabled = true;
                break;
              default:
                enabled = false;
            }
          }
          // A project is accepted only as the sole selected element; with two elements, such as a
          // project and a file, the project leaves enabled false.
          if (obj instanceof IProject)
            if (sl.size() == 1)
            {
              enabled = true;
              break;
            }
        }// while
        if (enabled)
        {
          Registry reg = Registry.getInstance();
          String className = ResourceDependencyAnalysis.class.getName();
          // Even a valid selection stays disabled unless the registry check passes for the
          // analysis class name.
          enabled = reg.check(className);
          // Tells preference store listeners about the new enablement through an "action" property
          // change with old value false.
          PlatformUI.getPreferenceStore().firePropertyChangeEvent("action", new Boolean(false), new Boolean(enabled));
        }
        action.setEnabled(enabled);
      }
      else
        action.setEnabled(false);
    }
  }

}
