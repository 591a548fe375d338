/*
 * Builds a where-used report for SQL tables in a Java project: each table the user selected
 * becomes a report group listing the file, line and kind of each usage found in the project's
 * analysis database. getDataSource drives the flow. prepareInputs maps each selected table name to
 * its resource id. getDbData loads those ids into a scratch table named temp_table and finds the
 * annotation literals on classes, then reloads temp_table with those class ids to collect the
 * classes' named-query names and the createNamedQuery calls that use them. buildData4Report turns
 * the nested result maps into sorted groups for JavaWUSqlTblDataSource, and the inner
 * JavaWUTableGI supplies the result tab's icon and a title that carries the project name recorded
 * by getDbData.
 */
package com.ez.java.project.reports.wu.sqltables;

import com.ez.analysis.db.model.Project;
import com.ez.analysis.db.service.AccessPoint;
import com.ez.analysis.db.service.ProjectManager;
import com.ez.internal.analysis.config.inputs.EZJavaProject;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.utils.Triplet;
import com.ez.java.project.internal.Activator;
import com.ez.java.project.internal.Messages;
import com.ez.java.project.reports.db.DBConnection;
import com.ez.report.generation.common.datasource.ElementGroupInfo;
import com.ez.report.generation.common.datasource.ObjectForSubreport;
import com.ez.report.generation.common.datasource.SC1DataSource;
import com.ez.report.generation.common.ui.ReportAnalysis;
import com.ez.report.generation.common.ui.ReportIDSegment;
import com.ez.report.generation.common.ui.ReportJob;
import com.ez.report.generation.common.utils.ReportsUtils;
import com.ez.report.generation.common.utils.Utils;
import com.ez.reports.core.EZClientReportInfoAdapter;
import com.ez.workspace.analysis.dialog.filtereddialog.ProgramInput;
import com.ez.workspace.analysis.dialog.filtereddialog.WizardResElem;
import com.ez.workspace.model.segments.EZProjectIDSg;
import com.ez.workspace.utils.EclipseProjectsUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.graphics.Image;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Report job listing where SQL tables are used in a Java project
 * (@Table annotations and createNamedQuery calls).
 */
public class JavaWUSqlTableReportJob extends ReportJob {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n\ufffd\ufffd Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

    private static final Logger LOG = LoggerFactory.getLogger( JavaWUSqlTableReportJob.class );

    /**
     * Selects each literal annotation value whose expression id is in temp_table, returning that
     * literal's id, the file path and file name, the literal's start line and the referable id of
     * the annotated structure; getDbData reads these five columns by position in this order.
     */
    private static final String classQuery = "SELECT literalexpressions.expressionid, files.path, files.fullfname, metadata.startline, structures.referableid\n"+
            "FROM structures\n"+
            "inner join modifiers on modifiers.modifiersid = structures.modifiersid\n"+
            "inner join modjavaannotations  on modjavaannotations.modifiersid = modifiers.modifiersid\n"+
            "inner join javaannotations on modjavaannotations.annotationid = javaannotations.expressionid\n"+
            "inner join referrences ON javaannotations.typeid = referrences.referenceid INNER JOIN\n"+
            "\tfiles on files.fileid = referrences.fileid INNER JOIN\n"+
            "\treferables ON referrences.referableid = referables.referableid INNER JOIN\n"+
            "\telementvalues ON javaannotations.expressionid = elementvalues.annotationid INNER JOIN\n"+
            "\texpressions ON elementvalues.valueid = expressions.expressionid INNER JOIN\n"+
            " metadata ON metadata.metadataid=expressions.metadataid INNER JOIN\n"+
            "\tliteralexpressions ON expressions.expressionid = literalexpressions.expressionid \n"+
            "WHERE literalexpressions.expressionid IN (select * from temp_table)";

    /**
     * Expects class ids in temp_table and returns each class id together with the literal bound to
     * a 'name' element inside an array-valued annotation element on that class; column 1 is the
     * class id and column 2 the literal.
     */
    private static final String namedQueries = "select structures.referableid, literalexpressions.literal\n"+
            "from structures\n" +
            "inner join modjavaannotations  on modjavaannotations.modifiersid = structures.modifiersid \n"+
            "inner join javaannotations on modjavaannotations.annotationid = javaannotations.expressionid\n"+
            "inner join elementvalues as elval on javaannotations.expressionid = elval.annotationid\n"+
            "inner join expressions as exp1 on elval.valueid = exp1.expressionid\n"+
            "inner join arrayvariableinitializers on exp1.expressionid = arrayvariableinitializers.arrayinitializerid\n"+
            "inner join expressions on expressions.expressionid = arrayvariableinitializers.initializerid\n"+
            "inner join elementvalues on expressions.expressionid = elementvalues.annotationid\n"+
            "inner join expressions as valexp ON elementvalues.valueid = valexp.expressionid\n"+
            "inner join literalexpressions ON valexp.expressionid = literalexpressions.expressionid\n"+
            "inner join referrences AS referrences_1 ON elementvalues.elementid = referrences_1.referenceid\n"+
            "where exp1.expressionkind=3\n"+
            "and structures.referableid in (select * from temp_table)\n"+
            "and referrences_1.refQname= 'name' ";

    /**
     * Finds references whose first name segment is createNamedQuery and whose first argument is a
     * literal matching the single parameter, returning the caller's file path, file name and
     * reference line; getDbData binds the parameter once per named-query literal and compares it
     * with LIKE.
     */
    private static final String callNamedQueries = "SELECT files.path, files.fullfname, referrences.line\n"+
            "from refarguments\n"+
            "\tINNER JOIN expressions ON expressions.expressionid = refarguments.argumentid\n"+
            "\tINNER JOIN files ON files.fileid = expressions.fileid\n"+
            "\tINNER JOIN referrences ON referrences.referenceid = refarguments.referenceid\n"+
            "\tINNER JOIN refnames ON refnames.referenceid = referrences.referenceid\n"+
            "\tLEFT JOIN structures ON structures.referableid = referrences.structureid\n"+
            "\tLEFT JOIN packages ON structures.packageid = packages.referableid\n"+
            "\tinner join literalexpressions on literalexpressions.expressionid = refarguments.argumentid\n"+
            "where (refnames.sequence = 1)    \n"+
            "   AND (\n"+
            "   (referrences.context = 7 and refnames.sname LIKE 'createNamedQuery' and refarguments.sequence = 1)\n"+
            "   ) \n"+
            "   and literalexpressions.literal like ? ";

    public JavaWUSqlTableReportJob (EZEntityID nameID) {
        super(Messages.getString(JavaWUSqlTableReportJob.class, "report.job.name"), nameID);
        // The graph info is created before initialize runs and registers this job as its close
        // hook.
        graphInfo = new JavaWUTableGI(nameID);
        graphInfo.setCloseHook(this);
        // analysis must be set here, because getDataSource reads its context values without
        // checking for null.
        initialize(nameID);
    }

    /**
     * Takes the analysis from the id's ReportIDSegment; when the id has no such segment, analysis
     * keeps whatever value it already had.
     */
    protected void initialize(EZEntityID id) {
        ReportIDSegment sg = id.getSegment(ReportIDSegment.class);
        if (sg != null) {
            analysis = (ReportAnalysis)sg.getAnalysis();
        }
    }

    protected void customizeJasperPrint(JasperPrint print) {
        moveTableOfContents(print);
        filterPages(print);
    }

    /* (non-Javadoc)
     * @see com.ez.report.generation.common.ui.ReportJob#getReportTemplate()
     */
    @Override
    public String getReportTemplate() {

        return "/reports/summaryReport.jasper";
    }

    /**
     * Returning true enables the scriptlet that getReportParameters registers through
     * ReportsUtils.addScriptlet.
     */
    protected boolean useScriptlet() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.ez.report.generation.common.ui.ReportJob#getReportParameters()
     */
    @Override
    public Map getReportParameters() {
        // Fills and returns the inherited params map; buildData4Report later adds the
        // inputResources entry to the same map while the data source is being built.
        addLocaleParameter(params);
        params.put("color", "blue");
        params.put("group1.name", "");
        params.put("report.title", Messages.getString(JavaWUSqlTableReportJob.class, "report.title"));
        params.put("report.details", Messages.getString(JavaWUSqlTableReportJob.class, "report.details"));
        ReportsUtils.addScriptlet(params, null, null);
        Utils.putSubreportStream("reports/subBase.jasper", "detailsSubreportTemplate", params);
        params.put("showAppendix", Boolean.TRUE);
        params.put("showInputs1", Boolean.TRUE);
        return params;
    }

    /* (non-Javadoc)
     * @see com.ez.report.generation.common.ui.ReportJob#getDataSource()
     */
    @Override
    public JRDataSource getDataSource() {
        // The order of these steps matters: buildData4Report empties the inputs map while it
        // builds groups, so getDbData has to read inputs first.
        Map<String, Integer> inputs = prepareInputs();
        Map<Integer, Map<String, Triplet<String, String, Map<Integer,String>>>> dbRes = getDbData(inputs);
        List<ElementGroupInfo> list = buildData4Report(inputs, dbRes);
        return new JavaWUSqlTblDataSource(list);
    }

    /**
     * Maps each selected entry's name to its resource id; each entry's listable must be a
     * ProgramInput, or the cast throws ClassCastException. If two entries share a name, the later
     * id replaces the earlier one, so only one group is built for that name.
     */
    private Map<String, Integer> prepareInputs() {
        Map<String, Integer> inputs = new HashMap<>();
        List inputEntries = analysis.getContextListValue("input_list");
        Iterator iterator = inputEntries.iterator();
        while (iterator.hasNext()) {
            WizardResElem entry = (WizardResElem)iterator.next();
            String tblName = entry.getListable().getListableName();
            Integer exprid = ((ProgramInput)entry.getListable()).getResourceID();
            LOG.trace("{} - {}", tblName, exprid);
            inputs.put(tblName, exprid);
        }
        return inputs;
    }

    /**
     * Returns a map from input resource id to a map keyed by file path joined with file name,
     * whose values hold the path, the file name and a map from line number to usage text. It
     * returns null when there is no ProjectManager, the project is not in the database, there is
     * no connection, inputs is empty or the first insert reports no row. After an exception it
     * returns whatever was built so far, which may be partial.
     */
    private Map<Integer, Map<String, Triplet<String, String, Map<Integer,String>>>> getDbData(Map<String, Integer> inputs) {
        Map<Integer, Map<String, Triplet<String, String, Map<Integer,String>>>> results = null;

        // get project name from inputs
        List<EZJavaProject> projects = analysis.getContextListValue("ANALYSIS_TYPE_INPUTS");
        // Only the first analysis input project is examined.
        EZJavaProject project = projects.get(0);
        EZProjectIDSg sg = project.getEntID().getSegment(EZProjectIDSg.class);
        IProject iPrj = sg.getEzProject().getProject();
        final String prjName = iPrj.getName();
        // viewTabLabel is set here, so the title from JavaWUTableGI.getText shows the project name
        // only once data loading has reached this point.
        viewTabLabel = prjName;

        String serverHost = EclipseProjectsUtils.getProjectServer(iPrj);
        Integer serverPort = EclipseProjectsUtils.getProjectServerPort(iPrj, serverHost);
        ProjectManager pm = AccessPoint.getProjectManager(prjName, serverHost, serverPort);
        if (pm == null) {
            LOG.warn("no db connection for project: {}", prjName);
        } else {
            String sid = EclipseProjectsUtils.getProjectSid(iPrj);
            // dbPrj only serves as a check that the project exists in the database; the data
            // itself is read over a separate JDBC connection obtained from DBConnection.
            Project dbPrj = pm.getProject(prjName, sid, null, ProjectManager.JAVA_PROJECT, false);
            if (dbPrj == null) {
                LOG.warn("project {} is not compiled", prjName);
            } else {

                Connection conn = null;
                Statement stmt = null;
                PreparedStatement insertStmt = null;
                PreparedStatement delStmt = null;
                PreparedStatement st = null;

                try {
                    conn = DBConnection.getConnection(iPrj, serverHost, serverPort);
                    if (conn != null) {
                        // Auto-commit is switched off so that the table creation and all inserts
                        // stay in one transaction, which the finally block rolls back instead of
                        // committing.
                        conn.setAutoCommit(false);
                        if (!inputs.isEmpty()) {

                            // create temporary table
                            stmt = conn.createStatement();
                            // The queries filter on every row of this scratch table through
                            // "select * from temp_table"; its single column holds the input
                            // resource ids in the first phase and class ids in the second.
                            stmt.execute("create table temp_table (param int not null)");
                            try {
                                stmt.close();
                            } catch (Exception _ex) {
                                LOG.debug(new StringBuilder("exception at closing statement ").append(stmt).toString(), _ex);
                            }

                            // insert input data
                            insertStmt = conn.prepareStatement("insert into temp_table (param) VALUES (?)");
                            Iterator<Integer> iterator = inputs.values().iterator();
                            while (iterator.hasNext()) {
                                Integer id = iterator.next();
                                insertStmt.setInt(1, id);
                                insertStmt.addBatch();
                            }
                            // Each value of inputs is sent as one batched row.
                            int[] batchResult = insertStmt.executeBatch();

                            // if data inserted
                            if (batchResult != null && batchResult[0] > 0) {
                                results = new HashMap<>();
                                // classes maps an annotated class id to the set of input ids whose
                                // literal it carries, so that createNamedQuery calls tied to that
                                // class can later be credited to every table annotated on it;
                                // tempIds collects the class ids for the second phase.
                                Map<Integer, Set<Integer>> classes = new HashMap<>();
                                Set<Integer> tempIds = new HashSet<>();

                                // find classes annotated with @Table
                                st = conn.prepareStatement(classQuery);
                                ResultSet rs = st.executeQuery();
                                while (rs.next()) {
                                    Integer id = rs.getInt(1);
                                    String path = rs.getString(2);
                                    String file = rs.getString(3);
                                    Integer line = rs.getInt(4);
                                    Integer clsId = rs.getInt(5);
                                    LOG.trace("{} - {} - {} / {}", new Object[]{id, clsId, path, file});

                                    Map<String, Triplet<String, String, Map<Integer,String>>> byFile = results.get(id);
                                    if (byFile == null) {
                                        byFile = new HashMap<>();
                                        results.put(id, byFile);
                                    }

                                    // The inner key joins path and file name with no separator, so
                                    // "src/com/" and "A.java" give "src/com/A.java", and a null
                                    // path becomes the text null; the Triplet keeps both parts
                                    // separately for the report.
                                    Triplet<String, String, Map<Integer,String>> triplet = byFile.get(new StringBuilder(String.valueOf(path)).append(file).toString());
                                    if (triplet == null) {
                                        triplet = new Triplet<>(path, file, new HashMap<Integer,String>());
                                        byFile.put(new StringBuilder(String.valueOf(path)).append(file).toString(), triplet);
                                    }
                                    // Line numbers key the detail map, so a later usage on the
                                    // same line of the same file replaces the earlier text.
                                    triplet.getThird().put(line, Messages.getString(JavaWUSqlTableReportJob.class, "table.annotation.detail", "@Table"));

                                    Set<Integer> clsIds = classes.get(clsId);
                                    if (clsIds == null) {
                                        clsIds = new HashSet<>();
                                        classes.put(clsId, clsIds);
                                    }
                                    clsIds.add(id);

                                    tempIds.add(clsId);
                                }
                                try {
                                    st.close();
                                } catch (Exception _ex) {
                                    LOG.debug("exception at closing statement {}", st, _ex);
                                }

                                // find named queries
                                delStmt = conn.prepareStatement("delete from temp_table"); // before inserting a different set of data
                                delStmt.execute();

                                Map<String, Integer> calls = new HashMap<>();
                                // insert classes data
                                Iterator<Integer> iterator1 = tempIds.iterator();
                                while (iterator1.hasNext()) {
                                    Integer id = iterator1.next();
                                    insertStmt.setInt(1, id);
                                    insertStmt.addBatch();
                                }
                                batchResult = insertStmt.executeBatch();

                                // The length is checked here as well, because tempIds is empty
                                // when no annotation matched, which gives an empty batch and skips
                                // the named-query lookup.
                                if (batchResult != null && batchResult.length > 0 && batchResult[0] > 0) {
                                    try {
                                        insertStmt.close();
                                    } catch (Exception _ex) {
                                        LOG.debug("exception at closing statement {}", insertStmt, _ex);
                                    }

                                    st = conn.prepareStatement(namedQueries);
                                    rs = st.executeQuery();
                                    while (rs.next()) {
                                        Integer clsid = rs.getInt(1);
                                        String literal = rs.getString(2);
                                        // Maps each named-query literal to its class id; if the
                                        // same literal appears on two classes, the later row wins
                                        // and the earlier class id is only logged.
                                        Integer prev = calls.put(literal, clsid);
                                        if (prev != null) {
                                            LOG.warn("prev={}, current={}", prev, clsid);
                                        }
                                    }

                                    // temp_table is cleared again, since the final query takes its
                                    // input from a bound parameter instead.
                                    delStmt.execute();
                                    try {
                                        delStmt.close();
                                        st.close();
                                    } catch (Exception _ex) {
                                        LOG.debug("exception at closing statements", _ex);
                                    }

                                    // A single prepared statement is run once for each collected
                                    // literal, with parameter 1 rebound on each pass.
                                    st = conn.prepareStatement(callNamedQueries);
                                    for (String namedQ : calls.keySet()) {
                                        st.setString(1, namedQ);
                                        rs = st.executeQuery();
                                        while (rs.next()) {
                                            String path = rs.getString(1);
                                            String file = rs.getString(2);
                                            Integer line = rs.getInt(3);

                                            Integer clsId = calls.get(namedQ);
                                            Set<Integer> ids = classes.get(clsId);
                                            // Every call found for a literal is recorded under
                                            // each input id linked to the literal's class, with
                                            // text built from the literal, so findAll gives
                                            // createNamedQuery(findAll).
                                            for (Integer id : ids) {
                                                Map<String, Triplet<String, String, Map<Integer,String>>> byFile = results.get(id);
                                                if (byFile == null) {
                                                    byFile = new HashMap<>();
                                                    results.put(id, byFile);
                                                }

                                                Triplet<String, String, Map<Integer,String>> triplet = byFile.get(new StringBuilder(String.valueOf(path)).append(file).toString());
                                                if (triplet == null) {
                                                    triplet = new Triplet<>(path, file, new HashMap<Integer,String>());
                                                    byFile.put(new StringBuilder(String.valueOf(path)).append(file).toString(), triplet);
                                                }
                                                triplet.getThird().put(line, new StringBuilder("createNamedQuery(").append(namedQ).append(")").toString());
                                            }
                                        }
                                    }
                                }
                            }
                            // This return still passes through the finally block, which closes the
                            // statements and rolls back the transaction.
                            return results;
                        }
                    }
                } catch (Exception ex) {
                    LOG.error("error at getting data for Java WU Sql Table report", ex);
                } finally {
                    // These closes repeat some done above; by the JDBC contract, closing an
                    // already closed statement has no effect.
                    try {
                        if (st != null) st.close();
                        if (stmt != null) stmt.close();
                        if (delStmt != null) delStmt.close();
                        if (insertStmt != null) insertStmt.close();
                    } catch (Exception e) {
                        LOG.info("exception at closing statements", e);
                    }
                    if (conn != null) {
                        try {
                            // Rolling back before close discards all uncommitted work done by this
                            // method, including the temp_table rows.
                            conn.rollback();
                            conn.close();
                        } catch (Exception e) {
                            LOG.info("exception at releasing/closing transaction", e);
                        }
                        conn = null;
                    }
                }
            }
        }
        return results;
    }

    /**
     * Builds one ElementGroupInfo for each input table name, in alphabetical order, even when
     * dbRes is null or has no entry for that table, so every selected table appears in the report.
     * It empties inputs and the per-table maps in dbRes as it goes, so neither can be reused
     * afterwards.
     */
    private List<ElementGroupInfo> buildData4Report(Map<String, Integer> inputs, Map<Integer, Map<String, Triplet<String, String, Map<Integer,String>>>> dbRes) {
        List<ElementGroupInfo> groups = new ArrayList<>();
        if (dbRes == null || dbRes.isEmpty()) {
            LOG.info("no results for given inputs");
        }
        List<String> temp = new ArrayList<>(inputs.keySet());
        Collections.sort(temp);
        // For inputs ORDERS and USERS the parameter text is "[ORDERS, USERS]".
        params.put("inputResources", temp.toString());

        // size is captured before the loop because each pass removes the head of the sorted list,
        // which walks the names in order while temp shrinks.
        int size = temp.size();
        for (int i=0; i<size; i++) {
            String tblName = temp.remove(0);
            Integer exprId = inputs.remove(tblName);

            // create a new group
            ElementGroupInfo group = new ElementGroupInfo(Messages.getString(JavaWUSqlTableReportJob.class, "report.details.groupName", tblName));
            groups.add(group);

            // get db results for current input
            Map<String, Triplet<String, String, Map<Integer,String>>> tableResults = dbRes != null ? dbRes.get(exprId) : null;
            if (tableResults != null) {
                // set datasource for group
                List<ObjectForSubreport> objects = new ArrayList<>();
                SC1DataSource ds = new SC1DataSource(null, objects);
                ds.setColumn1Name(Messages.getString(JavaWUSqlTableReportJob.class, "report.datasource.column1.label"));
                ds.setColumn2Name(Messages.getString(JavaWUSqlTableReportJob.class, "report.datasource.column2.label"));
                ds.setLayout(5);
                group.addDataSource(ds);

                // sort files
                List<String> keys = new ArrayList<>(tableResults.keySet());
                // Files are ordered as text on the combined path-and-name key, so the path decides
                // the order before the file name does.
                Collections.sort(keys);
                while (!keys.isEmpty()) {
                    // for each file
                    Triplet<String, String, Map<Integer,String>> triplet = tableResults.remove(keys.remove(0));
                    String path = triplet.getFirst();
                    String name = triplet.getSecond();
                    Map<Integer,String> details = triplet.getThird();

                    // sort lines
                    List<Integer> lines = new ArrayList<>(details.keySet());
                    // Lines sort numerically because the keys are Integers, so 9 comes before 12.
                    Collections.sort(lines);
                    for (Integer line : lines) {
                        // put object in datasource
                        ObjectForSubreport object = new ObjectForSubreport();
                        object.setElGroup(name); // file name
                        object.setParent(path);  // file path
                        object.setExp(line.toString());  // line inside file
                        object.setExpVal(details.get(line));  // details about usage: annotation, named queries
                        objects.add(object);
                    }
                }

            } else {
                LOG.info("table {} has no results?!", tblName);
            }
        }
        return groups;
    }

    /**
     *
     * class JavaWUTableGI - GraphicalInfo implementation for Java - WU Sql Table result tab
     */
    class JavaWUTableGI extends EZClientReportInfoAdapter {

        public JavaWUTableGI(EZEntityID id) {
            super(id);
        }

        @Override
        public Image getImage() {
            // The image is created on the first call and cached in image, so later calls return
            // the same instance.
            if (image == null) {
                image = Activator.getImageDescriptor("icons/whereUsed.gif").createImage();
            }
            return image;
        }

        @Override
        public String getText() {
            // The title embeds viewTabLabel, which getDbData sets to the project name.
            return Messages.getString(JavaWUSqlTableReportJob.class, "report.tab.title", JavaWUSqlTableReportJob.this.viewTabLabel);
        }
    }

}
