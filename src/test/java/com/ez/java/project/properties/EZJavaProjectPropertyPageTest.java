/*
 * Creates the project property page with a proxy container that records the ids passed to
 * openPage, clicks the page's first and third links, and builds the pages behind those ids from
 * the property page registry. The folders page is driven through a save that adds and creates
 * src2, then through a save that fails. The database page is given a repository name and login and
 * saved. registered finds and builds a page by id, and controls lists the controls of a type under
 * a root in pre-order.
 */
package com.ez.java.project.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.internal.utils.Utils;
import com.ez.java.project.builder.ToggleNatureActionTest;
import com.ez.java.project.model.JavaProject;
import com.ez.java.project.test.InEclipse;
import com.ez.java.project.test.Workspaces;
import com.ez.workspace.model.EZWorkspace;

@RunWith(InEclipse.class)
public class EZJavaProjectPropertyPageTest {

  /**
   * The page's links open, by their ids, the project's folders and repository database pages registered in plugin.xml,
   * which save what is edited.
   */
  @Test
  public void linksOpenTheFoldersAndDatabasePages() throws Exception {
    IProject p = ToggleNatureActionTest.javaProject("propertyLinks");
    Shell shell = new Shell(Display.getDefault());
    try {
      List<String> opened = new ArrayList<String>();
      EZJavaProjectPropertyPage root = new EZJavaProjectPropertyPage();
      // The proxy stands in for the workbench container. Every call returns true if the method
      // returns boolean and null otherwise. openPage only adds its first argument, the page id, to
      // opened, so a click opens no page.
      root.setContainer((IPreferencePageContainer) Proxy.newProxyInstance(getClass().getClassLoader(),
          new Class<?>[] {IPreferencePageContainer.class, IWorkbenchPreferenceContainer.class}, (o, m, a) -> {
            if (m.getName().equals("openPage")) opened.add((String) a[0]);
            return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
          }));
      root.setElement(p);
      root.createControl(shell);
      List<Control> links = controls(root.getControl(), Link.class);
      // The ids land in click order: opened.get(0) comes from the first link and opened.get(1)
      // from the third. The second link is not clicked.
      links.get(0).notifyListeners(SWT.Selection, new Event());
      links.get(2).notifyListeners(SWT.Selection, new Event());

      PropertyPage folders = registered(opened.get(0), p, shell);
      ((Text) controls(folders.getControl(), Text.class).get(0)).setText("src, src2");
      assertTrue(folders.performOk());
      // "src, src2" becomes the set of src and src2, and the folder src2 is created in the
      // project.
      assertEquals(Set.of("src", "src2"), new JavaProject(p, true).getInfo().getSourceFolders());
      assertTrue(p.getFolder("src2").exists());
      // a later kind whose folder can't be made leaves the earlier kinds of the model as they were
      Workspaces.file(p, "notAFolder", "");
      ((Text) controls(folders.getControl(), Text.class).get(0)).setText("src, src3");
      ((Text) controls(folders.getControl(), Text.class).get(1)).setText("lib, notAFolder");
      // The plain file notAFolder stops that folder from being made, so this save reports failure,
      // along with src3 entered in the first field.
      assertFalse(folders.performOk());
      // The workspace's live model is read rather than a new one, to show that even in memory the
      // source folders are still src and src2.
      assertEquals(Set.of("src", "src2"), ((JavaProject) EZWorkspace.getInstance().getPrjModel(p)).getInfo().getSourceFolders());

      PropertyPage db = registered(opened.get(1), p, shell);
      List<Control> texts = controls(db.getControl(), Text.class);
      ((Text) texts.get(3)).setText("linkedRepo");
      ((Text) texts.get(4)).setText("sa");
      ((Text) texts.get(5)).setText("secret");
      // The texts at indices 3, 4 and 5 take the repository name, user and password. After saving,
      // the project's database must be linkedRepo and a connection test must succeed.
      assertTrue(db.performOk());
      assertEquals("linkedRepo", Utils.getProjectDB(p));
      assertTrue(com.ez.analysis.db.utils.Utils.testDBConnection(null, p));
    } finally {
      shell.dispose();
    }
  }

  /** The property page registered in plugin.xml under the id, made for the project. */
  private static PropertyPage registered(String id, IProject p, Shell shell) throws Exception {
    // Searches every contribution to the org.eclipse.ui.propertyPages extension point. The first
    // one with the id is created from its class attribute and given the project before its control
    // is made.
    for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.propertyPages")) {
      if (id.equals(e.getAttribute("id"))) {
        PropertyPage page = (PropertyPage) e.createExecutableExtension("class");
        page.setElement(p);
        page.createControl(shell);
        return page;
      }
    }
    // An id missing from the registry fails the test here, not later with a null page.
    throw new AssertionError("no property page " + id);
  }

  /**
   * Adds the root itself when it matches, then recurses into composites, so matching controls at
   * any depth come out in pre-order.
   */
  private static List<Control> controls(Control c, Class<?> type) {
    List<Control> found = new ArrayList<Control>();
    if (type.isInstance(c)) {
      found.add(c);
    }
    if (c instanceof Composite) {
      for (Control child : ((Composite) c).getChildren()) {
        found.addAll(controls(child, type));
      }
    }
    return found;
  }
}
