/*
 * Builds a project inventory report for one Eclipse project and supplies the report engine with
 * its data, parameters and template. run begins the job, empties the previous results, lets
 * computeResults fill resultList with up to four ElementGroupInfo sections (Java sources,
 * libraries, web files, configuration), and then hands over to the inherited run. getDataSource
 * wraps resultList, and getReportParameters adds template parameters to the inherited params map,
 * which computeResults also writes to. initialize must set the inherited analysis field from the
 * entity ID before computeResults runs, because computeResults casts it to
 * JavaInventoryReportAnalysis. JavaInventoryGI supplies the tab icon and a title built from
 * viewTabLabel, which computeResults sets to the project name.
 */
package com.ez.java.project.reports.inventory;

import com.ez.internal.analysis.config.inputs.EZJavaFile;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.java.project.internal.Activator;
import com.ez.java.project.internal.Messages;
import com.ez.java.project.model.JavaProject;
import com.ez.java.project.reports.db.DBConnection;
import com.ez.java.project.reports.inventory.webmodel.FacesConfig;
import com.ez.java.project.reports.inventory.webmodel.Filter;
import com.ez.java.project.reports.inventory.webmodel.FilterMapping;
import com.ez.java.project.reports.inventory.webmodel.LoadWebConfigUtils;
import com.ez.java.project.reports.inventory.webmodel.ManagedBeans;
import com.ez.java.project.reports.inventory.webmodel.NavigationCase;
import com.ez.java.project.reports.inventory.webmodel.NavigationRule;
import com.ez.java.project.reports.inventory.webmodel.Persistence;
import com.ez.java.project.reports.inventory.webmodel.PersistenceUnit;
import com.ez.java.project.reports.inventory.webmodel.Servlet;
import com.ez.java.project.reports.inventory.webmodel.ServletMapping;
import com.ez.java.project.reports.inventory.webmodel.SunWeb;
import com.ez.java.project.reports.inventory.webmodel.Web;
import com.ez.java.project.reports.metrics.EZMetricsDB;
import com.ez.report.generation.common.datasource.BaseSubreportDataSource;
import com.ez.report.generation.common.datasource.DSFactory;
import com.ez.report.generation.common.datasource.ElementGroupInfo;
import com.ez.report.generation.common.datasource.Object4TestReport;
import com.ez.report.generation.common.datasource.ObjectForSubreport;
import com.ez.report.generation.common.datasource.SC1DataSource;
import com.ez.report.generation.common.datasource.SC3TableDataSource;
import com.ez.report.generation.common.ui.ReportAnalysis;
import com.ez.report.generation.common.ui.ReportIDSegment;
import com.ez.report.generation.common.ui.ReportJob;
import com.ez.report.generation.common.utils.ReportsUtils;
import com.ez.report.generation.common.utils.Utils;
import com.ez.reports.core.EZClientReportInfoAdapter;
import com.ez.workspace.model.EZWorkspace;

import java.net.MalformedURLException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the results of one run in resultList and also writes the inherited params, viewTabLabel,
 * analysis and graphInfo fields, so these change on every run.
 */
public class JavaInventoryReportAnalysisJob extends ReportJob
{

  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n\ufffd\ufffd Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

  private static final Logger LOG = LoggerFactory.getLogger(JavaInventoryReportAnalysisJob.class);

  /**
   * Label handed to graphInfo as its canvas component in buildComponents; closing sets it to null.
   */
  JLabel initialComponent = new JLabel(Messages.getString(JavaInventoryReportAnalysisJob.class, "report.label"));

  /**
   * Raw list of ElementGroupInfo sections, one for each section that produced data, in the order
   * Java sources, libraries, web files, configuration.
   */
  List resultList = new ArrayList();

  public JavaInventoryReportAnalysisJob(EZEntityID id)
  {
    super(Messages.getString(JavaInventoryReportAnalysisJob.class, "report.job.name"), id);

    // graphInfo is created before initialize runs, and the close hook ties it back to this job.
    graphInfo = new JavaInventoryGI(id);
    graphInfo.setCloseHook(this);

    // Runs after the super constructor so that analysis can be read from the same ID the
    // superclass received.
    initialize(id);
  }

  protected void initialize(EZEntityID id)
  {
    // When the ID carries no ReportIDSegment, analysis keeps whatever value the superclass gave
    // it.
    ReportIDSegment segment = (ReportIDSegment) id.getSegment(ReportIDSegment.class);
    if (segment != null)
    {
      analysis = (ReportAnalysis) segment.getAnalysis();
    }
  }

  public void buildComponents(Composite composite)
  {
    super.buildComponents(composite);
    // Called after the superclass has built its components, so the label replaces the canvas
    // component the superclass set up.
    graphInfo.setCanvasComponent(initialComponent);
  }

  protected void customizeJasperPrint(JasperPrint print)
  {
    // The table of contents is moved before pages are filtered, so both steps act on the same
    // finished print in this order.
    moveTableOfContents(print);
    filterPages(print);
  }

  public JRDataSource getDataSource()
  {
    // Each call wraps the current resultList, so it only has content after computeResults has
    // filled the list for this run.
    return new JavaInventoryDataSource(resultList);
  }

  public Map getReportParameters()
  {
    // Adds to the inherited params map, which already holds "inputResources" from computeResults;
    // calling again overwrites the same keys.
    addLocaleParameter(params);
    params.put("color", "blue");
    putExternalizedParameters(params);
    ReportsUtils.addScriptlet(params, null, null);
    // The compiled subreport is stored under "detailsSubreportTemplate" so the summary template
    // can embed the detail sections.
    Utils.putSubreportStream("reports/subBase.jasper", "detailsSubreportTemplate", params);
    params.put("showAppendix", Boolean.TRUE);
    params.put("showInputs1", Boolean.TRUE);

    return params;
  }

  private void putExternalizedParameters(Map params)
  {
    // Each localized label is stored under the key the template reads; "generated.date" is stored
    // as "genDate.lbl".
    String externalized = Messages.getString(JavaInventoryReportAnalysisJob.class, "report.title");
    params.put("report.title", externalized);

    externalized = Messages.getString(JavaInventoryReportAnalysisJob.class, "page.txt");
    params.put("page", externalized);

    externalized = Messages.getString(JavaInventoryReportAnalysisJob.class, "of.txt");
    params.put("of", externalized);

    externalized = Messages.getString(JavaInventoryReportAnalysisJob.class, "generated.date");
    params.put("genDate.lbl", externalized);

    externalized = Messages.getString(JavaInventoryReportAnalysisJob.class, "report.details");
    params.put("report.details", externalized);

    params.put("group1.name", "");
  }

  public String getReportTemplate()
  {
    // Classpath path of the compiled main template that uses the parameters and data source above.
    String stream = "/reports/summaryReport.jasper";
    return stream;
  }

  protected boolean useScriptlet()
  {
    return true;
  }

  /**
   * Releases the label, parameters and results by clearing and then nulling them before the
   * superclass finishes closing.
   */
  public void closing()
  {
    initialComponent = null;
    params.clear();
    params = null;
    resultList.clear();
    resultList = null;

    super.closing();
  }

  /**
   * Returns CANCEL_STATUS when beginJob refuses; otherwise returns whatever the inherited run
   * reports after the results are computed. monitor.done is called on both paths.
   */
  protected IStatus run(IProgressMonitor monitor)
  {
    IStatus st = Status.OK_STATUS;

    monitor.beginTask(Messages.getString(JavaInventoryReportAnalysisJob.class, "monitor.task.lbl"), IProgressMonitor.UNKNOWN);
    if (beginJob(monitor))
    {
      // Clearing first keeps a repeated run from appending a second copy of every section to
      // resultList.
      clear();
      monitor.setTaskName(Messages.getString(JavaInventoryReportAnalysisJob.class, "fill.task.lbl"));
      computeResults(monitor);
      st = super.run(monitor);
    }
    else
    {
      st = Status.CANCEL_STATUS;
    }

    monitor.done();
    return st;
  }

  /**
   * viewTabLabel stays empty until computeResults sets it to the project name, so the tab title
   * has no project name during that time.
   */
  private void clear()
  {
    resultList.clear();
    viewTabLabel = "";
  }

  /**
   * Sections are added in a fixed order (Java sources, libraries, web files, configuration), and
   * each section method adds nothing when the project model returns no resources for it.
   */
  protected void computeResults(IProgressMonitor monitor)
  {
    monitor.subTask(Messages.getString(JavaInventoryReportAnalysisJob.class, "compute.results.task.lbl"));

    DSFactory factory = new DSFactory();
    ElementGroupInfo elem = null;
    List<ObjectForSubreport> objList = null;
    BaseSubreportDataSource elemDS = null;

    // Precondition: analysis must be a JavaInventoryReportAnalysis, or this cast throws
    // ClassCastException.
    IProject jPrj = ((JavaInventoryReportAnalysis) analysis).getProject();
    String projName = jPrj.getName();

    // The project name becomes the tab label read by JavaInventoryGI.getText and fills the
    // "report.project.type" message shown as the report's input.
    viewTabLabel = projName;
    params.put("inputResources", Messages.getString(JavaInventoryReportAnalysisJob.class, "report.project.type", new String[] { projName }));

    // The workspace's project model for this IProject; the later resource and ID lookups go
    // through it.
    JavaProject prj = (JavaProject) EZWorkspace.getInstance().getPrjModel(jPrj);

    // java sources
    computeJavaSources(factory, prj);

    // libraries
    computeJavaLibraries(factory, prj);

    // web sources
    computeWebSources(factory, prj);

    // configuration
    objList = new ArrayList<ObjectForSubreport>();
    // Looked up by name through the project model; when the result is null,
    // computePersistenceConfig only logs that the file was not found.
    IFile persistenceXml = (IFile) prj.getResource("persistence.xml", -1);
    computePersistenceConfig(objList, persistenceXml);

    // The three WEB-INF files add their rows to the same objList, in the order web.xml,
    // sun-web.xml, faces-config.xml, after any persistence.xml rows.
    IFolder webInfo = (IFolder) prj.getResource("WEB-INF", -1);
    if (webInfo != null)
    {
      // IFolder.getFile returns a handle even for a missing file, so each compute method checks
      // exists() before parsing.
      IResource res = webInfo.getFile("web.xml");
      computeWebConfig(objList, res);
      res = webInfo.getFile("sun-web.xml");
      computeSunWebConfig(objList, res);
      res = webInfo.getFile("faces-config.xml");
      computeFacesConfig(objList, res);
    }
    else
    {
      LOG.info("WEB-INF folder not found");
    }

    // The configuration section is added only when at least one config file produced a row, so a
    // project without any of them has no such section.
    if (!objList.isEmpty())
    {
      // The factory result is cast to SC1DataSource to set its layout, so kind 3 must produce that
      // type or the cast fails.
      elemDS = factory.createDS(3);
      ((SC1DataSource) elemDS).setLayout(3);
      elemDS.setList(objList);
      elem = new ElementGroupInfo(Messages.getString(JavaInventoryReportAnalysisJob.class, "properties.group.label"));
      elem.addDataSource(elemDS);
      resultList.add(elem);
    }
  }

  /**
   * Counts the project's web files by extension, skipping files directly inside WEB-INF.
   */
  private void computeWebSources(DSFactory factory, JavaProject prj)
  {
    // Asks the project model for resources of kind 10 with no extension filter; null or empty
    // means no web section at all.
    Set<IResource> resrs = prj.getResources(Integer.valueOf(10), null);

    if ((resrs != null) && (!resrs.isEmpty()))
    {
      BaseSubreportDataSource elemDS = factory.createDS(0);

      List<ObjectForSubreport> objList = new ArrayList<ObjectForSubreport>();
      elemDS.setList(objList);

      ElementGroupInfo elem = new ElementGroupInfo(Messages.getString(JavaInventoryReportAnalysisJob.class, "web.group.label"));
      elem.addDataSource(elemDS);

      // Maps each upper-cased extension to the number of matching files.
      Map<String, Integer> inventory = new HashMap<String, Integer>();
      for (Iterator iterator = resrs.iterator(); iterator.hasNext();)
      {
        IResource f = (IResource) iterator.next();
        if (f.getType() == IResource.FILE)
        {
          // Only the direct parent's name is checked, case-insensitively: WEB-INF/web.xml is
          // skipped, but WEB-INF/lib/a.jar is counted as JAR because its parent is "lib".
          if (!"WEB-INF".equalsIgnoreCase(f.getParent().getName()))
          {
            // Files without an extension are not counted.
            if (f.getFileExtension() != null)
            {
              // Upper-casing merges case variants: a.jsp, b.JSP and c.html give JSP=2 and HTML=1.
              String extension = f.getFileExtension().toUpperCase();
              Integer nr = inventory.get(extension);
              if (nr == null)
              {
                // A missing count starts at 0 and is then raised by one, so the first file of an
                // extension stores 1.
                nr = new Integer(0);
              }
              nr = new Integer(nr.intValue() + 1);
              inventory.put(extension, nr);
            }
          }
        }
        else if (f.getType() == IResource.FOLDER)
        {
          // Folders are only logged at debug level and take no part in the counts.
          LOG.debug("folder?? {}", f);
        }
      }
      List<String> extensions = new ArrayList<String>(inventory.keySet());
      // HashMap order is arbitrary, so the extensions are sorted to give the rows a fixed
      // alphabetical order.
      Collections.sort(extensions);
      for (Iterator iterator = extensions.iterator(); iterator.hasNext();)
      {
        String extension = (String) iterator.next();
        Integer nr = inventory.get(extension);
        ObjectForSubreport obj = new ObjectForSubreport();
        obj.setExp(extension);
        obj.setExpVal(nr.toString());
        objList.add(obj);
      }

      // The section is added even when every file was skipped, which leaves an empty table under
      // the web label.
      resultList.add(elem);
    }
  }

  private void computeJavaSources(DSFactory factory, JavaProject prj)
  {
    // Resources of kind 4 from the project model; only .java and .properties files among them are
    // counted.
    Set<IResource> resrs = prj.getResources(Integer.valueOf(4), null);
    if ((resrs != null) && (!resrs.isEmpty()))
    {
      BaseSubreportDataSource elemDS = factory.createDS(0);

      List<ObjectForSubreport> objList = new ArrayList<ObjectForSubreport>();
      elemDS.setList(objList);

      ElementGroupInfo elem = new ElementGroupInfo(Messages.getString(JavaInventoryReportAnalysisJob.class, "java.group.label"));
      elem.addDataSource(elemDS);

      int srcNr = 0;
      int propertiesNr = 0;
      // Collects one EZJavaFile input for each .java file, identified by its light-model ID;
      // EZMetricsDB works on this list.
      List<EZObjectType> inputs = new ArrayList<EZObjectType>();
      for (Iterator iterator = resrs.iterator(); iterator.hasNext();)
      {
        IResource res = (IResource) iterator.next();
        // Extensions are compared case-insensitively, and any other file is ignored.
        if (res.getFileExtension() != null && res.getFileExtension().equalsIgnoreCase("java"))
        {
          srcNr++;
          EZEntityID entID = prj.getLightModelID(res);
          EZObjectType objType = new EZJavaFile();
          objType.setEntID(entID);
          objType.setContext(entID.getClass());
          objType.setName(res.getName());
          inputs.add(objType);
        }
        else if (res.getFileExtension() != null && res.getFileExtension().equalsIgnoreCase("properties"))
        {
          propertiesNr++;
        }
      }

      // The count row, and the metrics lookup that follows, happen only when at least one .java
      // file was found.
      if (srcNr > 0)
      {
        // java source count
        ObjectForSubreport obj = new ObjectForSubreport();
        obj.setExp(Messages.getString(JavaInventoryReportAnalysisJob.class, "java.obj.label"));
        obj.setExpVal(String.valueOf(srcNr));
        objList.add(obj);

        // BFP
        Connection connection = null;
        try
        {
          // A failure here is logged and connection stays null; EZMetricsDB is still built with
          // that value.
          connection = DBConnection.getConnection(prj.getProject(), analysis.getServerHost(), Integer.valueOf(analysis.getServerPort()));
        }
        catch (Exception e)
        {
          LOG.error("error at getting connection", e);
        }
        EZMetricsDB metricsDb = new EZMetricsDB(connection, inputs);
        // A null result from computeLOC adds no row, so the section can hold only the source
        // count.
        String BFP = metricsDb.computeLOC();
        if (BFP != null)
        {
          obj = new ObjectForSubreport();
          obj.setExp(Messages.getString(JavaInventoryReportAnalysisJob.class, "bkf.obj.label"));
          obj.setExpVal(BFP);
          objList.add(obj);
        }
      }

      // The .properties row does not depend on the Java row; a project with only .properties files
      // shows just this row.
      if (propertiesNr > 0)
      {
        // .properties
        ObjectForSubreport obj = new ObjectForSubreport();
        obj.setExp(Messages.getString(JavaInventoryReportAnalysisJob.class, "properties.obj.label"));
        obj.setExpVal(String.valueOf(propertiesNr));
        objList.add(obj);
      }

      // Added even when neither counter rose above zero, which gives an empty section.
      resultList.add(elem);
    }
  }

  private void computeJavaLibraries(DSFactory factory, JavaProject prj)
  {
    // Restricts the kind-5 lookup to .jar, .ear and .war files.
    List<String> ext = new ArrayList<String>();
    ext.add("jar");
    ext.add("ear");
    ext.add("war");
    Set<IResource> resrs = prj.getResources(Integer.valueOf(5), ext);

    if ((resrs != null) && (!resrs.isEmpty()))
    {
      BaseSubreportDataSource elemDS = factory.createDS(1);

      List<ObjectForSubreport> objList = new ArrayList<ObjectForSubreport>();
      elemDS.setList(objList);

      ElementGroupInfo elem = new ElementGroupInfo(Messages.getString(JavaInventoryReportAnalysisJob.class, "libraries.group.label"));
      elem.addDataSource(elemDS);

      // One row per archive, holding its name and the section label as parent; no value is set.
      for (Iterator iterator = resrs.iterator(); iterator.hasNext();)
      {
        IResource res = (IResource) iterator.next();
        ObjectForSubreport obj = new ObjectForSubreport();
        obj.setParent(Messages.getString(JavaInventoryReportAnalysisJob.class, "libraries.group.label"));
        obj.setExp(res.getName());
        objList.add(obj);
      }

      resultList.add(elem);
    }
  }

  private void computeSunWebConfig(List<ObjectForSubreport> objList, IResource res)
  {
    // Both a null handle and a file that does not exist skip this file silently.
    if ((res != null) && (res.exists()))
    {
      try
      {
        // The loader's result is cast to SunWeb; a null result adds no row.
        SunWeb xmlObj = (SunWeb) LoadWebConfigUtils.load(LoadWebConfigUtils.ConfigFileType.SUN_WEB, res.getLocationURI().toURL());
        if (xmlObj != null)
        {
          String group = "sun-web.xml";

          ObjectForSubreport obj = new ObjectForSubreport();
          obj.setExp(Messages.getString(JavaInventoryReportAnalysisJob.class, "context.obj.label"));
          // One row holding the context root, grouped under "sun-web.xml".
          obj.setExpVal(xmlObj.getContextRoot());
          obj.setElGroup(group);
          objList.add(obj);
        }
      }
      catch (MalformedURLException e)
      {
        LOG.error("error at parsing {}", res.getName(), e);
      }
    }
  }

  private void computePersistenceConfig(List<ObjectForSubreport> objList, IFile persistenceXml)
  {
    if ((persistenceXml != null) && (persistenceXml.exists()))
    {
      try
      {
        Persistence xmlObj = (Persistence) LoadWebConfigUtils.load(LoadWebConfigUtils.ConfigFileType.PERSISTENCE, persistenceXml.getLocationURI().toURL());
        if (xmlObj != null)
        {
          String group = "persistence.xml";

          BaseSubreportDataSource ds = null;
          // When the file parses but lists no persistence units, nothing is added for it.
          if ((xmlObj.getPersUnits() != null) && (!xmlObj.getPersUnits().isEmpty()))
          {
            // create subreport to show persistence units
            ds = new SC1DataSource();
            ((SC1DataSource) ds).setLayout(2);
            String title = Messages.getString(JavaInventoryReportAnalysisJob.class, "units.label");
            ds.setExtraTitle(title);
            List<ObjectForSubreport> subreportLst = new ArrayList();
            for (Iterator iterator = xmlObj.getPersUnits().iterator(); iterator.hasNext();)
            {
              PersistenceUnit serv = (PersistenceUnit) iterator.next();
              ObjectForSubreport obj = new ObjectForSubreport();
              obj.setExp(serv.getName());
              // Example: unit "pu1" with both a JTA and a non-JTA data source gives two rows, the
              // second with an empty name column; without a non-JTA value only the first row is
              // made.
              obj.setExpVal(Messages.getString(JavaInventoryReportAnalysisJob.class, "jta.obj.label", new String[] { serv.getJtaDataSource() }));
              subreportLst.add(obj);
              if ((serv.getNonJtaDataSource() != null) && (!serv.getNonJtaDataSource().isEmpty()))
              {
                obj = new ObjectForSubreport();
                obj.setExp("");
                obj.setExpVal(Messages.getString(JavaInventoryReportAnalysisJob.class, "non.jta.obj.label", new String[] { serv.getNonJtaDataSource() }));
                subreportLst.add(obj);
              }
            }
            ds.setList(subreportLst);
            // A single outer row carries the whole persistence-unit subreport and the two-column
            // template that renders it.
            ObjectForSubreport obj = new ObjectForSubreport();
            obj.setExp("");
            obj.setElGroup(group);
            obj.setSubreportDS((SC1DataSource) ds);
            obj.setSubreportName("/reports/subCols1-layout2.jasper");
            objList.add(obj);
          }
        }
      }
      catch (MalformedURLException e)
      {
        LOG.error("error at parsing persistence.xml", e);
      }
    }
    else
    {
      // A null handle and a file that does not exist both end here.
      LOG.info("persistence.xml not found");
    }
  }

  private void computeWebConfig(List<ObjectForSubreport> objList, IResource res)
  {
    if ((res != null) && (res.exists()))
    {
      try
      {
        // Parsed first as WEB; when loadedOK rejects the result it is parsed again as WEB_J2EE,
        // and that second result is used even if it is null.
        Web xmlObj = (Web) LoadWebConfigUtils.load(LoadWebConfigUtils.ConfigFileType.WEB, res.getLocationURI().toURL());
        if (!loadedOK(xmlObj))
        {
          xmlObj = (Web) LoadWebConfigUtils.load(LoadWebConfigUtils.ConfigFileType.WEB_J2EE, res.getLocationURI().toURL());
        }
        if (xmlObj != null)
        {
          // The display name and resource reference rows come before the servlet and filter
          // subreports, all grouped under "web.xml".
          String extraTitle = "web.xml";
          ObjectForSubreport obj = new ObjectForSubreport();
          obj.setExp(Messages.getString(JavaInventoryReportAnalysisJob.class, "web.obj.name.label"));
          obj.setExpVal(xmlObj.getDisplayName());
          obj.setElGroup(extraTitle);
          objList.add(obj);

          obj = new ObjectForSubreport();
          obj.setExp(Messages.getString(JavaInventoryReportAnalysisJob.class, "ref.obj.label"));
          obj.setExpVal(xmlObj.getResource_ref().getRef_name());
          obj.setElGroup(extraTitle);
          objList.add(obj);

          BaseSubreportDataSource ds = null;
          if ((xmlObj.getServlets() != null) && (!xmlObj.getServlets().isEmpty()))
          {
            // create subreport to show servlets
            ds = new SC1DataSource();
            ((SC1DataSource) ds).setLayout(2);
            String title = Messages.getString(JavaInventoryReportAnalysisJob.class, "servlets.label");
            ds.setExtraTitle(title);
            List<ObjectForSubreport> subreportLst = new ArrayList();
            for (Iterator iterator = xmlObj.getServlets().iterator(); iterator.hasNext();)
            {
              Servlet serv = (Servlet) iterator.next();
              obj = new ObjectForSubreport();
              obj.setExp(serv.getServlet_name());
              obj.setExpVal(serv.getServlet_class());
              subreportLst.add(obj);

              // Each servlet gets a second row only when it has URL mappings.
              List<ServletMapping> mappings = xmlObj.getMappings(serv);
              if (!mappings.isEmpty())
              {
                // Patterns are joined with newlines and the trailing newline is then cut, so "/a"
                // and "/b" become "/a\n/b" inside the "mappings.label" message.
                StringBuffer buf = new StringBuffer();
                for (Iterator it = mappings.iterator(); it.hasNext();)
                {
                  ServletMapping sm = (ServletMapping) it.next();
                  buf.append(sm.getUrl_pattern());
                  buf.append("\n");
                }
                if (buf.length() > 0)
                {
                  buf.setLength(buf.length() - 1);
                  obj = new ObjectForSubreport();
                  obj.setExp("");
                  String stringVal = Messages.getString(JavaInventoryReportAnalysisJob.class, "mappings.label", new String[] { buf.toString() });
                  obj.setExpVal(stringVal);
                  subreportLst.add(obj);
                }
              }
            }
            ds.setList(subreportLst);
            obj = new ObjectForSubreport();
            obj.setExp("");
            obj.setElGroup(extraTitle);
            obj.setSubreportDS((SC1DataSource) ds);
            obj.setSubreportName("/reports/subCols1-layout2.jasper");
            objList.add(obj);
          }

          // Resetting ds separates the filter subreport from the servlet one; filters follow the
          // same two-row pattern as servlets.
          ds = null;
          if ((xmlObj.getFilters() != null) && (!xmlObj.getFilters().isEmpty()))
          {
            // create subreport to show filters
            ds = new SC1DataSource();
            ((SC1DataSource) ds).setLayout(2);
            String title = Messages.getString(JavaInventoryReportAnalysisJob.class, "filters.label");
            ds.setExtraTitle(title);
            List<ObjectForSubreport> subreportLst = new ArrayList();
            for (Iterator iterator = xmlObj.getFilters().iterator(); iterator.hasNext();)
            {
              Filter serv = (Filter) iterator.next();
              obj = new ObjectForSubreport();
              obj.setExp(serv.getFilterName());
              obj.setExpVal(serv.getFilterClass());
              subreportLst.add(obj);

              // Mappings are looked up for each filter, the same way servlet mappings are looked
              // up for each servlet.
              List<FilterMapping> mappings = xmlObj.getMappings4Filter(serv);
              if (!mappings.isEmpty())
              {
                StringBuffer buf = new StringBuffer();
                for (Iterator it = mappings.iterator(); it.hasNext();)
                {
                  FilterMapping sm = (FilterMapping) it.next();
                  buf.append(sm.getUrlPattern());
                  buf.append("\n");
                }
                if (buf.length() > 0)
                {
                  buf.setLength(buf.length() - 1);
                  obj = new ObjectForSubreport();
                  obj.setExp("");
                  String stringVal = Messages.getString(JavaInventoryReportAnalysisJob.class, "mappings.label", new String[] { buf.toString() });
                  obj.setExpVal(stringVal);
                  subreportLst.add(obj);
                }
              }
            }
            ds.setList(subreportLst);
            obj = new ObjectForSubreport();
            obj.setExp("");
            obj.setElGroup(extraTitle);
            obj.setSubreportDS(ds);
            obj.setSubreportName("/reports/subCols1-layout2.jasper");
            objList.add(obj);
          }
        }
      }
      catch (MalformedURLException e)
      {
        LOG.error("error at parsing {}", res.getName(), e);
      }
    }
  }

  /**
   * A web.xml is considered not loaded when it has no display name and a servlet without class.
   */
  private boolean loadedOK(Web xmlObj)
  {
    // A null parse result counts as not loaded, which makes computeWebConfig retry with WEB_J2EE.
    if (xmlObj == null)
    {
      return false;
    }

    boolean emptyDoc = xmlObj.getDisplayName().isEmpty();
    boolean emptyServlets = false;
    // Stops at the first servlet whose class is empty; one such servlet is enough.
    for (Servlet s : xmlObj.getServlets())
    {
      if (s.getServlet_class().isEmpty())
      {
        emptyServlets = true;
        break;
      }
    }
    // Example: display name "" with one servlet whose class is "" gives false; display name ""
    // with every servlet class set gives true.
    if (emptyDoc && emptyServlets)
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  private void computeFacesConfig(List<ObjectForSubreport> objList, IResource res)
  {
    if ((res != null) && (res.exists()))
    {
      try
      {
        // A null result, or one with neither managed beans nor navigation rules, adds no row.
        FacesConfig xmlObj = (FacesConfig) LoadWebConfigUtils.load(LoadWebConfigUtils.ConfigFileType.FACES, res.getLocationURI().toURL());
        if (xmlObj != null)
        {
          String group = "faces-config.xml";

          BaseSubreportDataSource ds = null;
          // Managed beans become a two-column subreport of bean name and bean class.
          if ((xmlObj.getMb() != null) && (!xmlObj.getMb().isEmpty()))
          {
            // create subreport to show managed beans
            ds = new SC1DataSource();
            ((SC1DataSource) ds).setLayout(2);
            String title = Messages.getString(JavaInventoryReportAnalysisJob.class, "data.source.title");
            ds.setExtraTitle(title);
            List<ObjectForSubreport> subreportLst = new ArrayList();
            for (Iterator iterator = xmlObj.getMb().iterator(); iterator.hasNext();)
            {
              ManagedBeans managedBean = (ManagedBeans) iterator.next();
              ObjectForSubreport obj = new ObjectForSubreport();
              obj.setExp(managedBean.getBeanName());
              obj.setExpVal(managedBean.getBeanClass());
              subreportLst.add(obj);
            }
            ds.setList(subreportLst);
            ObjectForSubreport obj = new ObjectForSubreport();
            obj.setExp("");
            obj.setElGroup(group);
            obj.setSubreportDS((SC1DataSource) ds);
            obj.setSubreportName("/reports/subCols1-layout2.jasper");
            objList.add(obj);
          }

          // Navigation rules become a three-column table with localized column titles.
          if ((xmlObj.getNr() != null) && (!xmlObj.getNr().isEmpty()))
          {
            // create subreport to show navigation rules
            String col1Title = Messages.getString(JavaInventoryReportAnalysisJob.class, "xml.obj.col1.title");
            String col2Title = Messages.getString(JavaInventoryReportAnalysisJob.class, "xml.obj.col2.title");
            String col3Title = Messages.getString(JavaInventoryReportAnalysisJob.class, "xml.obj.col3.title");
            List<Object4TestReport> subreportLst = new ArrayList();
            // The list is handed to the table data source while still empty; rows are added to
            // that same list below, and it is set again at the end.
            ds = new SC3TableDataSource(col1Title, col2Title, col3Title, subreportLst);
            ((SC3TableDataSource) ds).setLayout(3);
            String title = Messages.getString(JavaInventoryReportAnalysisJob.class, "rules.title");
            ds.setExtraTitle(title);
            for (Iterator iterator = xmlObj.getNr().iterator(); iterator.hasNext();)
            {
              NavigationRule rule = (NavigationRule) iterator.next();
              Object4TestReport objRep = new Object4TestReport();
              objRep.setLeftExpresion(rule.getFromViewId());

              List<NavigationCase> navCases = rule.getNavCase();
              // The first navigation case shares its row with the rule's from-view id. The
              // remaining cases go on rows with an empty left column, so the rule is shown only
              // once. A rule with no cases is shown on its own row.
              if (navCases.isEmpty())
              {
                subreportLst.add(objRep);
                continue;
              }
              NavigationCase navCase = navCases.get(0);
              objRep.setMiddleExpresion(navCase.getToViewId());
              objRep.setRightExpresion(navCase.getFromOutcome());
              subreportLst.add(objRep);

              // listIterator(1) starts at the second case. Example: rule "/a" with cases (to "/b",
              // outcome "ok") and (to "/c", outcome "fail") gives rows ["/a","/b","ok"] and
              // ["","/c","fail"].
              for (Iterator caseIterator = navCases.listIterator(1); caseIterator.hasNext();)
              {
                navCase = (NavigationCase) caseIterator.next();
                objRep = new Object4TestReport();
                objRep.setLeftExpresion("");
                objRep.setMiddleExpresion(navCase.getToViewId());
                objRep.setRightExpresion(navCase.getFromOutcome());
                subreportLst.add(objRep);
              }
            }
            ds.setList(subreportLst);
            ObjectForSubreport obj = new ObjectForSubreport();
            obj.setExp("");
            obj.setElGroup(group);
            obj.setSubreportDS(ds);
            // The three-column table uses its own template, unlike the two-column subreports
            // above.
            obj.setSubreportName("/reports/sub3TableCol-layout3.jasper");
            objList.add(obj);
          }
        }
      }
      catch (MalformedURLException e)
      {
        LOG.error("error at parsing {}", res.getName(), e);
      }
    }
  }

  /**
   * An inner class, so getText reads the enclosing job's current viewTabLabel.
   */
  class JavaInventoryGI extends EZClientReportInfoAdapter
  {
    public JavaInventoryGI(EZEntityID id)
    {
      super(id);
    }

    public Image getImage()
    {
      // The image is created on first request and kept in the inherited image field for later
      // calls.
      if (image == null)
      {
        image = Activator.getImageDescriptor("icons/projectInventory.png").createImage(); //$NON-NLS-1$
      }
      return image;
    }

    public String getText()
    {
      // The tab title is built from viewTabLabel, which stays empty between clear and
      // computeResults.
      String text = Messages.getString(JavaInventoryReportAnalysisJob.class, "report.tab.title", new String[] { viewTabLabel });
      return text;
    }
  }
}
