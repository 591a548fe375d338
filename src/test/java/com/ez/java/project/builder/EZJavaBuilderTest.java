/*
 * Tests that the project builder fills a project's repository database on full, incremental and
 * clean builds, and that it marks compile errors. Each test makes a workspace project and points
 * it at a repository with Repositories.settings. It then writes sources, adds the nature through
 * the add-nature action, and builds through the build helper. Results are read back from the
 * database: classes gives the sorted qualified class names, and functions counts the rows of the
 * functions table. classes is package-visible so the shared-project tests reuse it.
 */
package com.ez.java.project.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.java.project.graphs.rao.AllClassesRAO;
import com.ez.java.project.graphs.rao.ImportInheritObject;
import com.ez.java.project.reports.db.DBConnection;
import com.ez.java.project.test.InEclipse;
import com.ez.java.project.test.Repositories;
import com.ez.java.project.test.Workspaces;

@RunWith(InEclipse.class)
public class EZJavaBuilderTest {

  /**
   * Waits for every auto-build job first, so the explicit build starts only after any auto-build
   * queued by the preceding file writes has finished.
   */
  private static void build(IProject p, int kind) throws Exception {
    Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
    p.build(kind, null);
  }

  /**
   * The visitor returns true to descend into every folder under src, so files in all packages
   * reach AllClassesRAO. The TreeSet sorts the names and collapses duplicates, which keeps the
   * string stable, e.g. "[a.Base, a.Shape, b.Circle]".
   */
  static String classes(IProject p) throws Exception {
    List<IResource> files = new ArrayList<>();
    p.getFolder("src").accept(r -> {
      if (r.getType() == IResource.FILE) files.add(r);
      return true;
    });
    TreeSet<String> names = new TreeSet<>();
    try (Connection c = DBConnection.getConnection(p, null, null)) {
      for (ImportInheritObject o : new AllClassesRAO(files, c).computeResultsAsList()) {
        names.add(o.getPackage() + "." + o.getName());
      }
    }
    return names.toString();
  }

  /**
   * COUNT(*) always returns one row, so a single next() positions the result set on it.
   */
  private static int functions(IProject p) throws Exception {
    try (Connection c = DBConnection.getConnection(p, null, null);
        ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM functions")) {
      rs.next();
      return rs.getInt(1);
    }
  }

  @Test
  public void buildsTheProjectIntoItsRepository() throws Exception {
    IProject p = Workspaces.project("built");
    Repositories.settings(p, "built", "sa", "pw");
    Workspaces.file(p, ".classpath", "<classpath><classpathentry kind=\"src\" path=\"src\"/></classpath>\n");
    Workspaces.file(p, "src/a/Base.java", "package a;\npublic class Base {\n  public void run() { step(); }\n  void step() {}\n}\n");
    Workspaces.file(p, "src/a/Shape.java", "package a;\npublic interface Shape {\n  double area();\n}\n");
    Workspaces.file(p, "src/b/Circle.java", "package b;\nimport a.*;\npublic class Circle extends Base implements Shape {\n"
        + "  public double area() { run(); return 1; }\n}\n");
    // Adding the nature is what puts the builder on the project before the first build.
    ToggleNatureActionTest.toggle(p, "com.ez.java.project.builder.AddNatureAction");

    build(p, IncrementalProjectBuilder.FULL_BUILD);
    assertEquals("[a.Base, a.Shape, b.Circle]", classes(p));
    // Four functions: run and step in Base, area in Shape and area in Circle.
    assertEquals(4, functions(p));

    // Base loses step and Shape is deleted, so the incremental build has to remove rows as well as
    // add them. Only run and Circle.area remain, which gives 2, and Circle stays although its
    // interface is gone.
    Workspaces.file(p, "src/a/Base.java", "package a;\npublic class Base {\n  public void run() {}\n}\n");
    p.getFile("src/a/Shape.java").delete(true, null);
    build(p, IncrementalProjectBuilder.INCREMENTAL_BUILD);
    assertEquals("[a.Base, b.Circle]", classes(p));
    assertEquals(2, functions(p));

    // A clean build empties the repository of classes.
    build(p, IncrementalProjectBuilder.CLEAN_BUILD);
    assertEquals("[]", classes(p));
  }

  /** The nature keeps the second builder id that a project's build spec already holds, and that builder builds. */
  @Test
  public void secondBuilderIdBuildsToo() throws Exception {
    IProject p = Workspaces.project("builtNoPropPage");
    Repositories.settings(p, "builtNoPropPage", "sa", "pw");
    Workspaces.file(p, ".classpath", "<classpath><classpathentry kind=\"src\" path=\"src\"/></classpath>\n");
    Workspaces.file(p, "src/a/Base.java", "package a;\npublic class Base {\n}\n");
    // The build spec is preset to hold only the no-property-page builder id before the nature is
    // added.
    IProjectDescription d = p.getDescription();
    ICommand command = d.newCommand();
    command.setBuilderName(EZJavaBuilder.BUILDER_ID_NOPROPPAGE);
    d.setBuildSpec(new ICommand[] {command});
    p.setDescription(d, null);
    ToggleNatureActionTest.toggle(p, "com.ez.java.project.builder.AddNatureAction");

    build(p, IncrementalProjectBuilder.FULL_BUILD);
    // After the build, the standard builder id appears nowhere in the spec.
    for (ICommand c : p.getDescription().getBuildSpec()) {
      assertFalse(EZJavaBuilder.BUILDER_ID.equals(c.getBuilderName()));
    }
    assertEquals("[a.Base]", classes(p));
  }

  /** A compile error is a problem marker at its line and characters, which the next build of the fixed file drops. */
  @Test
  public void compileErrorsAreMarked() throws Exception {
    IProject p = ToggleNatureActionTest.javaProject("builtWithError");
    Repositories.settings(p, "builtWithError", "sa", "pw");
    String text = "package a;\npublic class Bad {\n  void f() { undefined(); }\n}\n";
    IFile bad = Workspaces.file(p, "src/a/Bad.java", text);
    build(p, IncrementalProjectBuilder.FULL_BUILD);
    IMarker[] markers = p.findMarkers(EZJavaBuilder.MARKER_TYPE, true, IResource.DEPTH_INFINITE);
    assertEquals(1, markers.length);
    assertEquals(bad, markers[0].getResource());
    assertEquals(3, markers[0].getAttribute(IMarker.LINE_NUMBER, -1));
    // The offsets index the whole file text: "package a;\n" is 11 characters and "public class Bad
    // {\n" is 19, so 30 plus "  void f() { " (13) puts the start at 43 and the end at 52, exactly
    // the identifier.
    assertEquals("undefined", text.substring(markers[0].getAttribute(IMarker.CHAR_START, -1), markers[0].getAttribute(IMarker.CHAR_END, -1)));

    // The file is rewritten without the call, so the incremental build must clear the marker it
    // set before.
    Workspaces.file(p, "src/a/Bad.java", "package a;\npublic class Bad {\n}\n");
    build(p, IncrementalProjectBuilder.INCREMENTAL_BUILD);
    assertEquals(0, p.findMarkers(EZJavaBuilder.MARKER_TYPE, true, IResource.DEPTH_INFINITE).length);
  }
}
