package com.ez.java.project.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import com.ez.workspace.model.EZWorkspace;

@RunWith(InEclipse.class)
public class NewJavaProjectWizardTest {

  private final Shell shell = new Shell(Display.getDefault());

  @After
  public void close() {
    shell.dispose();
  }

  /** The text field after the label, as the user sees it. */
  private static Text field(Composite parent, String label) {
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

  private NewJavaProjectWizard wizard(String name) {
    NewJavaProjectWizard wizard = new NewJavaProjectWizard();
    wizard.init(null, null);
    wizard.addPages();
    wizard.createPageControls(shell);
    Composite settings = (Composite) wizard.settingsPage.getControl();
    field(settings, "Project name:").setText(name);
    return wizard;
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
    assertEquals("pw", new PasswUtil(new SecretKeySpec(PasswUtil.KDBDEF, "DES")).decrypt(Utils.getProjectSQLPassw(p)));
    assertFalse(com.ez.workspace.mu.client.Utils.isProjectShared(p));
  }

  @Test
  public void aSharedProjectWithoutItsServerIsNotCreated() throws Exception {
    NewJavaProjectWizard wizard = wizard("sharedNoServer");
    Composite settings = (Composite) wizard.settingsPage.getControl();
    for (Control c : settings.getChildren()) {
      if (c instanceof Button && ((Button) c).getText().startsWith("Shared project")) {
        ((Button) c).setSelection(true);
      }
    }

    assertFalse(wizard.performFinish());

    assertTrue(wizard.getPage("javaFolderPage").getErrorMessage(),
        wizard.getPage("javaFolderPage").getErrorMessage().contains("multi-user server cannot be reached"));
    assertFalse(ResourcesPlugin.getWorkspace().getRoot().getProject("sharedNoServer").exists());
  }
}
