package com.ez.java.project.reports.deadCode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IProject;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.java.project.reports.ReportProjects;
import com.ez.java.project.test.InEclipse;

@RunWith(InEclipse.class)
public class JavaDeadCodeReportAnalysisJobTest {

  @Test
  public void listsTheUnusedPrivateMethodOnly() throws Exception {
    IProject p = ReportProjects.shop("deadcode");
    JavaDeadCodeReportAnalysisJob job = ReportProjects.run(new DeadCodeReportMenuAction(), ReportProjects.selection(p),
        JavaDeadCodeReportAnalysisJob.class);
    String text = ReportProjects.texts(job.getJasperPrint());
    assertTrue(text, text.contains("Cart.unused"));
    assertFalse(text, text.contains("negate"));
  }
}
