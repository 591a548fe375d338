/*
 * Checks ProjectManager.getProject against one project's repository: before any insert nothing is
 * found, and once a project is stored with session id s1, only that id finds it.
 */
package com.ez.analysis.db.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.eclipse.core.resources.IProject;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.analysis.db.model.Project;
import com.ez.java.project.test.InEclipse;
import com.ez.java.project.test.Repositories;
import com.ez.java.project.test.Workspaces;

@RunWith(InEclipse.class)
public class ProjectManagerTest {

  @Test
  public void findsTheStoredProjectOfItsSidOnly() throws Exception {
    IProject p = Workspaces.project("repoRows");
    Repositories.settings(p, "repoRows", "sa", "secret");
    ProjectManager pm = AccessPoint.getProjectManager("repoRows", null, null);
    assertNull(pm.getProject("repoRows", "s1", null, ProjectManager.JAVA_PROJECT, false));

    Project stored = new Project("repoRows", ProjectManager.JAVA_PROJECT, "s1");
    pm.insertProject(stored);
    // insertProject sets the id on the object it was given.
    assertNotNull(stored.getId());

    assertEquals(stored.getId(), pm.getProject("repoRows", "s1", null, ProjectManager.JAVA_PROJECT, false).getId());
    assertNull(pm.getProject("repoRows", "s2", null, ProjectManager.JAVA_PROJECT, false));
    assertNull(pm.getProject("repoRows", null, null, ProjectManager.JAVA_PROJECT, false));
    // A lookup without a session id misses the s1 row; with the create flag and a path it makes a
    // row, which the next sid-less lookup returns.
    Project created = pm.getProject("repoRows", null, "/w/repoRows", ProjectManager.JAVA_PROJECT, true);
    assertEquals(created.getId(), pm.getProject("repoRows", null, null, ProjectManager.JAVA_PROJECT, false).getId());
  }
}
