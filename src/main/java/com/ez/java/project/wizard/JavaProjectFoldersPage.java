/*
 * Wizard page where the user sets the folders of a new Java project: source, third-party
 * libraries, web source, classpath and generated JSP source. createControl lays out the text
 * fields with their defaults, and saveDataToModel later copies the non-empty ones into the page's
 * JavaProjectInfo, so createControl must run before any save. initCommand reads the project name
 * and location from the wizard's settings page and builds a CreateJavaSharedPrj command, passing
 * it this page's info object.
 */
package com.ez.java.project.wizard;

import com.ez.java.project.internal.Messages;
import com.ez.java.project.model.JavaProjectInfo;
import com.ez.workspace.mu.client.ClientAdapter;
import com.ez.workspace.mu.client.Utils;
import com.ez.workspace.mu.client.wizard.FoldersPage;
import com.ez.workspace.mu.client.wizard.NewProjectWizard;
import com.ez.workspace.mu.client.wizard.ProjectSettingsPage;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaProjectFoldersPage extends FoldersPage {
   public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n" + "5737-B16\n" + "\ufffd\ufffd Copyright Acme Software 2003, 2016.\n"
                                          + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
                                          + "restricted by GSA ADP Schedule Contract with Acme Software.\n\n";

   private static Logger L = LoggerFactory.getLogger(JavaProjectFoldersPage.class);

   private Status status;

   private Text srcTxt;
   private Text libTxt;
   private Text webTxt;
   private Text jspGenSrcTxt;
   private Text classPathTxt;

   private JavaProjectInfo info;
   private String projName;

   public JavaProjectFoldersPage(String arg0) {
      super(arg0);

      setTitle(Messages.getString(JavaProjectFoldersPage.class, "page.title"));
      setDescription(Messages.getString(JavaProjectFoldersPage.class, "page.description"));
      status = new Status(Status.OK, "not_used", Status.OK, "", null);
      // A single info object serves the whole life of the page; saves refill this object instead
      // of replacing it.
      info = new JavaProjectInfo(null);
   }

   @Override
   public void createControl(Composite parent) {
      Composite composite = new Composite(parent, SWT.NONE);
      // Two columns put each label beside its text field, while the heading and the separator span
      // both columns.
      composite.setLayout(new GridLayout(2, false));
      composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

      Label label = new Label(composite, SWT.NONE);
      label.setText(Messages.getString(JavaProjectFoldersPage.class, "label.text"));
      GridData data = new GridData();
      data.horizontalSpan = 2;
      data.grabExcessHorizontalSpace = true;
      data.horizontalAlignment = GridData.FILL;
      label.setLayoutData(data);

      label = new Label(composite, SWT.NONE);
      label.setText(Messages.getString(JavaProjectFoldersPage.class, "javaFolder.label"));
      srcTxt = new Text(composite, SWT.BORDER);
      // Source, library and generated JSP folders start with defaults; web source and classpath
      // start empty, so a save skips them unless the user types a value.
      srcTxt.setText("src");
      data = new GridData();
      data.grabExcessHorizontalSpace = true;
      data.horizontalAlignment = GridData.FILL;
      srcTxt.setLayoutData(data);

      label = new Label(composite, SWT.NONE);
      label.setText(Messages.getString(JavaProjectFoldersPage.class, "thirdPartyFolder.label"));
      libTxt = new Text(composite, SWT.BORDER);
      libTxt.setText("lib");
      data = new GridData();
      data.grabExcessHorizontalSpace = true;
      data.horizontalAlignment = GridData.FILL;
      libTxt.setLayoutData(data);

      label = new Label(composite, SWT.NONE);
      label.setText(Messages.getString(JavaProjectFoldersPage.class, "webSourceFolder.label"));
      webTxt = new Text(composite, SWT.BORDER);
      data = new GridData();
      data.grabExcessHorizontalSpace = true;
      data.horizontalAlignment = GridData.FILL;
      webTxt.setLayoutData(data);

      // The separator splits the folder fields from the classpath and generated JSP fields.
      label = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
      data = new GridData();
      data.grabExcessHorizontalSpace = true;
      data.horizontalAlignment = GridData.FILL;
      data.horizontalSpan = 2;
      label.setLayoutData(data);

      label = new Label(composite, SWT.NONE);
      label.setText(Messages.getString(JavaProjectFoldersPage.class, "project.classpath.label"));
      classPathTxt = new Text(composite, SWT.BORDER);
      data = new GridData();
      data.grabExcessHorizontalSpace = true;
      data.horizontalAlignment = GridData.FILL;
      classPathTxt.setLayoutData(data);

      label = new Label(composite, SWT.NONE);
      label.setText(Messages.getString(JavaProjectFoldersPage.class, "jspGenFolder.label"));
      jspGenSrcTxt = new Text(composite, SWT.BORDER);
      jspGenSrcTxt.setText("generated/jsp");
      data = new GridData();
      data.grabExcessHorizontalSpace = true;
      data.horizontalAlignment = GridData.FILL;
      jspGenSrcTxt.setLayoutData(data);

      setControl(composite);
   }

   @Override
   public boolean isPageComplete() {
      // The page always counts as complete, so the wizard can finish with the default folder
      // values.
      return true;
   }

   public JavaProjectInfo getProjectInfo() {
      return info;
   }

   @Override
   public void saveDataToModel() {

      // Every save cleans the info first and then adds each field in turn, leaving out any field
      // that is empty.
      info.clean();
      // add the lib folder
      if (!("".equals(libTxt.getText()))) {
         info.addLib(libTxt.getText());
      }

      // add the src folder
      if (!("".equals(srcTxt.getText()))) {
         info.addSrc(srcTxt.getText());
      }

      // add the web source folder
      if (!("".equals(webTxt.getText()))) {
         // The web source folder is tagged 10, unlike the generated JSP folder below, which is
         // tagged 20.
         info.addFolder(webTxt.getText(), 10);
      }

      // add the classpath value
      if (!("".equals(classPathTxt.getText()))) {
         info.setClassPath(classPathTxt.getText());
      }

      // add the generated jsp src folder
      if (!("".equals(jspGenSrcTxt.getText()))) {
         info.addFolder(jspGenSrcTxt.getText(), 20);
      }
   }

   @Override
   protected boolean initCommand() {
      // serverHost "" and rmiPort 0 stay in place when the project is local, because only the
      // remote branch reads the defaults.
      boolean isLocal = false;
      String serverHost = "";
      int rmiPort = 0;
      ProjectSettingsPage p = ((NewProjectWizard) getWizard()).settingsPage;
      projName = p.getProjectName();
      IPath path = p.getLocationPath();
      // A location path on the settings page makes the project local; without one the project is
      // remote and uses the default server host and port.
      if (path != null) {
         isLocal = true;
      }
      else {
         isLocal = false;
         serverHost = Utils.getDefaultServerHost();
         rmiPort = Utils.getDefaultServerPort();
      }
      L.debug("{} +.........+ {}", path, serverHost);
      // The command receives this page's info object, the same one that saveDataToModel fills,
      // along with the client stub from ClientAdapter.
      command = new CreateJavaSharedPrj(serverHost,
                                        ClientAdapter.getClient().getClientStub(),
                                        rmiPort, projName, path, isLocal, info);
      return true;
   }

}
