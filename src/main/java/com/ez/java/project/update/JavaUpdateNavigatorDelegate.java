/*
 * Eclipse action delegate that enables and runs the Java update analysis on projects selected in a
 * navigator tree. selectionChanged stores the selection and enables the action only if Utils
 * accepts it, a lone selected project is a JavaProject in the workspace model, and the Registry
 * check passes for the analysis class. run reads that stored selection and turns each project
 * known to the workspace into an EZJavaProject input. It then hands the inputs and their ids to
 * buildAnalysis, which resolves the analysis type for each input and executes once.
 */
package com.ez.java.project.update;

import com.ez.internal.analysis.config.context.NavigatorContext;
import com.ez.internal.analysis.config.inputs.EZJavaProject;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.java.project.model.JavaProject;
import com.ez.protection.Registry;
import com.ez.workspace.analysis.EZAnalysis;
import com.ez.workspace.analysis.EZAnalysisType;
import com.ez.workspace.model.EZProject;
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
 * GUI to run Java update analysis.
 *
 */
public class JavaUpdateNavigatorDelegate implements IActionDelegate {
  /** Copyright marker. */
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor Inc.\n" //$NON-NLS-1$
      + "5737-B16\n" //$NON-NLS-1$
      + "\ufffd\ufffd Copyright Example Vendor Inc. 2003, 2016.\n" //$NON-NLS-1$
      + "US Government Users Restricted Rights - Use, duplication or disclosure\n" //$NON-NLS-1$
      + "restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n"; //$NON-NLS-1$

  /**
   * One logger shared by all delegate instances.
   */
  private static Logger L = LoggerFactory.getLogger(JavaUpdateNavigatorDelegate.class);

  /** Selection */
  private ISelection selection = null;

  /**
   * @param action
   *          the action proxy that handles the presentation portion of the action
   * 
   * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
   */
  public void run(IAction action) {
    // Holds one EZObjectType per accepted project, while scopeSet holds their ids; the set
    // collapses duplicate ids, but the list does not.
    List inputIDs = new ArrayList();
    Set<EZEntityID> scopeSet = new HashSet<EZEntityID>();
    // With no selection stored, nothing is built or run.
    if (selection != null) {
      L.debug("{}", selection); //$NON-NLS-1$

      // A selection that is not a TreeSelection leaves both collections empty, and buildAnalysis
      // then does nothing because the input list has size 0.
      if (selection instanceof TreeSelection) {
        // collect the selected projects
        List sel = ((TreeSelection) selection).toList();

        EZWorkspace wk = EZWorkspace.getInstance();
        EZObjectType input = null;

        for (Object o : sel) {
          if (o instanceof IProject) {
            IProject project = (IProject) o;
            EZEntityID projID = wk.getProjID(project);

            // Projects the workspace has no id for are skipped, so they reach neither the inputs
            // nor the scope.
            if (projID == null) {
              continue;
            }

            // A fresh input object is made for each project; only the variable is reused.
            input = new EZJavaProject();
            input.setEntID(projID);
            input.setName(project.getName());
            input.setContext(NavigatorContext.class);
            scopeSet.add(projID);
            inputIDs.add(input);
          }
        }
      }

      // Called once with all selected projects together, not once per project.
      buildAnalysis(scopeSet, inputIDs);
    }
  }

  /**
   * @param action
   *          the action proxy that handles presentation portion of the action
   * @param selection
   *          the current selection, or <code>null</code> if there is no selection.
   * 
   * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
   *      org.eclipse.jface.viewers.ISelection)
   */
  public void selectionChanged(IAction action, ISelection selection) {
    // Stored even when null, so run always sees the latest selection.
    this.selection = selection;
    if (selection != null) {
      L.info("selection: {}", selection); //$NON-NLS-1$

      if (selection instanceof TreeSelection) {
        boolean canMakeAnalyze;
        boolean enabled;
        List sl = ((TreeSelection) selection).toList();
        enabled = true;
        // If Utils rejects the selection, the action is disabled at the else branch and no further
        // checks run.
        canMakeAnalyze = Utils.readyToAnalyseOneProj(sl);

        if (canMakeAnalyze == true) {
          Iterator sit = sl.iterator();
          Object obj;

          while (sit.hasNext()) {
            obj = sit.next();

            if (obj instanceof IProject) {
              // The Java-model check applies only when exactly one element is selected; with two
              // projects accepted by Utils, enabled stays true from the line above and only the
              // registry check decides.
              if (sl.size() == 1) {
                IProject iprj = (IProject) obj;
                EZProject prj = EZWorkspace.getInstance().getPrjModel(iprj);

                if (prj instanceof JavaProject) {
                  enabled = true;
                } else {
                  // A single non-Java project disables the action, and the break ends the scan.
                  enabled = false;
                  break;
                }
              }
            }
          }

          if (enabled == true) {
            Registry reg = Registry.getInstance();
            String className = JavaUpdateAnalysis.class.getName();
            // The registry result for this analysis class name becomes the final enabled state.
            enabled = reg.check(className);
            // Listeners on the preference store receive an "action" change whose old value is
            // always false and whose new value is the computed state.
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
   * Builds and runs the update analysis for the given inputs.
   * 
   * @param scopeSet
   *          ids of the selected projects
   * @param inputsAnalysis
   *          project inputs
   */
  public void buildAnalysis(Set scopeSet, List inputsAnalysis) {
    // Holds the implementor from the last input whose type resolved; with inputs A, B and C where
    // only B has no type, inputs become A and C and the analysis comes from C.
    EZAnalysis analysis = null;
    List inputs = new ArrayList();

    if (inputsAnalysis != null && inputsAnalysis.size() > 0) {
      for (int i = 0; i < inputsAnalysis.size(); i++) {
        EZObjectType inputType = (EZObjectType) inputsAnalysis.get(i);
        EZWorkspace wk = EZWorkspace.getInstance();
        EZAnalysisType analysisType = wk.getSpecificAnalysisType(inputType, JavaUpdateAnalysis.class);

        // Inputs without a matching analysis type are left out of the analysis inputs.
        if (analysisType != null) {
          analysis = analysisType.getImplementorInstance();
          inputs.add(inputType);
        }
      }

      if (analysis != null) {
        analysis.setInputs(inputs);
        // The full scopeSet is passed, including ids whose inputs were dropped at the type lookup.
        analysis.setScope(1, scopeSet);
        // Runs only if at least one input resolved an analysis type.
        analysis.execute();
      }
    }
  }
}
