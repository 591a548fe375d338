/*
 * Eclipse job that builds the Java dead code report for the project held in its analysis. run
 * calls beginJob, clears old results, and then computeResults queries the project database for
 * methods that have a given access kind and no reference by name. The rows are grouped by file id,
 * and computeDeadCodeSources turns them into one ElementGroupInfo per file, each holding a
 * subreport data source with one row per method. Only after that does super.run fill
 * summaryReport.jasper, taking its data from getDataSource, which consumes resultList, and its
 * parameters from getReportParameters. closing drops the label, parameters and results, so the job
 * cannot run again after it.
 */
package com.ez.java.project.reports.deadCode;

import com.ez.analysis.db.model.Project;
import com.ez.analysis.db.service.AccessPoint;
import com.ez.analysis.db.service.ProjectManager;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.utils.LogUtil;
import com.ez.internal.utils.Pair;
import com.ez.internal.utils.Triplet;
import com.ez.java.project.internal.Activator;
import com.ez.java.project.internal.Messages;
import com.ez.java.project.model.JavaProject;
import com.ez.java.project.reports.db.DBConnection;
import com.ez.report.generation.common.datasource.DSFactory;
import com.ez.report.generation.common.datasource.ElementGroupInfo;
import com.ez.report.generation.common.datasource.ObjectForSubreport;
import com.ez.report.generation.common.datasource.SC1DataSource;
import com.ez.report.generation.common.ui.ReportAnalysis;
import com.ez.report.generation.common.ui.ReportIDSegment;
import com.ez.report.generation.common.ui.ReportJob;
import com.ez.report.generation.common.utils.ReportsUtils;
import com.ez.report.generation.common.utils.Utils;
import com.ez.reports.core.EZClientReportInfoAdapter;
import com.ez.workspace.model.EZWorkspace;
import com.ez.workspace.utils.EclipseProjectsUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaDeadCodeReportAnalysisJob extends ReportJob {

	public static final String COPYRIGHT =
        "\n\nLicensed Materials - Property of IBM\n" +
        "5737-B16\n\ufffd\ufffd Copyright IBM Corp. 2003, 2016." +
        "\nUS Government Users Restricted Rights - Use, duplication or disclosure" +
        "\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

	private static final Logger L = LoggerFactory.getLogger(JavaDeadCodeReportAnalysisJob.class);

	/**
	 * Returns functions of the project with access kind 2 whose name has no case-insensitive match
	 * among the references kept by the subquery (context 7 with no receiver, or with a receiver in
	 * context 0). Functions named after their structure are excluded when the referable kind is 3.
	 * The one parameter is the project id. Columns are: 1 file id, 2 file name, 3 path, 4
	 * structure name, 5 start line, 6 method name. Rows are ordered by file name, file id and
	 * start line, so each file's methods arrive in line order.
	 */
	private static final String deadCodeQuery = "SELECT     files.fileid, files.fname as fileName, files.path, structures.sname, metadata.startline, dbo.functions.fname as unusedmethod "
			+ "FROM         dbo.functions INNER JOIN "
			+ "dbo.modifiers ON dbo.functions.modifiersid = dbo.modifiers.modifiersid LEFT OUTER JOIN "
			+ "(SELECT     referrences_1.refQname AS fname, referrences_1.referenceid "
			+ "FROM          dbo.referrences AS receiver RIGHT OUTER JOIN "
			+ "dbo.referrences AS referrences_1 INNER JOIN "
			+ "dbo.structures ON referrences_1.structureid = dbo.structures.referableid ON receiver.referenceid = referrences_1.receiverid  "
			+ "WHERE      (referrences_1.context = 7) AND (referrences_1.receiverid IS NULL) OR "
			+ "(referrences_1.context = 7) AND (receiver.context = 0)) AS used ON dbo.functions.fname COLLATE Latin1_General_CI_AS = used.fname "
			+ "inner join metadata on metadata.metadataid = functions.metadataid "
			+ "inner join files on metadata.fileid = files.fileid "
			+ "inner join structures on structures.referableid = functions.structureid "
			+ "inner join referables on referables.referableid = functions.structureid "
			+ "WHERE   (dbo.files.projectid = ?) and (dbo.modifiers.accesskind = 2) and (used.referenceid is null) and (not(functions.fname = structures.sname and referables.referablekind = 3)) "
			+ "ORDER BY files.fname, files.fileid, metadata.startline";
	
	/**
	 * Placeholder shown on the canvas by buildComponents; closing sets it to null.
	 */
	JLabel initialComponent = new JLabel(Messages.getString(JavaDeadCodeReportAnalysisJob.class, "report.label"));
	
	/**
	 * Filled by computeDeadCodeSources and handed to JavaDeadCodeDataSource, which removes entries
	 * as the report is filled; clear() empties it at the start of each run.
	 */
	List<ElementGroupInfo> resultList = new ArrayList<ElementGroupInfo>();

	public JavaDeadCodeReportAnalysisJob(EZEntityID id) {

		super(Messages.getString(JavaDeadCodeReportAnalysisJob.class, "report.job.name"), id);

		graphInfo = new JavaInventoryGI(id);

		// Registers this job as the close hook, which is how closing() below gets invoked.
		graphInfo.setCloseHook(this);

		// If the id has no ReportIDSegment, analysis keeps whatever the superclass set.
		initialize(id);
	}

	/**
	 * Gets the analysis from the segment.
	 */
	protected void initialize(EZEntityID id) {
		ReportIDSegment sg = (ReportIDSegment) id.getSegment(ReportIDSegment.class);

		if (sg != null)
			analysis = (ReportAnalysis) sg.getAnalysis();
	}

	@Override
	public void buildComponents(Composite composite) {
		super.buildComponents(composite);
		
		graphInfo.setCanvasComponent(initialComponent);
	}

	@Override
	protected void customizeJasperPrint(JasperPrint print) {
		// The table of contents is moved before pages are filtered.
		moveTableOfContents(print);
		filterPages(print);
	}

	public JRDataSource getDataSource() {
		// Each call wraps the same list, so a second fill sees only the entries the first one did
		// not consume.
		return new JavaDeadCodeDataSource(resultList);
	}

	/**
	 * Builds the parameters map of the report.
	 */
	public Map getReportParameters() {

		// params is the inherited map, changed in place; each call writes the same keys again.
		addLocaleParameter(params);
		params.put("color", "blue");

		putExternalizedParameters(params);
		ReportsUtils.addScriptlet(params, null, null);
		Utils.putSubreportStream("reports/subBase.jasper", "detailsSubreportTemplate", params);
		params.put("showAppendix", Boolean.TRUE);
		params.put("showInputs1", Boolean.TRUE);

		return params;
	}

	private void putExternalizedParameters(Map params) {
		String externalized = Messages.getString(JavaDeadCodeReportAnalysisJob.class, "report.title");
		params.put("report.title", externalized);

		externalized = Messages.getString(JavaDeadCodeReportAnalysisJob.class, "page.txt");
		params.put("page", externalized);

		externalized = Messages.getString(JavaDeadCodeReportAnalysisJob.class, "of.txt");
		params.put("of", externalized);

		externalized = Messages.getString(JavaDeadCodeReportAnalysisJob.class, "generated.date");
		params.put("genDate.lbl", externalized);

		externalized = Messages.getString(JavaDeadCodeReportAnalysisJob.class, "report.details");
		params.put("report.details", externalized);

		// The first group name is set to an empty string.
		params.put("group1.name", "");
	}

	public String getReportTemplate() {
		String stream = "/reports/summaryReport.jasper";
		return stream;
	}

	protected boolean useScriptlet() {
		return true;
	}

	@Override
	public void closing() {
		// After this, resultList and params are null, so clear(), computeResults and getDataSource
		// must not be called again on this job.
		initialComponent = null;
		params.clear();
		params = null;
		resultList.clear();
		resultList = null;
		super.closing();
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		IStatus st = Status.OK_STATUS;
		monitor.beginTask(Messages.getString(JavaDeadCodeReportAnalysisJob.class, "monitor.task.lbl"), IProgressMonitor.UNKNOWN);
		
		// If beginJob refuses, the job ends cancelled without querying anything.
		if (beginJob(monitor)) {
			clear();
			monitor.setTaskName(Messages.getString(JavaDeadCodeReportAnalysisJob.class, "fill.task.lbl"));
			
			// The report is generated by super.run only when the results were computed with an OK
			// status.
			st = computeResults(monitor);
			if (st.isOK()) {
				st = super.run(monitor);
			} else {
				// An ERROR status is shown to the user and turned into a cancel. The CANCEL status
				// that computeResults returns after an exception passes through unchanged, since
				// its dialog has already been shown.
				if (st.getSeverity() == IStatus.ERROR) {
					LogUtil.displayErrorMessage((Status) st, false);
					monitor.setCanceled(true);
					st = Status.CANCEL_STATUS;
				} 
			}
		} else {
			st = Status.CANCEL_STATUS;
		}

		monitor.done();
		return st;
	}
	

	/**
	 * Clears the results holder.
	 */
	private void clear() {
		resultList.clear();
		// Reset here; computeResults sets it to the project name, and the tab title reads it.
		viewTabLabel = "";
	}

	/**
	 * Stores the query result(s).
	 * 
	 * @param monitor The progress monitor.
	 */
	protected IStatus computeResults(IProgressMonitor monitor) {

		monitor.subTask(Messages.getString(JavaDeadCodeReportAnalysisJob.class, "compute.results.task.lbl"));
		IStatus st = Status.OK_STATUS;

		// This is the project setInputs stored last, so with several inputs only that one is
		// reported.
		IProject iPrj = (IProject) analysis.getContextValue(JavaDeadCodeReportAnalysis.IPROJECT);
		String projName = iPrj.getName();

		viewTabLabel = projName;
		params.put("inputResources", Messages.getString(JavaDeadCodeReportAnalysisJob.class, "report.project.type", new String[] { projName }));

		JavaProject jPrj = (JavaProject) EZWorkspace.getInstance().getPrjModel(iPrj);
		ProjectManager pm = AccessPoint.getProjectManager(projName, analysis.getServerHost(), analysis.getServerPort());
		// No project manager for this project and server means no database, so the job stops with
		// an ERROR status.
		if (pm == null) {
			L.warn("no db connection for project: {}", projName);
			String statusMsg = Messages.getString(JavaDeadCodeReportAnalysisJob.class, "db.status.msg", new String[] { projName });
			st = new Status(IStatus.ERROR, "com.ez.java.project", statusMsg);
			
			return st;
		}

		// files maps a file id to (path, file name); methods maps a file id to its (start line,
		// structure name, method name) rows.
		Map<Integer, Pair<String, String>> files = new HashMap<Integer, Pair<String, String>>();
		Map<Integer, List<Triplet<String, String, String>>> methods = new HashMap<Integer, List<Triplet<String, String, String>>>();

		Connection conn = null;

		String sid = EclipseProjectsUtils.getProjectSid(jPrj.getProject());
		
		try {
			Project dbPrj = pm.getProject(projName, sid, null, ProjectManager.JAVA_PROJECT, false);
			// No database project for this name and sid means the project was not compiled, so the
			// job stops with an ERROR status.
			if (dbPrj == null) {
				L.warn("Project {} is not compiled; analysis will stop.", projName);
				String statusMsg = Messages.getString(JavaDeadCodeReportAnalysisJob.class, "project.status.msg", new String[] { projName });
				st = new Status(IStatus.ERROR, "com.ez.java.project", statusMsg);
				return st;
			}
			
			conn = DBConnection.getConnection(jPrj.getProject(), analysis.getServerHost(),
					Integer.valueOf(analysis.getServerPort()));
			PreparedStatement stmt = conn
					.prepareStatement(deadCodeQuery);

			Integer prjID = dbPrj.getId();
			stmt.setLong(1, prjID);

			ResultSet rs = stmt.executeQuery();

			while (rs.next()) {
				Integer fileid = rs.getInt(1);

				// Path and name come from the first row seen for each file id; later rows for the
				// same file only add methods.
				if (!files.containsKey(fileid)) {
					String fileName = rs.getString(2);
					String filePath = rs.getString(3);

					files.put(fileid, new Pair<String, String>(filePath, fileName));
				}

				List<Triplet<String, String, String>> details = methods.get(fileid);

				if (details == null) {
					details = new ArrayList<Triplet<String, String, String>>();
					methods.put(fileid, details);
				}

				// The triplet order differs from the column order. For example, the row (12,
				// "A.java", "/src/A.java", "A", "10", "foo") yields files 12 → ("/src/A.java",
				// "A.java") and the triplet ("10", "A", "foo").
				details.add(new Triplet<String, String, String>(rs.getString(5), rs.getString(4), rs.getString(6)));
			}

		} catch (Exception e) {
			// Any failure, including SQL errors and the port conversion, shows an error dialog and
			// cancels. Whatever was gathered before the failure is discarded, because
			// computeDeadCodeSources runs only on OK.
			L.error("error getting data", e);
			LogUtil.displayErrorMessage(
					e,
					Messages.getString(JavaDeadCodeReportAnalysisJob.class, "gettingData.error.message"),
					Messages.getString(JavaDeadCodeReportAnalysisJob.class, "gettingData.error.title"),
					Activator.getDefault(), false);
			monitor.setCanceled(true);
			st = Status.CANCEL_STATUS;
		} finally {
			// The connection is closed on success and on failure; an error while closing is only
			// logged at debug level.
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					L.debug("Unexpected error.", e);
				}
				conn = null;
			}
		}

		if (st.isOK()) {
			computeDeadCodeSources(files, methods);
		}
		
		return st;
	}

	private void computeDeadCodeSources(Map<Integer, Pair<String, String>> files,
			Map<Integer, List<Triplet<String, String, String>>> methods) {
		DSFactory factory = new DSFactory();

		// The keys come in HashMap order, so the file groups need not follow the query's ORDER BY
		// even though the methods inside each file do.
		for (Integer fileId : files.keySet()) {

			Pair<String, String> fInfo = files.get(fileId);

			// Each group is labelled with the file name, and the file path becomes the subreport's
			// extra title below.
			ElementGroupInfo elem = new ElementGroupInfo(fInfo.getSecond());

			SC1DataSource elemDS = (SC1DataSource) factory.createDS(3);
			List<ObjectForSubreport> objList = new ArrayList<ObjectForSubreport>();

			elemDS.setList(objList);
			elemDS.setLayout(5);

			elemDS.setColumn1Name(Messages.getString(JavaDeadCodeReportAnalysisJob.class, "report.col1.label"));
			elemDS.setColumn2Name(Messages.getString(JavaDeadCodeReportAnalysisJob.class, "report.col2.label"));
			
			elemDS.setExtraTitle(fInfo.getFirst());

			elem.addDataSource(elemDS);

			// Never null here, because the row loop in computeResults creates a method list for
			// every file id it puts into files.
			for (Triplet<String, String, String> info : methods.get(fileId)) {
				ObjectForSubreport obj = new ObjectForSubreport();

				// The start line becomes the row's expression, and its value is the localized text
				// built from the structure name and the method name.
				obj.setExp(info.getFirst());
				obj.setExpVal(Messages.getString(JavaDeadCodeReportAnalysisJob.class, "report.obj.label",
						new String[] { info.getSecond(), info.getThird() }));

				objList.add(obj);
			}

			resultList.add(elem);
		}
	}
	
	/**
	 * Supplies the report tab's icon and its title, which includes the project name.
	 */
	class JavaInventoryGI extends EZClientReportInfoAdapter {

		public JavaInventoryGI(EZEntityID id) {
			super(id);
		}

		@Override
		public Image getImage() {
			// The icon is created once and cached in the inherited image field.
			if (image == null)
				image = Activator.getImageDescriptor("icons/deadcode.png").createImage();
			return image;
		}

		@Override
		public String getText() {
			// viewTabLabel is empty until computeResults sets it to the project name, so a title
			// read before that shows no name.
			String text = Messages.getString(JavaDeadCodeReportAnalysisJob.class, "report.tab.title", new String[] { viewTabLabel });
			return text;
		}
	}
}
