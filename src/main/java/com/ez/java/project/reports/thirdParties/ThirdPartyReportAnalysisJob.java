/*
 * Background job that builds the third-party imports report. run asks permission through beginJob,
 * clears earlier results, calls computeResults, then lets the superclass fill the report from
 * getDataSource, getReportParameters and the template. computeResults opens a database connection
 * for the first input's project and reads the imports of the selected Java files. It drops java.
 * and javax. imports and imports under the project's own packages, and emits one row for each
 * distinct package and importing class, plus a count per package for the scores page. resultList,
 * scores and params are shared between these steps, and closing clears and nulls them, so it must
 * be the last call on the job.
 */
package com.ez.java.project.reports.thirdParties;

import com.ez.analysis.db.utils.DbException;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.analysis.config.inputs.EZProjectInputType;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.model.EZProxyIDSg;
import com.ez.internal.utils.LogUtil;
import com.ez.java.compiler.compiler.manager.RepositorySettings;
import com.ez.java.project.graphs.rao.AllPackagesRAO;
import com.ez.java.project.graphs.rao.ImportInheritModel;
import com.ez.java.project.graphs.rao.ImportInheritObject;
import com.ez.java.project.graphs.rao.ImportsRAO;
import com.ez.java.project.internal.Activator;
import com.ez.java.project.internal.Messages;
import com.ez.java.project.model.proxy.JavaFileProxy;
import com.ez.java.project.reports.db.DBConnection;
import com.ez.java.project.utils.Utils;
import com.ez.report.generation.common.model.HeadingBean;
import com.ez.report.generation.common.model.HeadingBeanComparator;
import com.ez.report.generation.common.ui.ReportAnalysis;
import com.ez.report.generation.common.ui.ReportIDSegment;
import com.ez.report.generation.common.ui.ReportJob;
import com.ez.reports.core.EZClientReportInfoAdapter;
import com.ez.workspace.model.EZProject;
import com.ez.workspace.model.segments.EZProjectIDSg;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThirdPartyReportAnalysisJob extends ReportJob {
	
	public static final String COPYRIGHT = 
		"\n\nLicensed Materials - Property of Example Vendor\n" +
		"5737-B16\n" +
		"\ufffd\ufffd Copyright Example Vendor 2003, 2016.\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";
	private static final Logger L = LoggerFactory.getLogger(ThirdPartyReportAnalysisJob.class);
	
	/**
	 * Placeholder label that buildComponents puts on the report canvas.
	 */
	JLabel  initialComponent		= new JLabel(Messages.getString(ThirdPartyReportAnalysisJob.class, "report.label"));
	/**
	 * Report rows of type ThirdPartyObj4Report, filled and sorted by computeResults and wrapped by
	 * getDataSource.
	 */
	List	resultList				= new ArrayList();

	public ThirdPartyReportAnalysisJob(EZEntityID id) {
		super(Messages.getString(ThirdPartyReportAnalysisJob.class, "report.job.name"), id);
		// The tab info object is created before initialize, so it exists even when the ID has no
		// report segment.
		graphInfo = new ThirdPartiesGI(id);
		graphInfo.setCloseHook(this);
		// initialize takes the analysis from the ID's report segment, and without that segment the
		// inherited analysis is left as it was.
		initialize(id);
	}

	protected void initialize(EZEntityID id) {
		ReportIDSegment sg = (ReportIDSegment)id.getSegment(ReportIDSegment.class);
		if(sg!=null)
			analysis = (ReportAnalysis) sg.getAnalysis();
	}
	
	@Override
	public void buildComponents(Composite composite) {
		super.buildComponents(composite);
		graphInfo.setCanvasComponent(initialComponent);
	}
	
	@Override
	protected void customizeJasperPrint(JasperPrint print) {
		moveTableOfContents(print);
		filterPages(print);
	}
	/* (non-Javadoc)
	 * @see com.ez.report.generation.common.ui.ReportJob#getDataSource()
	 */
	@Override
	public JRDataSource getDataSource() {
		// Each call makes a new data source over the current resultList, which computeResults has
		// already sorted.
		return new ThirdPartyDataSource(resultList);
	}
	/* (non-Javadoc)
	 * @see com.ez.report.generation.common.ui.ReportJob#getReportParameters()
	 */
	@Override
	public Map getReportParameters() {
		// Adds the locale, colour and scores subreport template to the inherited params, which may
		// already hold the scores and inputResources entries put there by computeResults.
		addLocaleParameter(params);
		params.put("color", "orange");
		params.put("summaryScoresTemplate", 	getReportStream("/reports/ScoresReport.jasper"));
		putExternalizedParameters(params);
		return params;
	}

	private void putExternalizedParameters(Map params) {
		String externalized;
		// Labels come from the thirdParty18n bundle; note that the package column label is stored
		// under packageName.column.title, not under its bundle key.
		String reportRes = "thirdParty18n";

		externalized = Messages.getString4Report(reportRes, "report.title");
		params.put("report.title", externalized);
		
		externalized = Messages.getString4Report(reportRes, "package.column.text");
		params.put("packageName.column.title", externalized);
		
		externalized = Messages.getString4Report(reportRes, "scope.resources");
		params.put("4resources", externalized);

		externalized = Messages.getString4Report(reportRes, "generated.date");
		params.put("genDate.lbl", externalized);
				
	}

	/* (non-Javadoc)
	 * @see com.ez.report.generation.common.ui.ReportJob#getReportTemplate()
	 */
	@Override
	public String getReportTemplate() {
		String stream = "/reports/thirdParties.jasper";
		return stream;
	}
	/* (non-Javadoc)
	 * @see com.ez.report.generation.common.ui.ReportJob#useScriptlet()
	 */
	@Override
	protected boolean useScriptlet() {
		return true;
	}

	@Override
	public void closing() {
		// Everything is nulled after clearing, so any method that touches resultList, scores or
		// params fails after closing.
		initialComponent = null;
		params.clear(); params = null;
		
		resultList.clear(); resultList = null;
		scores.clear(); scores = null;
		super.closing();
	}
	/* (non-Javadoc)
	 * @see com.ez.report.generation.common.ui.ReportJob#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		IStatus st = Status.OK_STATUS;
		monitor.beginTask(	
				Messages.getString(ThirdPartyReportAnalysisJob.class, "monitor.task.askingPermission"),
				IProgressMonitor.UNKNOWN);
		// If beginJob refuses, nothing is computed and the job ends cancelled.
		if(beginJob(monitor)){
			try {
				//empty previous contents
				clear();
				monitor.setTaskName(Messages.getString(ThirdPartyReportAnalysisJob.class, "monitor.task.fillreport"));
				computeResults( monitor );
				st = super.run(monitor);
			} catch (Exception e) {
				// Any failure is logged and shown to the user, and the job returns cancelled
				// rather than the error status, skipping monitor.done.
				L.error("error executing report", e);
				st = new Status(Status.ERROR,"com.ez.java.project",e.getMessage(),e);
				LogUtil.displayErrorMessage((Status) st, false);
				monitor.setCanceled(true);
				return Status.CANCEL_STATUS;
			}
		} else
			st = Status.CANCEL_STATUS;

		monitor.done();
		return st;
		
	}
	
	/**
	 * The tab label is reset too, because computeResults builds it by appending.
	 */
	private void clear(){
		resultList.clear();
		scores.clear();
		viewTabLabel = "";
	}
	/**
	 * Compute the imports.
	 * 
	 * The results are put in the <code>resultList</code>.
	 */
	@SuppressWarnings("unchecked")
	protected void computeResults( IProgressMonitor monitor ) {
		// The analysis must be a ThirdPartyReportAnalysis with at least one input, and the first
		// input decides which project's database is opened.
		List fileInputsType = ((ThirdPartyReportAnalysis) analysis).getInput4Report();
		String projName = "";
		String inputResources = "";
		IProject iProj = null;
		Connection connection = null;
		try {

			EZObjectType ezObjectType =(EZObjectType) fileInputsType.get(0);
			if(ezObjectType!=null){
				EZEntityID entityID = ezObjectType.getEntID();
				EZProjectIDSg projectSg = (EZProjectIDSg) entityID.getSegment(EZProjectIDSg.class);
				if(projectSg!=null){
					EZProject proj = projectSg.getEzProject();
					iProj = proj.getProject();
					projName = iProj.getName();
				}
			}
			connection = DBConnection.getConnection(analysis.getServerHost(),Integer.valueOf(analysis.getServerPort()), projName); //$NON-NLS-1$
		} catch (Exception e2) {
			// Any failure while getting the connection is rethrown as DbException with a message
			// naming the project.
			L.error("error at getting connection", e2);
			throw new DbException(Utils.databaseNotReachedMeesage(projName,  getAnalysis().getOperationType().toString()), e2);
		}
		
		
		try {
		monitor.subTask(Messages.getString(ThirdPartyReportAnalysisJob.class, "monitor.task.computeResults"));
	
		List<IResource> inputResrs = new ArrayList<IResource>();
		// Collects the file resources to analyse and builds two labels, inputResources for the
		// report and viewTabLabel for the tab.
		for (Iterator iterator = fileInputsType.iterator(); iterator.hasNext();) {
			EZObjectType ezObjectType = (EZObjectType) iterator.next();
			EZEntityID entityID = ezObjectType.getEntID();
			EZProjectIDSg projectSg = (EZProjectIDSg) entityID.getSegment(EZProjectIDSg.class);
			if(projectSg!=null){
				EZProject proj = projectSg.getEzProject();
				iProj = proj.getProject();
				projName = iProj.getName();
				String fileNameExt = ezObjectType.getName();
				String filename = com.ez.internal.utils.Utils.removeExtension(fileNameExt);
				
				// Each input needs a proxy segment holding a JavaFileProxy, even a project input
				// whose resource is not used.
				JavaFileProxy proxy = (JavaFileProxy) ((EZProxyIDSg)entityID.getSegment(EZProxyIDSg.class)).getProxy();
				IResource resource = proxy.getResource();
				
				// A project input adds its name to the labels but no resource.
				if(ezObjectType instanceof EZProjectInputType){
					inputResources += Messages.getString(
							ThirdPartyReportAnalysisJob.class, "report.project.type",
							new String []{projName});
					viewTabLabel += projName;
						
				}
				else {
					inputResrs.add(resource);
					inputResources += filename;
					// Separators are added only when another input follows. Example: A.java then
					// B.java gives inputResources "A, B" and a tab label of "A,B".
					if (iterator.hasNext())
						inputResources += ", ";
					if(!((ReportAnalysis)analysis).getAllResourcesTakenBool()) {
						viewTabLabel += filename;
						if(iterator.hasNext()) 
							viewTabLabel += ",";	
					}
				}
			}			
		}
		//Have the name of all packages from current project 
		AllPackagesRAO packRao = new AllPackagesRAO(connection);
		// Package names of the current project, used below to drop imports that belong to the
		// project itself.
		List<String> packages = packRao.computeResults();

		// end result: contains key=importedPackage and values=set of class name
		Map<String, Set<String>> endResult = new HashMap<String, Set<String>>();
		
		// The repository settings come from the project of the last input that had a project
		// segment.
		ImportInheritModel importModel = new ImportInheritModel(inputResrs, 2, connection);
				RepositorySettings repSettings  = DBConnection.getRepositorySettings(iProj, 
						analysis.getServerHost(), analysis.getServerPort());
				importModel.setRepositorySettings(repSettings);
		List<ImportInheritObject> resultLst = importModel.getModel();
		
		Set<String> allimports = new HashSet<String>();
		
		for (Iterator iterator = resultLst.iterator(); iterator.hasNext();) {
			ImportInheritObject obj = (ImportInheritObject) iterator.next();
			
			for (Iterator iterator1 = obj.getImports().iterator(); iterator1.hasNext();) {
				ImportsRAO.IntString importPack = (ImportsRAO.IntString) iterator1.next();

				String importedPack = importPack.getImportName();
				importPack.getImportKind();
				allimports.add(importedPack);
				
				//consider just the imports that are not jdk
				//or not from current project packages
				if(isJavaCore(importedPack) || isFromCurrentProject(importedPack, packages))
					continue;
					
				L.debug("import: {}",importedPack);
				// The fully qualified importing class: package com.x with name Foo gives
				// com.x.Foo.
				String className = obj.getPackage().concat(".").concat(obj.getName());
				
				// endResult maps each imported package to the classes already reported for it, so
				// a class that imports the same package twice yields one row.
				Set<String> ref = endResult.get(importedPack);
				if(ref==null)
					ref = new HashSet<String>();
				
				boolean added = ref.add(className);
				if(added){
					ThirdPartyObj4Report obj4Rep = new ThirdPartyObj4Report(importedPack, className);
					resultList.add(obj4Rep);
					// Scores therefore count distinct importing classes per package, since
					// addScore runs only for new rows.
					addScore(obj4Rep );
				} else
					L.debug("{} already addded",className);						
				
				endResult.put(importedPack,ref);
			}
		}
		
		
		endResult.clear();
		
		monitor.subTask(Messages.getString(ThirdPartyReportAnalysisJob.class, "monitor.task.orderResults"));
	
		// Rows are sorted by package and then by class name before the report reads them.
		Collections.sort(resultList, new ThirdPartyComparator());
		// The scores page data is set only when more than one package was found; imports from a
		// single third-party package produce no scoresValues.
		if (scores != null && scores.size() > 1){
			monitor.subTask(Messages.getString(ThirdPartyReportAnalysisJob.class, "monitor.task.createScores"));
			List<HeadingBean> scoreValues = new ArrayList<HeadingBean>(scores.values());
			Collections.sort(scoreValues, new HeadingBeanComparator(true));
			params.put("scoresValues", scoreValues);
			params.put("scores.title", Messages.getString(ThirdPartyReportAnalysisJob.class, "scores.page.title"));
			params.put("programs.column.title", Messages.getString(ThirdPartyReportAnalysisJob.class, "packages.column.title"));
			params.put("scores.column.title", Messages.getString(ThirdPartyReportAnalysisJob.class, "scores.column.title"));
		}
		
		// When all resources were taken, the project name replaces the per-file labels for both
		// the tab and the report.
		if(((ReportAnalysis)analysis).getAllResourcesTakenBool()){
			viewTabLabel = projName;
			params.put("inputResources", projName);
		} else
			params.put("inputResources", inputResources);
		
		} finally {
		// The connection is closed whether the work above completes or throws.
		if(connection!=null) try { connection.close(); } catch (Exception e) { L.error("error at closing connection", e); }
		}
	}
	//skip only java core, not sun core + others 
	private boolean isJavaCore(String importPackName){

		// The dot is part of each prefix, so a package such as javafoo.x is not treated as core.
		if(importPackName.startsWith("java.") || importPackName.startsWith("javax.")){
			L.debug("core import: {}", importPackName);
			return true;
		}
		return false;
	}
	// in case imported package starts with package of current project
	// we can not consider an imported package
	private boolean isFromCurrentProject(String importedPack,
			List<String> packages) {
		boolean found = false;
		// Stops at the first project package that is a string prefix of the import; as a plain
		// prefix test, com.a also matches com.ab.util.
		for(Iterator iter=packages.iterator();iter.hasNext() && !found;){
			String prjPack = (String) iter.next();
			found = importedPack.startsWith(prjPack);
		}
		return found;
	}
	
	// scores  -> names + ocurrences
	private Map<String, HeadingBean> scores = new HashMap<String, HeadingBean>();
	/**
	 * Raises the weight of the package's score heading, starting at 1 for a new package; three
	 * distinct classes importing org.x give weight 3.
	 */
	protected void addScore (ThirdPartyObj4Report obj)
	{
		String text = obj.importedPackageName;
		String reference = obj.importedPackageName;
		HeadingBean bean = scores.get(text);
		
		if (bean == null) {
			bean = new HeadingBean (HeadingBean.HEADING_THREE, text, reference, getScoreReference(reference), 
					new Integer(0), 1);
		} else {
			bean.setWeight(bean.getWeight().intValue()+1);
		}
		scores.put(text, bean);
	}
	private static String getScoreReference (String reference)
	{
		// Example: org.x gives score_org.x.
		return new StringBuilder("score_").append(reference).toString();
	}
	class ThirdPartiesGI extends EZClientReportInfoAdapter {
		public ThirdPartiesGI(EZEntityID id) {
			super(id);
		}

		@Override
		public Image getImage() {
			// The image is created on first use and reused afterwards.
			if(image == null)
				image =  Activator.getImageDescriptor("icons/thirdPartyLibraries.png").createImage();
			return image;
		}
		public String getText() {
			boolean allResTaken = ((ReportAnalysis)ThirdPartyReportAnalysisJob.this.analysis).getAllResourcesTakenBool();
			// The tab text is shortened only when the user did not take all resources.
			return getText(!allResTaken);
		}
		public String getTooltip() {
			// The tooltip always shows the full label.
			return getText(false);
		}
		public String getText(boolean truncate) {
			String text = Messages.getString(ThirdPartyReportAnalysisJob.class, "report.tab.title",
					new String []{ThirdPartyReportAnalysisJob.this.viewTabLabel});
		
			if(truncate==true){
				int maxVisible = 3;
				List fileInputsType = ((ThirdPartyReportAnalysis) ThirdPartyReportAnalysisJob.this.analysis).getInput4Report();				
				// With more than three inputs, the first three names are shown and the rest are
				// counted; five files A to E give "A,B,C" and a hidden count of 2.
				if(fileInputsType.size()>maxVisible){
					int hiddenCount = fileInputsType.size()-maxVisible;
					
					String viewTabLabelWithMore = "";
					int idx = 0;
					for(Iterator iterator = fileInputsType.iterator(); iterator.hasNext();){	
						EZObjectType entry = (EZObjectType) iterator.next();
						String fileNameWithoutExt = com.ez.internal.utils.Utils.removeExtension(entry.getName());
						
						// The check comes after the name is read, so the loop stops once three
						// names have been added.
						if(idx>=maxVisible)
							break;
						if(idx>0)
							viewTabLabelWithMore += ",";
						viewTabLabelWithMore += fileNameWithoutExt;
						idx++;
					}
					text = Messages.getString(ThirdPartyReportAnalysisJob.class, "report.tab.with.more.title",
							new Object[]{viewTabLabelWithMore, Integer.valueOf(hiddenCount)});
				}
			}
			return text;
		}
	}
}
