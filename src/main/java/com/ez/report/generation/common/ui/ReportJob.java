package com.ez.report.generation.common.ui;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.view.JasperViewer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ez.internal.id.EZEntityID;
import com.ez.report.generation.common.utils.ReportsUtils;
import com.ez.reports.core.EZClientReportInfoAdapter;
import com.ez.workspace.analysis.graph.model.GraphInfo;

/**
 * The job of a report: its subclass computes the data, then {@link #run(IProgressMonitor)} fills the template
 * ({@link #getReportTemplate()}) with the parameters and data source, lets the subclass adjust the pages, writes the
 * report as HTML into a temporary folder and shows it in the report's canvas (or, without one, in a viewer window).
 */
public abstract class ReportJob extends com.ez.workspace.analysis.job.AbstractAnalysisJob {

	/**
	 * Only run() logs here, on a failed fill, export or show.
	 */
	private static final Logger L = LoggerFactory.getLogger(ReportJob.class);

	/** The key of the report element whose pages are the table of contents. */
	public static final String TOC_KEY = "tableOfContents"; //$NON-NLS-1$

	protected EZEntityID id;

	/** The tab of the report: its title, image and canvas. */
	protected EZClientReportInfoAdapter graphInfo;

	/** The parameters of the report, filled by the job as it computes. */
	@SuppressWarnings("rawtypes")
	protected Map params = new HashMap();

	/** The name of the tab. */
	protected String viewTabLabel = ""; //$NON-NLS-1$

	private JasperPrint jasperPrint;

	private File output;

	private boolean dirty;

	public ReportJob(String name, EZEntityID id) {
		super(name);
		this.id = id;
		// the analysis (and a shared project's server) learns that the job ended however it ended, also when a
		// subclass returns before run() fills the report
		addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (analysis != null) {
					analysis.jobFinished(jasperPrint);
				}
			}
		});
	}

	public abstract JRDataSource getDataSource();

	@SuppressWarnings("rawtypes")
	public abstract Map getReportParameters();

	/** @return the template, e.g. "/reports/summaryReport.jasper" */
	public abstract String getReportTemplate();

	/** Whether the report lists its groups in a table of contents. */
	protected boolean useScriptlet() {
		return false;
	}

	/** Adjusts the filled pages. */
	protected void customizeJasperPrint(JasperPrint print) {
	}

	/** Fills the report. The subclasses compute its data first and call this. */
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected IStatus run(IProgressMonitor monitor) {
		// Any failure below turns into an ERROR status; the job itself does not throw.
		IStatus st = Status.OK_STATUS;
		try {
			Map parameters = getReportParameters();
			// A scriptlet the subclass already put into the parameters is kept. Otherwise the
			// default group field and table-of-contents variable are used.
			if (useScriptlet() && !parameters.containsKey(JRParameter.REPORT_SCRIPTLET)) {
				ReportsUtils.addScriptlet(parameters, null, null);
			}
			// The template is compiled on first use and cached, so a missing or broken template
			// fails here as a RuntimeException.
			JasperPrint print = JasperFillManager.fillReport(ReportsUtils.loadReport(getReportTemplate()),
					parameters, getDataSource());
			customizeJasperPrint(print);
			// The report is kept before export, so the done listener and buildComponents see it
			// even if the export fails.
			jasperPrint = print;
			dirty = false;
			// Each run writes to a new temporary directory; earlier outputs are left where they
			// are.
			output = export(print);
			show(print);
		} catch (JRException | RuntimeException | java.io.IOException e) {
			L.error("cannot fill report {}", getName(), e); //$NON-NLS-1$
			// The status carries the exception's message and the exception itself.
			st = new Status(IStatus.ERROR, "com.ez.java.project", e.getMessage(), e); //$NON-NLS-1$
		}
		return st;
	}

	/** The filled report of the last run, or null. */
	public JasperPrint getJasperPrint() {
		return jasperPrint;
	}

	/** The HTML file of the last run, or null. */
	public File getOutput() {
		return output;
	}

	private File export(JasperPrint print) throws JRException, java.io.IOException {
		File dir = Files.createTempDirectory("ezreport").toFile(); //$NON-NLS-1$
		File file = new File(dir, "report.html"); //$NON-NLS-1$
		JasperExportManager.exportReportToHtmlFile(print, file.getPath());
		return file;
	}

	private void show(final JasperPrint print) {
		// Without a display or a running workbench nothing is shown, but the HTML file is still
		// written.
		if (GraphicsEnvironment.isHeadless() || !PlatformUI.isWorkbenchRunning()) {
			return;
		}
		// Swing components are made and attached on the AWT event thread.
		SwingUtilities.invokeLater(() -> {
			if (graphInfo != null && graphInfo.getContainer() != null) {
				graphInfo.setCanvasComponent(new JRViewer(print));
			} else {
				// Here there is no canvas. The false keeps the application running when the viewer
				// window closes.
				JasperViewer.viewReport(print, false);
			}
		});
	}

	/** A compiled template, for a subreport parameter. */
	public JasperReport getReportStream(String reportName) {
		return ReportsUtils.loadReport(reportName);
	}

	/** The report speaks the language of the platform. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void addLocaleParameter(Map parameters) {
		parameters.put(JRParameter.REPORT_LOCALE, Locale.getDefault());
	}

	/** Moves the pages of the table of contents (element key {@link #TOC_KEY}) to the front. */
	protected void moveTableOfContents(JasperPrint print) {
		// Example: pages [A, T1, B, T2] become [T1, A, B, T2] and then [T1, T2, A, B]. The
		// table-of-contents pages keep their order, and so do the others.
		List<JRPrintPage> pages = print.getPages();
		int to = 0;
		for (int i = 0; i < pages.size(); i++) {
			if (hasKey(pages.get(i).getElements(), TOC_KEY)) {
				// Moving the page to index to, which is at most i, puts an already checked page at
				// i. The next index is therefore still an unchecked one.
				JRPrintPage page = print.removePage(i);
				print.addPage(to++, page);
			}
		}
	}

	private static boolean hasKey(List<JRPrintElement> elements, String key) {
		for (JRPrintElement e : elements) {
			if (key.equals(e.getKey())) {
				return true;
			}
		}
		return false;
	}

	/** Drops the pages that hold nothing, keeping one. */
	protected void filterPages(JasperPrint print) {
		Iterator<JRPrintPage> it = print.getPages().iterator();
		// Example: [empty, empty, X] leaves [X], and three empty pages leave the last one. The
		// size check stops removal at one page.
		while (it.hasNext() && print.getPages().size() > 1) {
			if (it.next().getElements().isEmpty()) {
				it.remove();
			}
		}
	}

	/** Called when the report's tab closes. */
	public void closing() {
		// Frees the filled report; a later buildComponents then does not show it again.
		jasperPrint = null;
	}

	@Override
	public void buildComponents(Composite parent) {
		Composite embedded = new Composite(parent, SWT.EMBEDDED);
		// SWT_AWT needs the SWT.EMBEDDED composite to host the AWT frame that becomes the canvas.
		Frame frame = SWT_AWT.new_Frame(embedded);
		graphInfo.setContainer(frame);
		// A local copy, so the queued task shows this report even if closing() clears the field
		// first.
		final JasperPrint print = jasperPrint;
		if (print != null && !dirty) {
			// after the subclass put its waiting label
			SwingUtilities.invokeLater(() -> graphInfo.setCanvasComponent(new JRViewer(print)));
		}
	}

	@Override
	public GraphInfo getGraphInfo() {
		return graphInfo;
	}

	@Override
	public void init() {
		// A fresh job shows its report when its components are built.
		dirty = false;
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void markAsDirty() {
		// While dirty, buildComponents does not put back the old report; the next run() clears
		// this.
		dirty = true;
	}

}
