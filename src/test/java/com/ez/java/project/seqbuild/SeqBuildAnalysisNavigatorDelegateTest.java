/*
 * Checks that the sequential build navigator action writes a newly added file's classes to the
 * repository while automatic building is off. The test builds a Java project, turns auto-build off
 * and adds B.java, then confirms the repository holds no class for it. It runs the action on a
 * selection of the project and file, joins the build job found by its message name, and reads the
 * class names again. Auto-build is restored in finally.
 */
package com.ez.java.project.seqbuild;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.java.project.builder.ToggleNatureActionTest;
import com.ez.java.project.graphs.rao.AllClassesRAO;
import com.ez.java.project.graphs.rao.ImportInheritObject;
import com.ez.java.project.internal.Messages;
import com.ez.java.project.reports.db.DBConnection;
import com.ez.java.project.test.InEclipse;
import com.ez.java.project.test.Repositories;
import com.ez.java.project.test.Workspaces;

@RunWith(InEclipse.class)
public class SeqBuildAnalysisNavigatorDelegateTest {

  /**
   * Reads the classes stored in the repository for one file through AllClassesRAO on a fresh
   * connection. The TreeSet sorts and removes duplicate names, and its toString gives the
   * bracketed form compared below, for example "[a.B]".
   */
  private static String classes(IProject p, IResource file) throws Exception {
    TreeSet<String> names = new TreeSet<>();
    try (Connection c = DBConnection.getConnection(p, null, null)) {
      for (ImportInheritObject o : new AllClassesRAO(List.of(file), c).computeResultsAsList()) {
        names.add(o.getPackage() + "." + o.getName());
      }
    }
    return names.toString();
  }

  /** A file added while the workspace does not build automatically is written to the repository by the action. */
  @Test
  public void buildsTheSelectedFile() throws Exception {
    IWorkspace ws = ResourcesPlugin.getWorkspace();
    IProject p = Workspaces.project("seqbuild");
    Repositories.settings(p, "seqbuild", "sa", "pw");
    Workspaces.file(p, ".classpath", "<classpath><classpathentry kind=\"src\" path=\"src\"/></classpath>\n");
    Workspaces.file(p, "src/a/A.java", "package a;\npublic class A {\n}\n");
    ToggleNatureActionTest.toggle(p, "com.ez.java.project.builder.AddNatureAction");
    // Joining the auto-build family before the full build keeps the two builds from overlapping.
    Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
    p.build(IncrementalProjectBuilder.FULL_BUILD, null);

    IWorkspaceDescription d = ws.getDescription();
    // Auto-build is switched off before B.java is created, so only the action can write B to the
    // repository.
    d.setAutoBuilding(false);
    ws.setDescription(d);
    try {
      IFile b = Workspaces.file(p, "src/a/B.java", "package a;\npublic class B extends A {\n}\n");
      // An empty list confirms that B is not yet in the repository before the action runs.
      assertEquals("[]", classes(p, b));

      SeqBuildAnalysisNavigatorDelegate delegate = new SeqBuildAnalysisNavigatorDelegate();
      IAction action = new Action() {
      };
      // The tree path holds the project and then the file, the form a navigator selection of B
      // takes.
      delegate.selectionChanged(action, new TreeSelection(new TreePath(new Object[] { p, b })));
      delegate.run(action);
      // The action's build job is recognised by the name stored under the same message key. Every
      // job with that name among all known jobs is joined, so the check below runs after the
      // build.
      String name = Messages.getString(SeqBuildAnalysisNavigatorDelegate.class, "job.build.task.name");
      for (Job j : Job.getJobManager().find(null)) {
        if (name.equals(j.getName())) {
          j.join();
        }
      }
      assertEquals("[a.B]", classes(p, b));
    } finally {
      // Restoring auto-build in finally keeps later tests building automatically even when an
      // assertion fails.
      d.setAutoBuilding(true);
      ws.setDescription(d);
    }
  }
}
