/*
 * Checks the Java complexity report on the shop project that ReportProjects makes. Two tests run
 * the navigator action on chosen files and read the report's text, finding an indicator by its
 * line offset below a class's heading. The third test computes the depth and descendant metrics
 * directly on a repository connection and on a statement pool over it, refilling metrics_temp
 * before each descendant run.
 */
package com.ez.java.project.reports.complexity;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.java.project.reports.ReportProjects;
import com.ez.java.project.reports.db.DBConnection;
import com.ez.java.project.reports.db.EZPrepStmtPool;
import com.ez.java.project.reports.metrics.DepthInInheritanceTreeNew;
import com.ez.java.project.reports.metrics.NumberOfDescendantsNew;
import com.ez.java.project.test.InEclipse;
import com.ez.java.project.test.Workspaces;

@RunWith(InEclipse.class)
public class JavaComplexityAnalysisJobTest {

  @Test
  public void givesTheIndicatorsOfEachClass() throws Exception {
    IProject p = ReportProjects.shop("complexity");
    // The action runs on a selection of Cart and Item only, and the job of the given class is the
    // one whose print is read.
    JavaComplexityAnalysisJob job = ReportProjects.run(new JavaComplexityNavigatorAction(),
        ReportProjects.selection(p.getFile("src/shop/Cart.java"), p.getFile("src/shop/Item.java")),
        JavaComplexityAnalysisJob.class);
    String text = ReportProjects.texts(job.getJasperPrint());
    // Cart: 1 data member, 3 methods, 1 descendant (Item, at depth 1)
    String[] cart = text.substring(text.indexOf("Cart(src/shop/)")).split("\n");
    assertEquals("1", cart[2]);
    assertEquals("3", cart[3]);
    assertEquals("1", cart[8]);
    String[] item = text.substring(text.indexOf("Item(src/shop/)")).split("\n");
    assertEquals("1", item[6]);
  }

  /** A subclass passed on before its deeper subclass has reported is still counted once. */
  @Test
  public void countsEachDescendantOnce() throws Exception {
    IProject p = ReportProjects.shop("complexityDeep");
    // Side and Sub extend Item, Sub2 extends Sub and Leaf extends Sub2. Below Cart, by way of
    // Item, that makes a tree of five classes where Sub is passed before Sub2 and Leaf report.
    Workspaces.file(p, "src/shop/Side.java", "package shop;\npublic class Side extends Item {\n}\n");
    Workspaces.file(p, "src/shop/Sub.java", "package shop;\npublic class Sub extends Item {\n}\n");
    Workspaces.file(p, "src/shop/Sub2.java", "package shop;\npublic class Sub2 extends Sub {\n}\n");
    Workspaces.file(p, "src/shop/Leaf.java", "package shop;\npublic class Leaf extends Sub2 {\n}\n");
    // A full build puts the four new classes into the repository before the report reads it.
    p.build(IncrementalProjectBuilder.FULL_BUILD, null);
    JavaComplexityAnalysisJob job = ReportProjects.run(new JavaComplexityNavigatorAction(),
        ReportProjects.selection(p.getFile("src/shop/Cart.java"), p.getFile("src/shop/Item.java"),
            p.getFile("src/shop/Side.java"), p.getFile("src/shop/Sub.java"), p.getFile("src/shop/Sub2.java"),
            p.getFile("src/shop/Leaf.java")),
        JavaComplexityAnalysisJob.class);
    String text = ReportProjects.texts(job.getJasperPrint());
    // Cart: Item, Side, Sub, Sub2 and Leaf
    String[] cart = text.substring(text.indexOf("Cart(src/shop/)")).split("\n");
    // The whole report text is the failure message, so a wrong count shows every line.
    assertEquals(text, "5", cart[8]);
  }

  /** The depth and descendant metrics built on a statement pool read the repository as those built on its connection. */
  @Test
  public void metricsOnAStatementPool() throws Exception {
    IProject p = ReportProjects.shop("complexityPool");
    try (Connection c = DBConnection.getConnection(p, null, null)) {
      // The metrics join metrics_temp, so it must hold the project's files before each
      // computation.
      filesToMeasure(c);
      assertEquals(new DepthInInheritanceTreeNew(c).computeDepthInInheritanceTreeForMainClass4All_new(),
          new DepthInInheritanceTreeNew(new EZPrepStmtPool(c)).computeDepthInInheritanceTreeForMainClass4All_new());
      // Only the values are compared, and they are sorted first, so the order of the two maps does
      // not matter.
      List<Long> descendants = new ArrayList<>(new NumberOfDescendantsNew(c).computeNumberOfDescendantsForMainClass4All_new().values());
      // Refilled before the pool's run, so both descendant computations start from the same rows.
      filesToMeasure(c);
      List<Long> onPool = new ArrayList<>(new NumberOfDescendantsNew(new EZPrepStmtPool(c)).computeNumberOfDescendantsForMainClass4All_new().values());
      Collections.sort(descendants);
      Collections.sort(onPool);
      // The three classes of the shop project, exactly one of them with one descendant.
      assertEquals("[0, 0, 1]", descendants.toString());
      assertEquals(descendants, onPool);
    }
  }

  /** The files of the project, in the table the metrics join. */
  private static void filesToMeasure(Connection c) throws Exception {
    // DELETE first, so each call leaves one row per file instead of adding duplicates.
    c.createStatement().execute("DELETE FROM metrics_temp");
    c.createStatement().execute("INSERT INTO metrics_temp (metrics_int) SELECT fileid FROM files");
  }
}
