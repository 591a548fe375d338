package com.ez.java.project.reports.wu.sqltables;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.internal.analysis.config.context.NavigatorContext;
import com.ez.internal.analysis.config.inputs.EZJavaProject;
import com.ez.internal.id.EZEntityID;
import com.ez.java.project.reports.ReportProjects;
import com.ez.java.project.test.InEclipse;
import com.ez.report.generation.common.ui.ReportIDSegment;
import com.ez.workspace.analysis.dialog.filtereddialog.WizardResElem;
import com.ez.workspace.model.EZWorkspace;

@RunWith(InEclipse.class)
public class JavaWUSqlTableReportJobTest {

  /**
   * The analysis gets the project as its navigator action gives it and a table as its wizard gives it; the job runs
   * as the analysis schedules it and the report has a group for the table, with no label left unset.
   */
  @Test
  public void listsAGroupPerChosenTable() throws Exception {
    IProject p = ReportProjects.shop("wusql");
    EZJavaProject input = new EZJavaProject();
    // The input is set up as the navigator action gives it: the project's workspace ID and
    // NavigatorContext.
    input.setEntID(EZWorkspace.getInstance().getProjID(p));
    input.setName(p.getName());
    input.setContext(NavigatorContext.class);
    JavaWUSqlTableAnalysis analysis = new JavaWUSqlTableAnalysis();
    analysis.setInputs(List.of(input));
    WizardResElem table = new WizardResElem("ORDERS");
    // The table element carries a resource ID, as the wizard sets it.
    table.getListable().setResourceID(Integer.valueOf(1));
    analysis.addContextValue("input_list", List.of(table));

    EZEntityID id = new EZEntityID();
    // The job finds its analysis through the ReportIDSegment in this ID.
    id.addSegment(new ReportIDSegment(analysis));
    JavaWUSqlTableReportJob job = ReportProjects.await(() -> new JavaWUSqlTableReportJob(id).schedule(),
        JavaWUSqlTableReportJob.class);
    String text = ReportProjects.texts(job.getJasperPrint());
    assertTrue(text, text.contains("ORDERS"));
    // No label may show "null".
    assertFalse(text, text.contains("null"));
  }
}
