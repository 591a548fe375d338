/*
 * Checks that testDBConnection follows the settings stored for the project: the same project
 * connects with the right password and fails after its settings are written again with a wrong
 * one.
 */
package com.ez.analysis.db.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IProject;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.java.project.test.InEclipse;
import com.ez.java.project.test.Repositories;
import com.ez.java.project.test.Workspaces;

@RunWith(InEclipse.class)
public class UtilsTest {

  @Test
  public void testDBConnectionIsFalseForAWrongStoredPassword() throws Exception {
    IProject p = Workspaces.project("repoPass");
    Repositories.settings(p, "repoPass", "sa", "right");
    assertTrue(Utils.testDBConnection(null, p));

    Repositories.settings(p, "repoPass", "sa", "wrong");
    assertFalse(Utils.testDBConnection(null, p));
  }
}
