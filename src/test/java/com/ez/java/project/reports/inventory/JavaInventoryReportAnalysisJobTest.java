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
    assertTrue(text, text.contains("Java files\n3\n"));
    assertTrue(text, text.contains("ext.jar"));
    assertTrue(text, text.contains("JSP\n1\n"));
    assertTrue(text, text.contains("Mappings: /cart/*"));
    assertTrue(text, text.contains("shopPU"));
  }
}
