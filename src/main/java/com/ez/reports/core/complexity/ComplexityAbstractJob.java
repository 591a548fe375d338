package com.ez.reports.core.complexity;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Composite;

import com.ez.internal.id.EZEntityID;
import com.ez.report.generation.common.datasource.BaseSubreportDataSource;
import com.ez.report.generation.common.ui.ReportIDSegment;
import com.ez.report.generation.common.ui.ReportJob;

/**
 * The job of a complexity report: the subclass computes one {@link Obj4ComplexityReport} row per class with the
 * minimum and maximum of each of the eight indicators; the report lists the rows and the extremes under the
 * indicators' titles.
 */
public abstract class ComplexityAbstractJob extends ReportJob {

	@SuppressWarnings("rawtypes")
	protected List resultList = new ArrayList();

	protected double max1, max2, max3, max4, max5, max6, max7, max8;
	protected double min1, min2, min3, min4, min5, min6, min7, min8;

	/** The number of classes in the diagrams. */
	protected int diagramItemsNumber;

	protected String diagramTitle1, diagramTitle2, diagramTitle3, diagramTitle4, diagramTitle5, diagramTitle6,
			diagramTitle7, diagramTitle8;

	protected String SPIDER_AXIS_NAME_INDICATOR1, SPIDER_AXIS_NAME_INDICATOR2, SPIDER_AXIS_NAME_INDICATOR3,
			SPIDER_AXIS_NAME_INDICATOR4, SPIDER_AXIS_NAME_INDICATOR5, SPIDER_AXIS_NAME_INDICATOR6,
			SPIDER_AXIS_NAME_INDICATOR7, SPIDER_AXIS_NAME_INDICATOR8;

	public ComplexityAbstractJob(String name, EZEntityID id) {
		super(name, id);
		// Must come before setCloseHook, which needs the graphInfo made here.
		initializeGraphInfo(id);
		graphInfo.setCloseHook(this);
		// Overrides called from this constructor run before the subclass' own field initializers,
		// so they must not rely on those fields.
		initializeConstants();
		ReportIDSegment sg = id.getSegment(ReportIDSegment.class);
		// An ID without a report segment leaves analysis unset, and the done listener then tells
		// no analysis.
		if (sg != null) {
			analysis = sg.getAnalysis();
		}
	}

	/** Fills {@link #resultList}, the extremes and the "inputResources" parameter. */
	protected abstract void computeResults(IProgressMonitor monitor);

	/** Shown until the report is filled. */
	protected abstract Component getInitialComponent();

	/** Makes {@link #graphInfo}. */
	protected abstract void initializeGraphInfo(EZEntityID id);

	/** Sets the titles of the diagrams and the names of the indicators. */
	protected abstract void initializeConstants();

	/** The axis label of the diagram of that title. */
	protected abstract String getVerticalChartDomainAxisLabel(String title);

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);
		if (!beginJob(monitor)) {
			return Status.CANCEL_STATUS;
		}
		// A rerun must not keep the rows of the previous run; the extremes are left for
		// computeResults to set.
		resultList.clear();
		viewTabLabel = ""; //$NON-NLS-1$
		computeResults(monitor);
		IStatus st = super.run(monitor);
		monitor.done();
		return st;
	}

	@Override
	public void buildComponents(Composite parent) {
		super.buildComponents(parent);
		graphInfo.setCanvasComponent(getInitialComponent());
	}

	@Override
	public JRDataSource getDataSource() {
		BaseSubreportDataSource ds = new BaseSubreportDataSource() {
			@Override
			protected Object getRowValue(Object row, String fieldName) {
				return ((Obj4ComplexityReport) row).get(fieldName);
			}
		};
		// A copy, so the data source keeps its rows even if a later run clears resultList.
		ds.setList(new ArrayList<Object>(resultList));
		return ds;
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Map getReportParameters() {
		addLocaleParameter(params);
		double[] max = { max1, max2, max3, max4, max5, max6, max7, max8 };
		double[] min = { min1, min2, min3, min4, min5, min6, min7, min8 };
		String[] titles = { diagramTitle1, diagramTitle2, diagramTitle3, diagramTitle4, diagramTitle5, diagramTitle6,
				diagramTitle7, diagramTitle8 };
		String[] names = { SPIDER_AXIS_NAME_INDICATOR1, SPIDER_AXIS_NAME_INDICATOR2, SPIDER_AXIS_NAME_INDICATOR3,
				SPIDER_AXIS_NAME_INDICATOR4, SPIDER_AXIS_NAME_INDICATOR5, SPIDER_AXIS_NAME_INDICATOR6,
				SPIDER_AXIS_NAME_INDICATOR7, SPIDER_AXIS_NAME_INDICATOR8 };
		// For i = 0 the keys are "indicator1.max", "indicator1.min", "indicator1.short" and
		// "title1". A title "Size" with the axis label "n" gives "Size (n)".
		for (int i = 0; i < 8; i++) {
			String n = "indicator" + (i + 1); //$NON-NLS-1$
			// no class: no extremes
			params.put(n + ".max", diagramItemsNumber == 0 ? null : Double.valueOf(max[i])); //$NON-NLS-1$
			params.put(n + ".min", diagramItemsNumber == 0 ? null : Double.valueOf(min[i])); //$NON-NLS-1$
			params.put(n + ".short", names[i]); //$NON-NLS-1$
			params.put("title" + (i + 1), titles[i] + " (" + getVerticalChartDomainAxisLabel(titles[i]) + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return params;
	}

	@Override
	public String getReportTemplate() {
		return "/reports/complexity.jasper"; //$NON-NLS-1$
	}
}
