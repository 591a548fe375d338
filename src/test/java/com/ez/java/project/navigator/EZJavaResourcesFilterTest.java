/*
 * Checks which files the navigator filter lets through, asking about each file with a tree path
 * made of the project and the file's parent folder. Seven empty files are made in lib, src and web
 * folders, and the paths that are shown are joined in order into one string.
 */
package com.ez.java.project.navigator;

import static org.junit.Assert.assertEquals;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.TreePath;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.java.project.builder.ToggleNatureActionTest;
import com.ez.java.project.test.InEclipse;
import com.ez.java.project.test.Workspaces;

@RunWith(InEclipse.class)
public class EZJavaResourcesFilterTest {

  /**
   * select gets a null viewer and a path holding only the project and the file's direct parent.
   */
  private static boolean shown(EZJavaResourcesFilter filter, IFile file) {
    return filter.select(null, new TreePath(new Object[] { file.getProject(), file.getParent() }), file);
  }

  /** Library folders show jars, source folders java files, other folders any file with an extension. */
  @Test
  public void showsTheFilesOfEachKindOfFolder() throws Exception {
    IProject p = ToggleNatureActionTest.javaProject("filtered");
    EZJavaResourcesFilter filter = new EZJavaResourcesFilter();
    String shown = "";
    for (String path : new String[] { "lib/x.jar", "lib/readme.txt", "src/a/A.java", "src/a/notes.txt", "src/a/README",
        "web/index.jsp", "web/LICENSE" }) {
      // README and LICENSE have no extension and stay hidden. readme.txt in lib and notes.txt in
      // src are hidden because those folders let through only jars and java files.
      if (shown(filter, Workspaces.file(p, path, ""))) shown += path + " ";
    }
    assertEquals("lib/x.jar src/a/A.java web/index.jsp ", shown);
  }
}
