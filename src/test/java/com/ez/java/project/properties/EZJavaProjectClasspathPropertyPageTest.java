/*
 * Opens the classpath property page for a project with the nature, types a path into the page's
 * text field and presses OK. It then reads a new JavaProject to check that the value was saved in
 * the project's info.
 */
package com.ez.java.project.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.java.project.builder.ToggleNatureActionTest;
import com.ez.java.project.model.JavaProject;
import com.ez.java.project.test.InEclipse;

@RunWith(InEclipse.class)
public class EZJavaProjectClasspathPropertyPageTest {

  /** The page of a project with the nature saves the edited external classpath in the project's info. */
  @Test
  public void okSavesTheClasspath() throws Exception {
    IProject p = ToggleNatureActionTest.javaProject("classpathPage");
    Shell shell = new Shell(Display.getDefault());
    try {
      EZJavaProjectClasspathPropertyPage page = new EZJavaProjectClasspathPropertyPage();
      page.setElement(p);
      page.createControl(shell);
      Text txt = null;
      // The field is looked for among the children of the page's first child composite. The last
      // Text there is used, and if none exists, setText throws a NullPointerException.
      for (Control c : ((Composite) ((Composite) page.getControl()).getChildren()[0]).getChildren()) {
        if (c instanceof Text) txt = (Text) c;
      }
      txt.setText("/opt/x.jar");
      assertTrue(page.performOk());
      // A new JavaProject is read rather than the page's own model, so the value must have reached
      // the info.
      assertEquals("/opt/x.jar", new JavaProject(p, true).getInfo().getClasspath());
    } finally {
      shell.dispose();
    }
  }
}
