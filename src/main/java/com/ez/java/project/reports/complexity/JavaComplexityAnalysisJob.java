/*
 * Computes the Java complexity report for a JavaComplexityAnalysis. computeResults opens a
 * database connection for the project of the first report input and has EZMetricsDB compute the
 * metrics. It copies the results and the eight min/max pairs into base class fields, then builds
 * the "inputResources" parameter and the tab label. initializeConstants sets the eight diagram
 * titles and spider axis names, which getVerticalChartDomainAxisLabel matches against.
 * getReportParameters adds localized labels to the shared params map. The inner JavaComplexityGI
 * builds the tab's image and text from viewTabLabel and the report inputs.
 */
package com.ez.java.project.reports.complexity;

import com.ez.analysis.db.utils.DbException;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.java.project.internal.Activator;
import com.ez.java.project.internal.Messages;
import com.ez.java.project.reports.db.DBConnection;
import com.ez.java.project.reports.metrics.EZMetricsDB;
import com.ez.java.project.utils.Utils;
import com.ez.report.generation.common.ui.ReportAnalysis;
import com.ez.reports.core.EZClientReportInfoAdapter;
import com.ez.reports.core.complexity.ComplexityAbstractJob;
import com.ez.workspace.model.EZProject;
import com.ez.workspace.model.segments.EZProjectIDSg;

import java.awt.Component;
import java.sql.Connection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Job computing the Java complexity report.
 */
public class JavaComplexityAnalysisJob extends ComplexityAbstractJob{


  private static final Logger L = LoggerFactory.getLogger(JavaComplexityAnalysisJob.class);
  /**
   * Swing label returned by getInitialComponent.
   */
  JLabel initialComponent = new JLabel(Messages.getString(JavaComplexityAnalysisJob.class, "report.label"));

  public JavaComplexityAnalysisJob(EZEntityID id) {
    super ( Messages.getString(JavaComplexityAnalysisJob.class, "report.job.name"), id);
  }
  
  /**
   * Computes the metrics of the selected resources and the report parameters.
   * 
   * @param monitor -
   *          the monitor passed from the job.
   */
  @SuppressWarnings("rawtypes")
  protected void computeResults(IProgressMonitor monitor) {
    // projName stays empty and iProj stays null when the first input has no project segment, and
    // that null project is still passed to getConnection.
    String projName = "";
    final List fileInputsType = ((JavaComplexityAnalysis) analysis).getInput4Report();
    // The first report input alone decides which project's database is used for the whole report.
    EZObjectType ezObjectType = (EZObjectType) fileInputsType.get(0);
    EZEntityID entityID = ezObjectType.getEntID();
    EZProjectIDSg projectSg = (EZProjectIDSg) entityID.getSegment(EZProjectIDSg.class);
    IProject iProj = null;
    if (projectSg != null) {	
        EZProject proj = projectSg.getEzProject();
        iProj = proj.getProject();
        projName = iProj.getName();          
    }
    // Taken once, so each later debug timing is cumulative from this point, not per step.
    long timeBefore = System.currentTimeMillis();
    Connection connection = null;
    try {
      // Any failure to connect is logged and rethrown as DbException. Its message is built from
      // the project name and the analysis operation type, and the remaining steps never run.
      connection = DBConnection.getConnection(iProj, this.analysis.getServerHost(), Integer.valueOf(this.analysis.getServerPort()));    
    } catch (Exception e) {
      L.error("error at getting connection", e);
      throw new DbException(Utils.databaseNotReachedMeesage(projName, getAnalysis().getOperationType().toString()), e);
    }
    L.debug("Getting connection execution time = {}", System.currentTimeMillis() - timeBefore);

    try {
    // Metrics must be computed before the labels below, and all of it runs inside the try so the
    // connection is closed even when computation throws.
    computeAllMetrics(connection, fileInputsType);

    L.debug("Compute Metrics execution time = {}", System.currentTimeMillis() - timeBefore);

    L.debug("All modified code execution finished");

    // When only part of the resources were chosen, the report names each one. For inputs whose
    // names without extension are A and B, inputResources becomes "A, B" and "A,B" is appended to
    // viewTabLabel.
    if (!((ReportAnalysis) this.analysis).getAllResourcesTakenBool()) {
      String inputResources = "";
      for (Iterator iterator = fileInputsType.iterator(); iterator.hasNext();) {
        EZObjectType entry = (EZObjectType) iterator.next();

        String fileNameWithoutExt = com.ez.internal.utils.Utils.removeExtension(entry.getName());
        inputResources += fileNameWithoutExt;

        this.viewTabLabel += fileNameWithoutExt;
        if (iterator.hasNext()) {
          inputResources += ", ";
          this.viewTabLabel += ",";
        }
      }
      params.put("inputResources", inputResources);
    } else { // all resources were taken
      // When every resource was taken, the tab shows the project name, and the parameter is the
      // "report.project.type" message formatted with that name.
      this.viewTabLabel = projName;
      params.put("inputResources", Messages.getString(JavaComplexityAnalysisJob.class, "report.project.type", new String[] { projName }));
    }
    L.debug("Closing connection");

    } finally {
    // The connection is closed whether the work above completes or throws.
    if (connection != null) {
      try {
        // A failure on close is only logged, so it does not replace a result or an exception from
        // the work above.
        connection.close();
      } catch (Exception e) {
        L.error("error at closing connection", e);
      }
    }
    }
    L.debug("Computation finished");
    L.debug("ComputeResults execution time = {}", System.currentTimeMillis() - timeBefore);
  }

  private void computeAllMetrics(Connection connection, List<EZObjectType> fileInputsType) {
    // EZMetricsDB reads the metrics for the given inputs through the supplied connection, which
    // the caller owns and closes.
    EZMetricsDB metricsDb = new EZMetricsDB(connection, fileInputsType);
    metricsDb.computeAll();
    // addAll appends, so results from an earlier call would remain in resultList.
    this.resultList.addAll(metricsDb.getResultList());
    // Copies the eight maxima, then the eight minima and the diagram item count, into the base
    // class fields of the same names.
    super.max1 = metricsDb.getMax1();
    super.max2 = metricsDb.getMax2();
    super.max3 = metricsDb.getMax3();
    super.max4 = metricsDb.getMax4();
    super.max5 = metricsDb.getMax5();
    super.max6 = metricsDb.getMax6();
    super.max7 = metricsDb.getMax7();
    super.max8 = metricsDb.getMax8();
    
    super.min1 = metricsDb.getMin1();
    super.min2 = metricsDb.getMin2();
    super.min3 = metricsDb.getMin3();
    super.min4 = metricsDb.getMin4();
    super.min5 = metricsDb.getMin5();
    super.min6 = metricsDb.getMin6();
    super.min7 = metricsDb.getMin7();
    super.min8 = metricsDb.getMin8();
    
    super.diagramItemsNumber = metricsDb.getDiagramItemsNumber();

  }

  /**
   * Gets the initial component.
   * 
   * @return the initial component
   */
  protected Component getInitialComponent() {    
    return this.initialComponent;
  }

  
  protected void initializeGraphInfo(EZEntityID id){
    // Tab info for this report, whose text reads viewTabLabel and the analysis inputs.
    super.graphInfo = new JavaComplexityGI(id);
  }
  

  protected void initializeConstants() {
    //diagram titles
    super.diagramTitle1  = Messages.getString(JavaComplexityAnalysisJob.class, "title1");
    super.diagramTitle2  = Messages.getString(JavaComplexityAnalysisJob.class, "title2");
    super.diagramTitle3  = Messages.getString(JavaComplexityAnalysisJob.class, "title3");
    super.diagramTitle4  = Messages.getString(JavaComplexityAnalysisJob.class, "title4");
    super.diagramTitle5  = Messages.getString(JavaComplexityAnalysisJob.class, "title5");
    super.diagramTitle6  = Messages.getString(JavaComplexityAnalysisJob.class, "title6");
    super.diagramTitle7  = Messages.getString(JavaComplexityAnalysisJob.class, "title7");
    super.diagramTitle8  = Messages.getString(JavaComplexityAnalysisJob.class, "title8");
    
    //spider chart axis names
    SPIDER_AXIS_NAME_INDICATOR1  = Messages.getString(JavaComplexityAnalysisJob.class, "indicator1.short");
    SPIDER_AXIS_NAME_INDICATOR2 = Messages.getString(JavaComplexityAnalysisJob.class, "indicator2.short");
    SPIDER_AXIS_NAME_INDICATOR3 = Messages.getString(JavaComplexityAnalysisJob.class, "indicator3.short");
    SPIDER_AXIS_NAME_INDICATOR4 = Messages.getString(JavaComplexityAnalysisJob.class, "indicator4.short");
    SPIDER_AXIS_NAME_INDICATOR5 = Messages.getString(JavaComplexityAnalysisJob.class, "indicator5.short");
    SPIDER_AXIS_NAME_INDICATOR6 = Messages.getString(JavaComplexityAnalysisJob.class, "indicator6.short"); 
    SPIDER_AXIS_NAME_INDICATOR7 = Messages.getString(JavaComplexityAnalysisJob.class, "indicator7.short"); 
    SPIDER_AXIS_NAME_INDICATOR8 = Messages.getString(JavaComplexityAnalysisJob.class, "indicator8.short"); 
    
  }

  /**
   * Matches the title against the eight diagram titles in order and returns the first matching
   * axis label. An unknown title gives "", and if two titles had the same text, the lower index
   * would win.
   */
  protected String getVerticalChartDomainAxisLabel(String title) {
    String axisLabel = "";
    if(diagramTitle1.equals(title)){
      axisLabel = Messages.getString(JavaComplexityAnalysisJob.class, "verticalChart.domainAxis1");
    }
    else if(diagramTitle2.equals(title)){
      axisLabel = Messages.getString(JavaComplexityAnalysisJob.class, "verticalChart.domainAxis2");
    }
    else if(diagramTitle3.equals(title)){
      axisLabel = Messages.getString(JavaComplexityAnalysisJob.class, "verticalChart.domainAxis3");
    }
    else if(diagramTitle4.equals(title)){
      axisLabel = Messages.getString(JavaComplexityAnalysisJob.class, "verticalChart.domainAxis4");
    }
    else if(diagramTitle5.equals(title)){
      axisLabel = Messages.getString(JavaComplexityAnalysisJob.class, "verticalChart.domainAxis5");
    }
    else if(diagramTitle6.equals(title)){
      axisLabel = Messages.getString(JavaComplexityAnalysisJob.class, "verticalChart.domainAxis6");
    }
    else if(diagramTitle7.equals(title)){
      axisLabel = Messages.getString(JavaComplexityAnalysisJob.class, "verticalChart.domainAxis7");
    }
    else if(diagramTitle8.equals(title)){
      axisLabel = Messages.getString(JavaComplexityAnalysisJob.class, "verticalChart.domainAxis8");
    }
    return  axisLabel;
  }
  
  @Override
  @SuppressWarnings("rawtypes")
  public Map getReportParameters() {
    // The base call fills params. The localized labels are added afterwards into the same map, so
    // they replace any values the base set under the same keys.
    super.getReportParameters();
    putExternalizedParameters(params);
    return params;
  }

  /**
   * Puts the externalized report labels into the given parameters.
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  private void putExternalizedParameters(Map params) {
    // "indicator.N" messages are stored under "indicatorN.description", and "indicatorN.short"
    // messages under the same key name.
    String externalized = Messages.getString(JavaComplexityAnalysisJob.class, "report.title");
    params.put("report.title", externalized);
    externalized = Messages.getString(JavaComplexityAnalysisJob.class, "scope.resources.text");
    params.put("4resources", externalized);
    externalized = Messages.getString(JavaComplexityAnalysisJob.class, "indicator.1");
    params.put("indicator1.description", externalized);
    externalized = Messages.getString(JavaComplexityAnalysisJob.class, "indicator1.short");
    params.put("indicator1.short", externalized);
    externalized = Messages.getString(JavaComplexityAnalysisJob.class, "indicator.2");
    params.put("indicator2.description", externalized);
    externalized = Messages.getString(JavaComplexityAnalysisJob.class, "indicator2.short");
    params.put("indicator2.short", externalized);
    externalized = Messages.getString(JavaComplexityAnalysisJob.class, "indicator.3");
    params.put("indicator3.description", externalized);
    externalized = Messages.getString(JavaComplexityAnalysisJob.class, "indicator3.short");
    params.put("indicator3.short", externalized);
    externalized = Messages.getString(JavaComplexityAnalysisJob.class, "indicator.4");
    params.put("indicator4.description", externalized);
    externalized = Messages.getString(JavaComplexityAnalysisJob.class, "indicator4.short");
    params.put("indicator4.short", externalized);
    externalized = Messages.getString(JavaComplexityAnalysisJob.class, "indicator.5");
    params.put("indicator5.description", externalized);
    externalized = Messages.getString(JavaComplexityAnalysisJob.class, "indicator5.short");
    params.put("indicator5.short", externalized);
    externalized = Messages.getString(JavaComplexityAnalysisJob.class, "indicator.6");
    params.put("indicator6.description", externalized);
    externalized = Messages.getString(JavaComplexityAnalysisJob.class, "indicator6.short");
    params.put("indicator6.short", externalized);
    externalized = Messages.getString(JavaComplexityAnalysisJob.class, "indicator.7");
    params.put("indicator7.description", externalized);
    externalized = Messages.getString(JavaComplexityAnalysisJob.class, "indicator7.short");
    params.put("indicator7.short", externalized);
    externalized = Messages.getString(JavaComplexityAnalysisJob.class, "indicator.8");
    params.put("indicator8.description", externalized);
    externalized = Messages.getString(JavaComplexityAnalysisJob.class, "indicator8.short");
    params.put("indicator8.short", externalized);
  }

  class JavaComplexityGI extends EZClientReportInfoAdapter  {
    public JavaComplexityGI(EZEntityID id) {
      super(id);
    }

    @Override
    public Image getImage() {
      // The image is created on first request and then reused from the cached field.
      if (this.image == null) {
        this.image = Activator.getImageDescriptor("icons/javaComplexity.png").createImage();
      }
      return this.image;
    }

    @Override
    public String getTooltip() {
      // The tooltip always carries the full, untruncated label.
      return getText(false);
    }

    @Override
    public String getText() {
      // The label is shortened only when the user did not take all resources of the project.
      boolean allResTaken = ((ReportAnalysis)JavaComplexityAnalysisJob.this.analysis).getAllResourcesTakenBool();
      return getText(!allResTaken);
    }

    /**
     * truncatedLabel is 'true' if the label needs a tooltip (when it is
     * truncated)
     */
    public String getText(boolean truncatedLabel) {
      // The default text wraps the whole viewTabLabel in the "report.tab.title" message.
      String text = Messages.getString(JavaComplexityAnalysisJob.class, "report.tab.title",
              new String[] { JavaComplexityAnalysisJob.this.viewTabLabel });
      if (truncatedLabel) {
        int maxVisible = 3; // show up to 3 resource names
        // if there are more than 3 then display 3 followed by ...
        List fileInputsType = ((JavaComplexityAnalysis) JavaComplexityAnalysisJob.this.analysis).getInput4Report();

        // With more than three inputs, only the first three names are shown, plus a count of the
        // rest. For example, inputs named A to E give "A,B,C" with moreCount 2. Three or fewer
        // inputs keep the default text.
        if (fileInputsType.size() > maxVisible) {
          int moreCount = fileInputsType.size() - maxVisible;
          String viewTabLabelWithMore = "";
          int idx = 0;
          for (Iterator iterator = fileInputsType.iterator(); iterator.hasNext();) {
            EZObjectType entry = (EZObjectType) iterator.next();
            String fileNameWithoutExt = com.ez.internal.utils.Utils.removeExtension(entry.getName());
            if (idx >= maxVisible)
              break;
            if (idx > 0) {
              viewTabLabelWithMore += ",";
            }
            viewTabLabelWithMore += fileNameWithoutExt;
            idx++;
          }
          text = Messages.getString(JavaComplexityAnalysisJob.class, "report.tab.with.more.title", new Object[] { viewTabLabelWithMore, moreCount });
        }
      }
      return text;
    }
  }
}
