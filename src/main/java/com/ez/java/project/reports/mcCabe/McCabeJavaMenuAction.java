package com.ez.java.project.reports.mcCabe;

import com.ez.protection.Registry;
import com.ez.reports.core.ReportAbstractMenuAction;
import com.ez.reports.core.mcCabe.McCabeDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.PlatformUI;

/**
 * menu action for java mcCabe report, called from menu
 */
public class McCabeJavaMenuAction extends ReportAbstractMenuAction {

  /** the copyright string */
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Software Ltd\n5737-B16\n\ufffd\ufffd Copyright Sample Software Ltd 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Software Ltd.\n\n";

  /**
   * constructor
   */
  public McCabeJavaMenuAction() {
    // Only projects with this nature are offered in the report dialog.
    super(McCabeJavaAnalysis.class);
    projectNatures.add("com.ez.java.project.ezjavanature");
  }

  /**
   * sets the enablement based on whether the registry permits this analysis or not
   * @param action the action (it is only enabled, need/can not also change the text or icons)
   * @param selection the current selected object
   */
  @Override
  public void selectionChanged(IAction action, ISelection selection) {
    // Enablement depends only on the registry check, not on the selection.
    boolean enabled = false;

    Registry reg = Registry.getInstance();
    String className = McCabeJavaAnalysis.class.getName();
    enabled = reg.check(className);
    action.setEnabled(enabled);

    // Fires on every selection change with old value false, so listeners see a change whenever the
    // action is enabled.
    PlatformUI.getPreferenceStore().firePropertyChangeEvent( "action", new Boolean(false), new Boolean(enabled) );
  }

  /**
   * initialize the dialog
   */
  @Override
  protected void instantiateDialog() {
    // Null parent shell; the dialog uses the analysis class and natures fixed in the constructor.
    dialog = new McCabeDialog(null, analysisClass, projectNatures);
  }

}
