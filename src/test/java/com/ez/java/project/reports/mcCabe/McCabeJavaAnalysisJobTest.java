package com.ez.java.project.reports.mcCabe;

import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IProject;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.java.project.reports.ReportProjects;
import com.ez.java.project.test.InEclipse;

@RunWith(InEclipse.class)
public class McCabeJavaAnalysisJobTest {

  @Test
  public void givesTheCyclomaticComplexityOfEachFile() throws Exception {
    IProject p = ReportProjects.shop("mccabe");
    McCabeJavaAnalysisJob job = ReportProjects.run(new McCabeNavigatorJavaAction(),
        ReportProjects.selection(p.getFile("src/shop/Cart.java"), p.getFile("src/shop/Item.java")),
        McCabeJavaAnalysisJob.class);
    String text = ReportProjects.texts(job.getJasperPrint());
    // one row per file: Cart has an if and a for over the base value 1
    assertTrue(text, text.contains("src/shop/Cart.java\n3\n"));
    assertTrue(text, text.contains("src/shop/Item.java\n1\n"));
  }
}
