/*
 * Runs the inventory report on the shop project through its menu action. It checks the report text
 * for counts and entries from sources, libraries, web and persistence descriptors, and the
 * navigation rules of a faces-config file. Each test registers the web folder in the project model
 * before running.
 */
package com.ez.java.project.reports.inventory;

import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IProject;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.java.project.model.JavaProject;
import com.ez.java.project.reports.ReportProjects;
import com.ez.java.project.test.InEclipse;
import com.ez.workspace.model.EZWorkspace;

@RunWith(InEclipse.class)
public class JavaInventoryReportAnalysisJobTest {

  @Test
  public void countsTheSourcesLibrariesAndConfiguration() throws Exception {
    IProject p = ReportProjects.shop("inventory");
    // the web folder, as the project's properties page sets it
    ((JavaProject) EZWorkspace.getInstance().getPrjModel(p)).getInfo().addFolder("web", 10);
    JavaInventoryReportAnalysisJob job = ReportProjects.run(new InventoryReportMenuAction(),
        ReportProjects.selection(p), JavaInventoryReportAnalysisJob.class);
    String text = ReportProjects.texts(job.getJasperPrint());
    // Texts are joined one per line, so "Java files\n3\n" means the label is followed directly by
    // its value: Cart, Pay and Item give 3.
    assertTrue(text, text.contains("Java files\n3\n"));
    assertTrue(text, text.contains("ext.jar"));
    assertTrue(text, text.contains("JSP\n1\n"));
    assertTrue(text, text.contains("Mappings: /cart/*"));
    assertTrue(text, text.contains("shopPU"));
  }

  /** A navigation rule may have no cases: it gets its own row, and the other rules all their cases. */
  @Test
  public void listsNavigationRulesWithoutCases() throws Exception {
    IProject p = ReportProjects.shop("inventoryFaces");
    ((JavaProject) EZWorkspace.getInstance().getPrjModel(p)).getInfo().addFolder("web", 10);
    // The faces-config file is written after ReportProjects.shop has built the project. It has one
    // rule for /start.jsp with no navigation-case and one rule for /cart.jsp with two cases.
    com.ez.java.project.test.Workspaces.file(p, "web/WEB-INF/faces-config.xml",
        "<faces-config xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"2.0\">"
        + "<navigation-rule><from-view-id>/start.jsp</from-view-id></navigation-rule>"
        + "<navigation-rule><from-view-id>/cart.jsp</from-view-id>"
        + "<navigation-case><from-outcome>pay</from-outcome><to-view-id>/pay.jsp</to-view-id></navigation-case>"
        + "<navigation-case><from-outcome>back</from-outcome><to-view-id>/shop.jsp</to-view-id></navigation-case>"
        + "</navigation-rule></faces-config>");
    JavaInventoryReportAnalysisJob job = ReportProjects.run(new InventoryReportMenuAction(),
        ReportProjects.selection(p), JavaInventoryReportAnalysisJob.class);
    String text = ReportProjects.texts(job.getJasperPrint());
    // /start.jsp shows that the caseless rule kept its row; /pay.jsp and /shop.jsp show both cases
    // of the other rule.
    assertTrue(text, text.contains("/start.jsp"));
    assertTrue(text, text.contains("/pay.jsp"));
    assertTrue(text, text.contains("/shop.jsp"));
  }
}
