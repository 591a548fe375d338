package com.ez.report.generation.common.utils;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.jasperreports.engine.JRDefaultScriptlet;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JRScriptletException;
import net.sf.jasperreports.engine.JRVariable;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;

/**
 * The report templates and the table of contents of the summary reports.
 */
public class ReportsUtils {

	/** The field that names a report's groups, and the variable that lists them with their pages. */
	public static final String GROUP_FIELD = "prg_name"; //$NON-NLS-1$
	public static final String TOC_VARIABLE = "toc"; //$NON-NLS-1$

	/**
	 * One compiled template per normalized path, shared by all jobs. A failed compile is not
	 * cached, so it is tried again on the next call.
	 */
	private static final Map<String, JasperReport> REPORTS = new ConcurrentHashMap<String, JasperReport>();

	/**
	 * Sets the scriptlet that lists the report's groups with the page each starts on.
	 * 
	 * @param groupField the field that names the groups; null for {@link #GROUP_FIELD}
	 * @param tocVariable the variable that receives the list; null for {@link #TOC_VARIABLE}
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void addScriptlet(Map params, String groupField, String tocVariable) {
		params.put(JRParameter.REPORT_SCRIPTLET, new TocScriptlet(groupField == null ? GROUP_FIELD : groupField,
				tocVariable == null ? TOC_VARIABLE : tocVariable));
	}

	/**
	 * The template of that name, compiled from its source on first use: "/reports/summaryReport.jasper" and
	 * "reports/summaryReport.jasper" are both compiled from reports/summaryReport.jrxml of this bundle.
	 */
	public static JasperReport loadReport(String name) {
		// Class loader resource names have no leading slash.
		String path = name.startsWith("/") ? name.substring(1) : name; //$NON-NLS-1$
		// Only a trailing ".jasper" is replaced. Any other name is loaded as given, e.g.
		// "reports/x.jrxml".
		path = path.replaceFirst("\\.jasper$", ".jrxml"); //$NON-NLS-1$ //$NON-NLS-2$
		return REPORTS.computeIfAbsent(path, p -> {
			try (InputStream in = ReportsUtils.class.getClassLoader().getResourceAsStream(p)) {
				if (in == null) {
					throw new IllegalArgumentException("no report template " + p); //$NON-NLS-1$
				}
				// Both exceptions thrown here are RuntimeExceptions, which ReportJob.run turns
				// into an ERROR status.
				return JasperCompileManager.compileReport(in);
			} catch (JRException | java.io.IOException e) {
				throw new IllegalStateException("cannot compile report template " + p, e); //$NON-NLS-1$
			}
		});
	}

	/** Appends each new group name with its page number to the table-of-contents variable. */
	static class TocScriptlet extends JRDefaultScriptlet {

		private final String groupField;
		private final String tocVariable;
		private StringBuilder toc;
		private Object lastGroup;

		TocScriptlet(String groupField, String tocVariable) {
			this.groupField = groupField;
			this.tocVariable = tocVariable;
		}

		@Override
		public void beforeReportInit() {
			// The job's parameter map keeps this scriptlet across runs, so every fill starts from
			// an empty list.
			toc = new StringBuilder();
			lastGroup = null;
		}

		@Override
		public void afterDetailEval() throws JRScriptletException {
			// A report without the group field or the variable gets no table of contents, and no
			// error either.
			if (!fieldsMap.containsKey(groupField) || !variablesMap.containsKey(tocVariable)) {
				return;
			}
			Object group = getFieldValue(groupField);
			// Only a change of group adds a line, so rows must come grouped. Groups A, A, B, A
			// give the lines A, B, A. Null groups are skipped.
			if (group != null && !group.equals(lastGroup)) {
				lastGroup = group;
				toc.append(group).append(" ... ").append(getVariableValue(JRVariable.PAGE_NUMBER)).append('\n'); //$NON-NLS-1$
				setVariableValue(tocVariable, toc.toString());
			}
		}
	}
}
