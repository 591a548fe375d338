package com.ez.reports.core.mcCabe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

import com.ez.analysis.db.model.Resource;
import com.ez.internal.id.EZEntityID;
import com.ez.report.generation.common.datasource.BaseSubreportDataSource;
import com.ez.report.generation.common.model.HeadingBean;
import com.ez.report.generation.common.model.HeadingBeanComparator;
import com.ez.report.generation.common.ui.ReportJob;
import com.ez.reports.core.EZClientReportInfoAdapter;

/**
 * The job of a McCabe report: the subclass computes one {@link Obj4McCabeReport} per program; the value's region
 * comes from the two thresholds of the subclass' preferences (up to the first: simple, up to the second: moderate,
 * above: complex) and is shown in the region's colour; a scores page ranks the programs.
 */
public abstract class McCabeAbstractAnalysisJob extends ReportJob {

	public static final String SIMPLE = "simple"; //$NON-NLS-1$
	public static final String MODERATE = "moderate"; //$NON-NLS-1$
	public static final String COMPLEX = "complex"; //$NON-NLS-1$

	@SuppressWarnings("rawtypes")
	protected List resultList = new ArrayList();

	/** The value of each program, for the bar chart. */
	protected Map<Resource, Integer> result4BarChart = new LinkedHashMap<Resource, Integer>();

	private final Map<String, HeadingBean> scores = new LinkedHashMap<String, HeadingBean>();

	public McCabeAbstractAnalysisJob(String name, EZEntityID id) {
		super(name, id);
		graphInfo = new McCabeGI(id);
		graphInfo.setCloseHook(this);
		initialize(id);
	}

	/** Finds the analysis of the ID. */
	protected abstract void initialize(EZEntityID id);

	/** Fills {@link #resultList}, {@link #result4BarChart}, the scores and the "inputResources" parameter. */
	protected abstract void computeResults(IProgressMonitor monitor);

	protected abstract String getScoresTableTitle();

	protected abstract String getFirstThresholdKeyname();

	protected abstract String getSecondThresholdKeyname();

	protected abstract String getFirstThresholdColorKeyname();

	protected abstract String getSecondThresholdColorKeyname();

	protected abstract String getThirdThresholdColorKeyname();

	protected abstract IPreferenceStore getPreferenceStore();

	/** The region of a value by the thresholds of the preferences: below the first simple, below the second moderate. */
	protected String getRegionString(int value) {
		IPreferenceStore store = getPreferenceStore();
		// The store is read on each call. With thresholds 10 and 20, the values 9, 10, 19 and 20
		// give simple, moderate, moderate and complex. If the second threshold is not above the
		// first, no value is moderate.
		if (value < store.getInt(getFirstThresholdKeyname())) {
			return SIMPLE;
		}
		return value < store.getInt(getSecondThresholdKeyname()) ? MODERATE : COMPLEX;
	}

	/** Scores the program with its value. */
	protected void addScore(Obj4McCabeReport obj, int value) {
		String text = obj.getResource().getName();
		// Scores are keyed by program name, so a later program of the same name replaces the
		// earlier one.
		scores.put(text, new HeadingBean(HeadingBean.HEADING_THREE, text, text, "score_" + text, Integer.valueOf(0), //$NON-NLS-1$
				value));
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);
		if (!beginJob(monitor)) {
			return Status.CANCEL_STATUS;
		}
		// All three collections are cleared so that a rerun starts from nothing.
		resultList.clear();
		result4BarChart.clear();
		scores.clear();
		viewTabLabel = ""; //$NON-NLS-1$
		computeResults(monitor);
		// This must come after computeResults, which fills the scores, and before super.run, which
		// fills the report with these parameters.
		fillReport(monitor);
		IStatus st = super.run(monitor);
		monitor.done();
		return st;
	}

	/** Puts the scores and the colours of the regions into the parameters. */
	@SuppressWarnings("unchecked")
	protected void fillReport(IProgressMonitor monitor) {
		List<HeadingBean> ranked = new ArrayList<HeadingBean>(scores.values());
		// Sorted on a copy; the scores map keeps its insertion order.
		Collections.sort(ranked, new HeadingBeanComparator(true));
		params.put("scoresValues", ranked); //$NON-NLS-1$
		params.put("scores.title", getScoresTableTitle()); //$NON-NLS-1$
		// The colours are keyed by the region strings, which lets the data source's "color" field
		// look one up by a row's region.
		params.put(SIMPLE, color(getFirstThresholdColorKeyname()));
		params.put(MODERATE, color(getSecondThresholdColorKeyname()));
		params.put(COMPLEX, color(getThirdThresholdColorKeyname()));
	}

	private String color(String key) {
		RGB rgb = PreferenceConverter.getColor(getPreferenceStore(), key);
		// For example, RGB(255, 128, 0) gives "#FF8000".
		return String.format("#%02X%02X%02X", rgb.red, rgb.green, rgb.blue); //$NON-NLS-1$
	}

	@Override
	public JRDataSource getDataSource() {
		BaseSubreportDataSource ds = new BaseSubreportDataSource() {
			@Override
			protected Object getRowValue(Object r, String fieldName) {
				Obj4McCabeReport row = (Obj4McCabeReport) r;
				switch (fieldName) {
				case "name": //$NON-NLS-1$
					return row.getResource().getName();
				case "path": //$NON-NLS-1$
					return row.getResource().getPathInProject();
				case "value": //$NON-NLS-1$
					return Integer.valueOf(row.getValue());
				case "region": //$NON-NLS-1$
					return row.getRegion();
				case "color": //$NON-NLS-1$
					// A region other than the three keys gives no colour (null).
					return params.get(row.getRegion());
				default:
					return null;
				}
			}
		};
		ds.setList(new ArrayList<Object>(resultList));
		return ds;
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Map getReportParameters() {
		addLocaleParameter(params);
		params.put("report.title", getName()); //$NON-NLS-1$
		// The scores subreport is compiled once and cached with the other templates.
		params.put("summaryScoresTemplate", getReportStream("/reports/ScoresReport.jasper")); //$NON-NLS-1$ //$NON-NLS-2$
		return params;
	}

	@Override
	public String getReportTemplate() {
		return "/reports/mcCabe.jasper"; //$NON-NLS-1$
	}

	/** The tab of a McCabe report. */
	class McCabeGI extends EZClientReportInfoAdapter {

		McCabeGI(EZEntityID id) {
			super(id);
		}

		@Override
		public Image getImage() {
			return image;
		}

		@Override
		public String getText() {
			// For example "McCabe: " during a run, since the label is emptied at each run start.
			return getName() + ": " + viewTabLabel; //$NON-NLS-1$
		}
	}
}
