/*
 * Adapts the generic new-project wizard to Java projects by supplying JavaProjectFoldersPage as
 * its folders page. All other wizard steps, including the settings page that the folders page
 * reads for the project name and location, come from NewProjectWizard.
 */
package com.ez.java.project.wizard;

import com.ez.java.project.model.JavaProject;
import com.ez.workspace.mu.client.wizard.NewProjectWizard;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewJavaProjectWizard extends NewProjectWizard {
   public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n" + "5737-B16\n" + "\ufffd\ufffd Copyright Acme Software 2003, 2016.\n"
                                          + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
                                          + "restricted by GSA ADP Schedule Contract with Acme Software.\n\n";

   private static Logger L = LoggerFactory.getLogger(NewJavaProjectWizard.class);

   private IWorkbench workbench;

   private WizardNewProjectCreationPage namePage;

   private JavaProject prjModel;

   @Override
   protected void initializeFoldersPage() {
      // This hook fills the inherited folderPage field, and the page it creates later builds the
      // CreateJavaSharedPrj command.
      folderPage = new JavaProjectFoldersPage("javaFolderPage");
   }

}
