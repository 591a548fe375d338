/*
 * Runs the dead-code report through its navigator menu action on built projects and reads the
 * report's text. The first test checks that only a private method with no caller is listed, with a
 * method reference counting as a use. The second runs the report on a project shared through a
 * locally started MU server. It then checks that a report which ends early still lets the server
 * grant permission to a new analysis request. The server is stopped in finally.
 */
package com.ez.java.project.reports.deadCode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.java.project.builder.JavaBuildAnalysisTest;
import com.ez.java.project.reports.ReportProjects;
import com.ez.java.project.test.InEclipse;
import com.ez.java.project.test.MuServers;
import com.ez.java.project.test.Workspaces;
import com.ez.mu.itf.RequestConstants.AnalysisRequestKeys;
import com.ez.mu.server.MUServer;
import com.ez.workspace.mu.client.Utils;

@RunWith(InEclipse.class)
public class JavaDeadCodeReportAnalysisJobTest {

  /** A project with a sid (as the new project wizard makes them); a method used through a method reference is used. */
  @Test
  public void listsTheUnusedPrivateMethodOnly() throws Exception {
    IProject p = ReportProjects.shop("deadcode");
    // The property name is built from the project name by Utils, the same way the second test
    // later builds it to change the sid.
    p.setPersistentProperty(Utils.buildProjectSidPropertyName(p.getName()), "sid-1");
    Workspaces.file(p, "src/shop/Refs.java", "package shop;\npublic class Refs {\n"
        + "  void all(java.util.List<String> l) {\n    l.forEach(this::show);\n  }\n  private void show(String s) {}\n}\n");
    // Waiting for the auto-build job family first keeps it from running alongside the explicit
    // incremental build that takes in Refs.java.
    Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
    p.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
    JavaDeadCodeReportAnalysisJob job = ReportProjects.run(new DeadCodeReportMenuAction(), ReportProjects.selection(p),
        JavaDeadCodeReportAnalysisJob.class);
    String text = ReportProjects.texts(job.getJasperPrint());
    // The report must list Cart.unused, but neither negate, which add calls, nor show, which is
    // reached only through this::show.
    assertTrue(text, text.contains("Cart.unused"));
    assertFalse(text, text.contains("negate"));
    assertFalse(text, text.contains("show"));
  }

  /** The report on a shared project runs with the permission of the project's server. */
  @Test
  public void aSharedProjectIsReportedWithItsServer() throws Exception {
    MUServer server = MuServers.start(Files.createTempDirectory("mu"));
    try {
      IProject p = JavaBuildAnalysisTest.sharedProject("deadcodeShared");
      Workspaces.file(p, "src/a/A.java", "package a;\npublic class A {\n  private void unused() {}\n}\n");
      Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
      JavaDeadCodeReportAnalysisJob job = ReportProjects.run(new DeadCodeReportMenuAction(), ReportProjects.selection(p),
          JavaDeadCodeReportAnalysisJob.class);
      // The job's result is put in the failure message, so a failed run shows its status.
      assertTrue(String.valueOf(job.getResult()), job.getResult().isOK());
      String text = ReportProjects.texts(job.getJasperPrint());
      assertTrue(text, text.contains("A.unused"));

      // a report that stops early (the project is not found in its repository) still lets the server go on
      p.setPersistentProperty(Utils.buildProjectSidPropertyName(p.getName()), "other-sid");
      ReportProjects.run(new DeadCodeReportMenuAction(), ReportProjects.selection(p), JavaDeadCodeReportAnalysisJob.class);
      // A new BUILD_JAVA request for the same project must then get permission within the 3000
      // passed to waitPermission, and jobFinished hands that permission back.
      Integer next = server.requestAnalysis("other", "BUILD_JAVA", Map.<String, Object> of(AnalysisRequestKeys.ANALYSIS_KEY_PROJECT_NAME, p.getName()));
      assertTrue(server.waitPermission(next, 3000));
      server.jobFinished(next);
    } finally {
      // Stopping the server in finally shuts it down even when an assertion fails.
      MuServers.stop(server);
    }
  }
}
