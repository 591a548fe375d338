/*
 * Runs the third-party report on Pay.java and Item.java. It checks that the import of the library
 * package org.ext is listed while Pay's java.util import is not.
 */
package com.ez.java.project.reports.thirdParties;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IProject;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.java.project.reports.ReportProjects;
import com.ez.java.project.test.InEclipse;

@RunWith(InEclipse.class)
public class ThirdPartyReportAnalysisJobTest {

  @Test
  public void listsTheImportsOfTheLibrary() throws Exception {
    IProject p = ReportProjects.shop("thirdparty");
    ThirdPartyReportAnalysisJob job = ReportProjects.run(new ThirdPartyReportNavigatorAction(),
        ReportProjects.selection(p.getFile("src/shop/Pay.java"), p.getFile("src/shop/Item.java")),
        ThirdPartyReportAnalysisJob.class);
    String text = ReportProjects.texts(job.getJasperPrint());
    assertTrue(text, text.contains("org.ext"));
    assertFalse(text, text.contains("java.util"));
  }
}
