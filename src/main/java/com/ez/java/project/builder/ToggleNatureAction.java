/*
 * Workbench object action that adds or removes the EZ Java nature on each project in the current
 * selection. selectionChanged stores the selection and enables the action only when the first
 * selected element resolves to an open project that is unshared or owned by the user, and that
 * passes mustDisable. run walks the stored selection, so it relies on selectionChanged having been
 * called first. Each element that is or adapts to an IProject goes to toggleNature, which either
 * strips the nature with its dependent natures and unregisters the project, or adds the nature
 * through addEZNature and registers the project.
 */
package com.ez.java.project.builder;

import com.ez.java.project.internal.Messages;
import com.ez.java.project.utils.EZJavaProjectLogUtil;
import com.ez.workspace.model.EZProject;
import com.ez.workspace.model.EZProjectInfo;
import com.ez.workspace.model.EZProjectInstantiator;
import com.ez.workspace.model.EZWorkspace;
import com.ez.workspace.mu.client.Utils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNatureDescriptor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ToggleNatureAction - action which adds or removes the EZ Java nature on one or more projects.
 *
 */
@SuppressWarnings("restriction")
public class ToggleNatureAction implements IObjectActionDelegate
{
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Contoso\n5737-B16\n\ufffd\ufffd Copyright Contoso Ltd. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Contoso Ltd.\n\n";
  private static final Logger L = LoggerFactory.getLogger(ToggleNatureAction.class);

  /**
   * Compared case-insensitively with the action id in mustDisable; the action with this id is
   * never disabled by the other-nature check.
   */
  private static final String REMOVE_ACTION_ID = "com.ez.java.project.builder.RemoveNatureAction";

  /**
   * Set by selectionChanged and read by run; while it is still null, run does nothing because null
   * fails the instanceof test.
   */
  private ISelection selection;

  /**
   * Resolved from the first selected element in selectionChanged; run resolves its own local
   * project per element and does not read this field.
   */
  private IProject project;

  /**
   * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
   */
  public void setActivePart(IAction action, IWorkbenchPart targetPart)
  {
    // nothing here
  }

  /**
   * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
   */
  public void run(IAction action)
  {
    // Selections that are not structured are ignored.
    if(selection instanceof IStructuredSelection)
    {
      for(Iterator it = ((IStructuredSelection)selection).iterator(); it.hasNext();)
      {
        Object element = it.next();
        IProject project = null;
        if(element instanceof IProject)
        {
          project = (IProject)element;
        }
        else if(element instanceof IAdaptable)
        {
          // Elements whose adapter returns null are skipped by the check below.
          project = (IProject)((IAdaptable)element).getAdapter(IProject.class);
        }
        if(project != null)
        {
          toggleNature(project);
        }
      }
    }
  }

  /**
   * @see IActionDelegate#selectionChanged(IAction, ISelection)
   */
  public void selectionChanged(IAction action, ISelection selection)
  {
    // Stored even when the selection is not structured, so run always sees the latest selection,
    // but enablement is only updated for structured ones.
    this.selection = selection;
    if(this.selection instanceof IStructuredSelection)
    {
      // Stays false for an empty selection, a closed project, or a shared project the user does
      // not own.
      boolean enabled = false;
      Object obj = ((IStructuredSelection)selection).getFirstElement();
      if(obj == null)
      {
        project = null;
      }
      else
      {
        if(obj instanceof IProject)
        {
          project = (IProject)obj;
        }
        else
        {
          project = (IProject)((IAdaptable)obj).getAdapter(IProject.class);
        }
        if(project != null && project.isOpen())
        {
          // A shared project can be toggled only by its owner; an unshared project skips the owner
          // check.
          boolean isShared = Utils.isProjectShared(project);
          if(isShared)
          {
            boolean isOwner = Utils.isOwner(project);
            if(isOwner)
            {
              enabled = !mustDisable(project, action);
            }
          }
          else
          {
            enabled = !mustDisable(project, action);
          }
        }
      }
      // Only the first element decides enablement, though run acts on every element.
      action.setEnabled(enabled);
    }
  }

  // restriction: any action other than the remove action is disabled
  // while the project has another EZ nature (annotation natures excepted)
  private boolean mustDisable(IProject project, IAction action)
  {
    boolean result = false;
    String javaNature = "com.ez.java.project.ezjavanature";
    String removeID   = REMOVE_ACTION_ID; 


    // The remove action skips the loop and keeps result false, so the nature can be removed even
    // when other EZ natures are present.
    if(!action.getId().equalsIgnoreCase(removeID))
    {
      try
      {
        IProjectDescription desc = project.getDescription();
        String[] allNatures = desc.getNatureIds();
        for(int i = 0; i < allNatures.length; i++)
        {
          String nat = allNatures[i];
          // The six-character prefix test is case-insensitive. For natures
          // {"com.ez.java.project.ezjavanature", "com.ez.annotations.a"} the result is false;
          // adding "com.ez.other" makes it true.
          if(nat.substring(0, 6).equalsIgnoreCase("com.ez") && !nat.startsWith("com.ez.annotations") && 
             !nat.equalsIgnoreCase(javaNature))
          {
            result = true;
          }
        }
      }
      catch(CoreException e)
      {
        // When the description cannot be read, the result stays false and the action remains
        // enabled.
        L.error("Cannot decide whether the project has eznatures ", e);
      }
    }
    return result;
  }

  private void toggleNature(IProject project)
  {
    try
    {
      IProjectDescription description = project.getDescription();
      String[] natures = description.getNatureIds();
      EZWorkspace ws = EZWorkspace.getInstance();

      Set toRemove = new HashSet();

      boolean mustRemove = false;

      for(int i = 0; i < natures.length; i++)
      {
        String natureId = natures[i];
        // Exact, case-sensitive match; finding it means the project already has the nature, so
        // this call removes it.
        if("com.ez.java.project.ezjavanature".equals(natureId))
        {
          mustRemove = true;
        }
        else
        {
          IWorkspace workspace = ResourcesPlugin.getWorkspace();
          IProjectNatureDescriptor desc = workspace.getNatureDescriptor(natureId);
          // Natures whose descriptors depend on the EZ Java nature are collected so they are
          // removed together with it.
          if(desc != null && com.ez.java.project.utils.Utils.dependsOnEZJavaNature(desc))
          {
            toRemove.add(desc.getNatureId());
          }
        }
      }

      // if it must remove the nature
      if(mustRemove)
      {
        // remove nature and extra natures for other components
        String[] newNatures = new String[natures.length - 1 - toRemove.size()];
        // j is the next free slot. Example: natures {A, ezjavanature, B} with B in toRemove give
        // an array of 3 - 1 - 1 = 1 slot, filled with A.
        int j = 0;
        for(int idx = 0; idx < natures.length; idx++)
        {
          String natId = natures[idx];
          if(!toRemove.contains(natId) && !natId.equalsIgnoreCase("com.ez.java.project.ezjavanature"))
          {
            newNatures[j] = natId;
            j++;
          }
        }
        description.setNatureIds(newNatures);
        // The new nature list takes effect only once the description is written back to the
        // project.
        project.setDescription(description, null);
        // The project is dropped from the EZ workspace after its nature list has been updated.
        ws.unregisterProject(project, true);
      }
      else
      {
        // The project lacked the nature, so it is added and the project is registered.
        addEZNature(project, description, ws);
      }
    }
    catch(CoreException e)
    {
      // Failures while reading or writing the description are logged as a warning; because the
      // exception is caught here, run goes on with the remaining selected projects.
      EZJavaProjectLogUtil.warn(Messages.getString(ToggleNatureAction.class, "setNature.error"), e);
    }
  }

  /**
   * Adds the EZ Java nature to the project, registers it in the EZ workspace and sets its project properties.
   */
  private void addEZNature(IProject project, IProjectDescription description, EZWorkspace ws) throws CoreException
  {
    // The nature is added first; the registration and instantiation below come after it.
    com.ez.java.project.utils.Utils.addEZJavaNature(project, description);

    // The same instantiator is passed to registerProject and used for instantiate below.
    EZProjectInstantiator instantiator = ws.getInstantiator(project);
    ws.registerProject(project, false, instantiator);

    // The null monitor discards progress reports; beginTask only gives it a task name and an
    // unknown amount of work.
    IProgressMonitor monitor = new NullProgressMonitor();
    monitor.beginTask(Messages.getString(ToggleNatureAction.class, "addNature.taskName"), IProgressMonitor.UNKNOWN);
    EZProject ezProject;
    ezProject = instantiator.instantiate(project, true);

    EZProjectInfo info = ezProject.getInfo();
    // The info of the newly instantiated EZ project supplies the values written into the project
    // properties.
    com.ez.java.project.utils.Utils.setElementsForProjectProperties(project, info, monitor, false);
  }
}
