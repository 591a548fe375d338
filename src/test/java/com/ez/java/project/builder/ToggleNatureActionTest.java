package com.ez.java.project.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.java.project.jsp.builder.JspResourceManager;
import com.ez.java.project.model.JavaProject;
import com.ez.java.project.test.InEclipse;
import com.ez.java.project.test.Workspaces;
import com.ez.workspace.model.EZWorkspace;

@RunWith(InEclipse.class)
public class ToggleNatureActionTest {

  /**
   * Runs a nature action as a menu click would: the id picks add or remove, and selectionChanged
   * must enable the action for the selected project, or the test fails before run.
   */
  public static void toggle(IProject p, String actionId) {
    IAction action = new Action() {
    };
    action.setId(actionId);
    ToggleNatureAction toggle = new ToggleNatureAction();
    toggle.selectionChanged(action, new StructuredSelection(p));
    assertTrue(action.isEnabled());
    toggle.run(action);
  }

  /** A project with src/, lib/ and a .classpath gets the nature and a model with those folders. */
  public static IProject javaProject(String name) throws Exception {
    IProject p = Workspaces.project(name);
    Workspaces.file(p, "src/a/A.java", "package a; public class A {}\n");
    Workspaces.file(p, "lib/readme.txt", "");
    // The x.jar entry names no existing file and bin is an output entry; the model is expected to
    // keep only src as a source folder and lib as a library.
    Workspaces.file(p, ".classpath", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<classpath>\n"
        + "<classpathentry kind=\"src\" path=\"src\"/>\n<classpathentry kind=\"lib\" path=\"lib\"/>\n"
        + "<classpathentry kind=\"lib\" path=\"x.jar\"/>\n<classpathentry kind=\"output\" path=\"bin\"/>\n</classpath>\n");
    toggle(p, "com.ez.java.project.builder.AddNatureAction");
    return p;
  }

  @Test
  public void addAndRemoveTheNature() throws Exception {
    IProject p = javaProject("toggled");
    assertTrue(p.hasNature(EZJavaNature.NATURE_ID));
    JavaProject model = (JavaProject) EZWorkspace.getInstance().getPrjModel(p);
    assertEquals(Set.of("src"), model.getInfo().getSourceFolders());
    assertEquals(Set.of("lib"), model.getInfo().getThirdPartyLibraries());
    // the info was saved and is read back by a new model
    assertEquals(Set.of("src"), new JavaProject(p, true).getInfo().getSourceFolders());

    // a new JSP gets its resource id
    IFile jsp = Workspaces.file(p, "web/index.jsp", "<html/>");
    // The auto-build is awaited so the builder has handled the new JSP before its id is asked for.
    Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
    assertEquals("1", JspResourceManager.getInstance().getResourceId(model, jsp));
    // as after a restart, before the init job has read the ids: the id stored on the file is found
    assertEquals("1", new JspResourceManager().getResourceId(model, jsp));

    toggle(p, "com.ez.java.project.builder.RemoveNatureAction");
    assertFalse(p.hasNature(EZJavaNature.NATURE_ID));
    // Once the nature is removed the workspace holds no model for the project.
    assertNull(EZWorkspace.getInstance().getPrjModel(p));
  }
}
