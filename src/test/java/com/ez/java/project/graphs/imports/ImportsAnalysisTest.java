/*
 * Builds one small Java project in which Circle extends Base, implements Shape and imports both
 * classes plus java.util.*, then runs the imports analysis with different wizard options and
 * compares the drawn graph as sorted text. buildProject fills the shared static project before any
 * test runs. analyse ticks the wizard's check boxes, which checks collects, then runs the job and
 * reads the graph from the job's first content provider. edges labels each edge by its style and
 * colour. Both tests read the repository produced by the build in buildProject.
 */
package com.ez.java.project.graphs.imports;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.java.project.builder.ToggleNatureActionTest;
import com.ez.java.project.test.Graphs;
import com.ez.java.project.test.InEclipse;
import com.ez.java.project.test.Repositories;
import com.ez.java.project.test.Workspaces;
import com.tomsawyer.graph.TSGraph;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;

@RunWith(InEclipse.class)
public class ImportsAnalysisTest {

  /**
   * Set once in buildProject and only read afterwards, so both tests analyse the same built
   * repository.
   */
  private static IProject p;

  @BeforeClass
  public static void buildProject() throws Exception {
    p = Workspaces.project("imports");
    Repositories.settings(p, "imports", "sa", "pw");
    Workspaces.file(p, ".classpath", "<classpath><classpathentry kind=\"src\" path=\"src\"/></classpath>\n");
    Workspaces.file(p, "src/a/Base.java", "package a;\npublic class Base {\n}\n");
    Workspaces.file(p, "src/a/Shape.java", "package a;\npublic interface Shape {\n}\n");
    Workspaces.file(p, "src/b/Circle.java", "package b;\nimport a.Base;\nimport a.Shape;\nimport java.util.*;\n"
        + "public class Circle extends Base implements Shape {\n  List<String> names;\n}\n");
    ToggleNatureActionTest.toggle(p, "com.ez.java.project.builder.AddNatureAction");
    // Waits for the auto-build family to finish first, so the build set off by adding the nature
    // has ended before the explicit full build starts.
    Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
    p.build(IncrementalProjectBuilder.FULL_BUILD, null);
  }

  /** Runs the analysis on the project as the navigator action does, with these options chosen in its wizard. */
  private static TSGraph analyse(boolean imported, boolean inherited, boolean implemented) throws Exception {
    ImportsAnalysis analysis = Graphs.analysis(p, ImportsAnalysis.class);
    // The first three check boxes found are taken as imported, inherited and implemented, in that
    // order, so reordering the wizard's boxes changes which option each flag sets.
    Graphs.finishWizard(dialog -> {
      List<Button> checks = new ArrayList<>();
      checks(dialog.getShell(), checks);
      boolean[] options = { imported, inherited, implemented };
      for (int i = 0; i < 3; i++) {
        checks.get(i).setSelection(options[i]);
        // setSelection fires no event, so a Selection event is sent by hand for the wizard's
        // listeners to pick up the new state.
        checks.get(i).notifyListeners(SWT.Selection, new Event());
      }
    });
    analysis.execute();
    Graphs.done(analysis.job);
    // Only the first content provider of the job's graph info is read.
    return Graphs.graph((ImportsContentProvider) analysis.job.getGraphInfo().getContentProviders().iterator().next());
  }

  /** The check boxes of the wizard, in their order. */
  private static void checks(Composite c, List<Button> checks) {
    // Depth-first over the children, so boxes come out in the order their parents list them. A
    // button without the CHECK style bit is skipped and is not searched further.
    for (Control child : c.getChildren()) {
      if (child instanceof Button && (child.getStyle() & SWT.CHECK) != 0) {
        checks.add((Button) child);
      } else if (child instanceof Composite) {
        checks((Composite) child, checks);
      }
    }
  }

  /** The edges as "source>target kind": import (dotted), implements (red), extends (plain). */
  private static String edges(TSGraph g) {
    // The style value 3 is tested before the colour, so an edge with that style is labelled import
    // whatever its colour. A red edge is implements, and any other edge is extends.
    return Graphs.edges(g, e -> Graphs.edge(e) + " "
        + (Integer.valueOf(3).equals(e.getAttributeValue("Edge_Style")) ? "import"
            : TSEColor.red.equals(e.getAttributeValue("Color")) ? "implements" : "extends"));
  }

  @Test
  public void drawsImportsAndInheritance() throws Exception {
    TSGraph g = analyse(true, true, true);
    assertEquals("[Base, Circle, Shape, util.*]", Graphs.nodes(g));
    // Circle has two edges to Base and two to Shape, one for the import and one for the supertype,
    // so edges to the same class are kept apart by kind.
    assertEquals("[Circle>Base extends, Circle>Base import, Circle>Shape implements, Circle>Shape import, "
        + "Circle>util.* import]", edges(g));
  }

  /** Without "imported" the imports are not read: the imported classes stay, as supertypes, the package goes. */
  @Test
  public void withoutImportedOnlyInheritance() throws Exception {
    // Only the imported flag is off here; inherited and implemented stay on.
    TSGraph g = analyse(false, true, true);
    assertEquals("[Base, Circle, Shape]", Graphs.nodes(g));
    assertEquals("[Circle>Base extends, Circle>Shape implements]", edges(g));
  }
}
