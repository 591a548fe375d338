/*
 * Drives the new-project wizard without a dialog: each test builds the wizard's pages on a private
 * shell, types into fields found by their visible labels, calls performFinish directly, and then
 * checks the resulting workspace project, its nature, folders, model, database settings and shared
 * state. The local test needs no server; the failing shared test relies on no server port being
 * set, so the test that starts a server must clear it again in its finally block.
 */
package com.ez.java.project.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.Set;

import javax.crypto.spec.SecretKeySpec;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.internal.utils.PasswUtil;
import com.ez.internal.utils.Utils;
import com.ez.java.project.builder.EZJavaNature;
import com.ez.java.project.model.JavaProject;
import com.ez.java.project.test.InEclipse;
import com.ez.java.project.test.MuServers;
import com.ez.mu.server.MUServer;
import com.ez.workspace.model.EZWorkspace;
import com.ez.workspace.utils.EclipseProjectsUtils;

/**
 * The runner loads this class again through the plug-in bundle named by the test fragment's
 * Fragment-Host, so the tests see the plug-in and Eclipse classes as bundles do.
 */
@RunWith(InEclipse.class)
public class NewJavaProjectWizardTest {

  /**
   * JUnit makes a new instance per test method, so each test gets its own parent shell, which
   * close() disposes after the test.
   */
  private final Shell shell = new Shell(Display.getDefault());

  @After
  public void close() {
    shell.dispose();
  }

  /** The text field after the label, as the user sees it. */
  private static Text field(Composite parent, String label) {
    // Depth-first, first match wins; the field must be the very next sibling of its label,
    // otherwise the cast or the index fails.
    Control[] children = parent.getChildren();
    for (int i = 0; i < children.length; i++) {
      if (children[i] instanceof Label && label.equals(((Label) children[i]).getText())) return (Text) children[i + 1];
      if (children[i] instanceof Composite) {
        Text t = field((Composite) children[i], label);
        if (t != null) return t;
      }
    }
    return null;
  }

  /**
   * Same steps as the workbench takes, but init gets no workbench and no selection; the pages have
   * no controls, and so no fields to find, until createPageControls has run.
   */
  private NewJavaProjectWizard wizard(String name) {
    NewJavaProjectWizard wizard = new NewJavaProjectWizard();
    wizard.init(null, null);
    wizard.addPages();
    wizard.createPageControls(shell);
    Composite settings = (Composite) wizard.settingsPage.getControl();
    field(settings, "Project name:").setText(name);
    return wizard;
  }

  private static void share(NewJavaProjectWizard wizard) {
    // Only direct children of the settings page are searched; setSelection sends no selection
    // event, so listeners on the check box do not run.
    for (Control c : ((Composite) wizard.settingsPage.getControl()).getChildren()) {
      if (c instanceof Button && ((Button) c).getText().startsWith("Shared project")) {
        ((Button) c).setSelection(true);
      }
    }
  }

  @Test
  public void finishCreatesALocalProjectWithNatureFoldersAndDatabase() throws Exception {
    NewJavaProjectWizard wizard = wizard("created");
    Composite settings = (Composite) wizard.settingsPage.getControl();
    field(settings, "Database:").setText("createddb");
    assertFalse(wizard.canFinish()); // a named database needs its user
    field(settings, "User:").setText("sa");
    field(settings, "Password:").setText("pw");
    field((Composite) wizard.getPage("javaFolderPage").getControl(), "Web source folder:").setText("web");
    assertTrue(wizard.canFinish());

    // Finish runs directly, without a dialog or a progress monitor.
    assertTrue(wizard.performFinish());

    IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("created");
    assertTrue(p.hasNature(EZJavaNature.NATURE_ID));
    for (String folder : new String[] { "src", "lib", "web", "generated/jsp" }) {
      assertTrue(folder, p.getFolder(folder).exists());
    }
    JavaProject model = (JavaProject) EZWorkspace.getInstance().getPrjModel(p);
    assertEquals(Set.of("src"), model.getInfo().getSourceFolders());
    assertEquals(Set.of("web"), model.getInfo().getList(10));
    assertEquals("createddb", Utils.getProjectDB(p));
    assertEquals("sa", Utils.getProjectSQLUser(p));
    // The password is stored DES-encrypted with the shared default key, so decrypting it with that
    // key must give back "pw".
    assertEquals("pw", new PasswUtil(new SecretKeySpec(PasswUtil.KDBDEF, "DES")).decrypt(Utils.getProjectSQLPassw(p)));
    assertFalse(com.ez.workspace.mu.client.Utils.isProjectShared(p));
  }

  @Test
  public void aSharedProjectWithoutItsServerIsNotCreated() throws Exception {
    NewJavaProjectWizard wizard = wizard("sharedNoServer");
    share(wizard);

    // No server was started here, so finish fails, reports on the folder page and must leave no
    // project behind.
    assertFalse(wizard.performFinish());

    assertTrue(wizard.getPage("javaFolderPage").getErrorMessage(),
        wizard.getPage("javaFolderPage").getErrorMessage().contains("multi-user server cannot be reached"));
    assertFalse(ResourcesPlugin.getWorkspace().getRoot().getProject("sharedNoServer").exists());
  }

  /** A shared project goes to the server's workspace, and the server records it with the project's settings. */
  @Test
  public void finishCreatesASharedProjectThatTheServerRecords() throws Exception {
    // A fresh temporary folder serves as the server's workspace; MuServers.start binds a free port
    // and puts it in the preferences where new shared projects look for it.
    Path wksp = Files.createTempDirectory("mu");
    MUServer server = MuServers.start(wksp);
    try {
      NewJavaProjectWizard wizard = wizard("sharedCreated");
      share(wizard);
      Composite settings = (Composite) wizard.settingsPage.getControl();
      field(settings, "Database:").setText("shareddb");
      field(settings, "User:").setText("sa");

      assertTrue(wizard.getPage("javaFolderPage").getErrorMessage(), wizard.performFinish());

      IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("sharedCreated");
      // The project is placed inside the server's workspace folder, not in the Eclipse workspace.
      assertEquals(wksp.resolve("sharedCreated").toFile(), p.getLocation().toFile());
      assertTrue(p.hasNature(EZJavaNature.NATURE_ID));
      assertTrue(com.ez.workspace.mu.client.Utils.isProjectShared(p));
      assertTrue(com.ez.workspace.mu.client.Utils.isOwner(p));
      assertEquals("localhost", EclipseProjectsUtils.getProjectServer(p));
      Properties record = new Properties();
      // The server keeps a properties record per project under .mu, named after the project.
      try (InputStream in = Files.newInputStream(wksp.resolve(".mu/sharedCreated.properties"))) {
        record.load(in);
      }
      assertEquals(System.getProperty("user.name"), record.getProperty("owner"));
      assertEquals(EclipseProjectsUtils.getProjectSid(p), record.getProperty("sid"));
      assertEquals("shareddb", record.getProperty("database.name"));
      assertEquals("sa", record.getProperty("database.user"));
    } finally {
      // Forced deletion, with content, so later runs may reuse the name; stopping the server also
      // removes the port preference.
      ResourcesPlugin.getWorkspace().getRoot().getProject("sharedCreated").delete(true, true, null);
      MuServers.stop(server);
    }
  }
}
