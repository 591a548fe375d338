/*
 * Computes the Java McCabe report for the inputs held by the owning McCabeJavaAnalysis.
 * computeResults opens one database connection for the first input's project and reuses it for
 * every input. For each file it asks McCabeCalculationRAO for a value and adds the value to the
 * result list, the bar-chart map and the scores. Along the way it builds the input description and
 * the view tab label, then closes the connection. fillReport adds the page titles, and initialize
 * attaches the analysis and its type from the report ID. The threshold and colour preference keys,
 * together with the Java preference store, feed the inherited region and colouring logic.
 */
package com.ez.java.project.reports.mcCabe;

import com.ez.analysis.db.model.Project;
import com.ez.analysis.db.model.Resource;
import com.ez.analysis.db.model.ResourceType;
import com.ez.analysis.db.service.ProjectManager;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.analysis.config.inputs.EZProjectInputType;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.model.EZProxyIDSg;
import com.ez.internal.utils.Utils;
import com.ez.java.project.internal.Messages;
import com.ez.java.project.model.proxy.JavaFileProxy;
import com.ez.java.project.preferences.JavaPreferencesUtil;
import com.ez.java.project.reports.db.DBConnection;
import com.ez.java.project.reports.metrics.McCabeCalculationRAO;
import com.ez.java.project.utils.EZJavaProjectLogUtil;
import com.ez.report.generation.common.ui.ReportAnalysis;
import com.ez.report.generation.common.ui.ReportIDSegment;
import com.ez.reports.core.mcCabe.McCabeAbstractAnalysisJob;
import com.ez.reports.core.mcCabe.Obj4McCabeReport;
import com.ez.workspace.analysis.EZAnalysisType;
import com.ez.workspace.model.EZProject;
import com.ez.workspace.model.EZWorkspace;
import com.ez.workspace.model.segments.EZProjectIDSg;
import com.ez.workspace.utils.EclipseProjectsUtils;

import java.io.File;
import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Job for Java McCabe report
 */
public class McCabeJavaAnalysisJob extends McCabeAbstractAnalysisJob {

  /** Copyright info */
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Software Ltd\n5737-B16\n\ufffd\ufffd Copyright Sample Software Ltd 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Software Ltd.\n\n";

  /** the javalog */
  private static final Logger L = LoggerFactory.getLogger(McCabeJavaAnalysisJob.class);

  /**
   * @param id the entity id of the job
   */
  public McCabeJavaAnalysisJob(EZEntityID id) {
    super(Messages.getString(McCabeJavaAnalysisJob.class, "job.name"), id);
  }

  @Override
  @SuppressWarnings("unchecked")
  protected void computeResults(IProgressMonitor monitor) {
    String projName = "";
    String inputResources = "";

    // The list used is the one left by the analysis, so after the wizard it holds only the
    // programs the user picked.
    List fileInputsType = ((McCabeJavaAnalysis) analysis).getInput4Report();
    EZObjectType ezObjectType =
      fileInputsType == null ? null : (EZObjectType) fileInputsType.get(0);

    // With no list or no first element, nothing is computed. Only the all-resources check below
    // can still set the labels before inputResources is stored.
    if (ezObjectType != null) {
      EZEntityID entityID = ezObjectType.getEntID();
      EZProjectIDSg projectSg =
        (EZProjectIDSg) entityID.getSegment(EZProjectIDSg.class);

      if (projectSg != null) {
        EZProject proj = projectSg.getEzProject();
        IProject iProj = proj.getProject();

        // establish connection for first project to be used when
        // computing for all projects
        Connection connection = null;
        // The connection uses the first input's project together with the analysis's host and
        // port. On any failure it is logged and reported to the user, and the connection stays
        // null. Inputs are then still walked for the labels, but no values are computed.
        try {
          connection = DBConnection.getConnection(iProj, analysis.getServerHost(),
            Integer.valueOf(analysis.getServerPort()));
        }
        catch (Exception e) {
          L.error("error at getting connection", e);
          EZJavaProjectLogUtil.err(Messages.getString(McCabeJavaAnalysisJob.class,
            "database.conn.err.msg", new String[]{iProj.getName()}), e);
        }

        // The walk restarts from the first element, so the first input is also processed.
        Iterator iterator = fileInputsType.iterator();
        while (iterator.hasNext()) {
          ezObjectType = (EZObjectType) iterator.next();
          entityID = ezObjectType.getEntID();
          projectSg = (EZProjectIDSg) entityID.getSegment(EZProjectIDSg.class);

          // Inputs without a project segment are skipped entirely and appear neither in the
          // results nor in the labels.
          if (projectSg != null) {
            proj = projectSg.getEzProject();
            iProj = proj.getProject();

            projName = iProj.getName();
            String fileNameExt = ezObjectType.getName();
            String filename = Utils.removeExtension(fileNameExt);
            JavaFileProxy proxy =
              (JavaFileProxy) ((EZProxyIDSg) entityID.getSegment(EZProxyIDSg.class)).getProxy();
            IResource resource = proxy.getResource();
            String prjRelPath = resource.getProjectRelativePath().toString();
            // The file name without extension, together with this path inside the project, is the
            // key passed to computeMcCabe.
            String path = com.ez.java.project.graphs.rao.faster.Utils.getPathInProject(resource);

            if (connection != null) {
              // This Resource is built in memory as the key for the result, chart and score
              // entries. It carries the base name, the project-relative path, an empty type and a
              // project made from the name, the Java project kind and the project SID.
              Resource dbResource = new Resource(filename, null, prjRelPath);
              dbResource.setType(new ResourceType(null, ""));
              String sid = EclipseProjectsUtils.getProjectSid(iProj);
              Project project = new Project(iProj.getName(), ProjectManager.JAVA_PROJECT, sid);
              dbResource.setProject(project);

              EZProxyIDSg proxySg =
                (EZProxyIDSg) ezObjectType.getEntID().getSegment(EZProxyIDSg.class);
              if (proxySg != null) {
                IResource res = proxySg.getProxy().getResource();
                File file = new File(res.getLocationURI());
                file.getParentFile().toURI().toString();
              }

              // A new calculator is created for each file, and all of them share the one
              // connection.
              McCabeCalculationRAO calc = new McCabeCalculationRAO(connection);
              int mcCabeInteger = calc.computeMcCabe(filename, path);

              if (mcCabeInteger != -2) { // a result of -2 is not reported
                // The region text is derived from the value by the inherited getRegionString,
                // using the thresholds configured below.
                Obj4McCabeReport obj = new Obj4McCabeReport(dbResource, mcCabeInteger, getRegionString(mcCabeInteger));
                resultList.add(obj);

                // add the McCabe value of the resource to the bar chart
                result4BarChart.put(dbResource, new Integer(mcCabeInteger));

                // record the score of the analyzed file
                addScore(obj, mcCabeInteger);
              }
            }

            // "merge" into the resourceN and viewTabLabel the currently processed input
            if (ezObjectType instanceof EZProjectInputType) {// no subtypes were selected
              // A whole-project input adds the localized "project" text with its name. It also
              // appends the bare project name to the tab label.
              inputResources += Messages.getString(McCabeJavaAnalysisJob.class,
                "report.project.type", new String[]{projName});
              viewTabLabel += projName;
            } else {// some subtypes were selected - only programs/files !
              // Separators are added only while more inputs follow. For example, files A and B
              // give "A, B" in the description and "A,B" in the tab label.
              inputResources += filename;
              if (iterator.hasNext()) {
                inputResources += ", ";
              }
              // add to viewTabLabel only if not all resources of the project are in the report
              // if so then the viewTabLabel must reflect only the project name (and its set or will be set)
              if (!((ReportAnalysis) analysis).getAllResourcesTakenBool()) {
                viewTabLabel += filename;
                if (iterator.hasNext())
                  viewTabLabel += ",";
              }
            }
          }
        }

        // close the shared connection
        if (connection != null) {
          // The connection is closed once, after all inputs. A failure on close is only logged.
          try {
            connection.close();
          }
          catch (Exception e) {
            L.error("error at closing connection", e);
          }
        }
      }
    }

    // if all available resources of the project are in the report then
    // viewTabLabel must reflect only the project name
    if (((ReportAnalysis) analysis).getAllResourcesTakenBool()) {
      // projName holds the project of the last processed input. For example, when every program of
      // project P was chosen, both the tab label and the description collapse to P.
      viewTabLabel = projName;
      inputResources = Messages.getString(McCabeJavaAnalysisJob.class,
        "report.project.type", new String[]{projName});
    }
    // The description reaches the report as the "inputResources" parameter, and is an empty string
    // when nothing was appended.
    params.put("inputResources", inputResources);
  }

  @Override
  protected void fillReport(IProgressMonitor monitor) {
    // The base report parameters are filled first, and the two localized titles are added
    // afterwards.
    super.fillReport(monitor);
    params.put("scores.title", Messages
      .getString(McCabeJavaAnalysisJob.class, "scores.page.title"));
    params.put("programs.column.title", Messages
      .getString(McCabeJavaAnalysisJob.class, "programs.column.title"));
  }

  @Override
  protected String getScoresTableTitle() {
    return Messages.getString(McCabeJavaAnalysisJob.class,"scores.page.title");
  }

  @Override
  protected void initialize(EZEntityID id) {
    // Without a report segment in the ID, neither the analysis nor its type is set.
    ReportIDSegment sg = (ReportIDSegment) id.getSegment(ReportIDSegment.class);
    if( sg != null ) {
      analysis = (ReportAnalysis) sg.getAnalysis();

      if( sg != null ) {
        analysis = (ReportAnalysis) sg.getAnalysis();
        EZWorkspace wk = EZWorkspace.getInstance();
        // The analysis type is looked up for an input type created from the value 1 together with
        // McCabeJavaAnalysis.
        EZObjectType inputType = com.ez.java.project.utils.Utils.createApplicableInputType(1);
        EZAnalysisType analysisType = wk.getSpecificAnalysisType(inputType, McCabeJavaAnalysis.class);
        analysis.setType(analysisType);
      }
    }
  }

  /**
   * Three colour keys (simple, moderate and complex) and two threshold keys name the preferences
   * that the inherited code reads to split values into regions.
   */
  @Override
  protected String getThirdThresholdColorKeyname() {
    return "javaMcCabeComplexColorPreference";
  }

  @Override
  protected String getSecondThresholdColorKeyname() {
    return "javaMcCabeModerateColorPreference";
  }

  @Override
  protected String getFirstThresholdColorKeyname() {
    return "javaMcCabeSimpleColorPreference";
  }

  @Override
  protected String getSecondThresholdKeyname() {
    return "javaMcCabeModerateThresholdPreference";
  }

  @Override
  protected String getFirstThresholdKeyname() {
    return "javaMcCabeSimpleThresholdPreference";
  }

  /**
   * All of the keys above are read from the Java plug-in preference store.
   */
  @Override
  protected IPreferenceStore getPreferenceStore() {
    return JavaPreferencesUtil.getPreferenceStore();
  }

}
