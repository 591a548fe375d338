package com.ez.java.project.reports.complexity;

import static org.junit.Assert.assertEquals;

import org.eclipse.core.resources.IProject;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.java.project.reports.ReportProjects;
import com.ez.java.project.test.InEclipse;

@RunWith(InEclipse.class)
public class JavaComplexityAnalysisJobTest {

  @Test
  public void givesTheIndicatorsOfEachClass() throws Exception {
    IProject p = ReportProjects.shop("complexity");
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
}
