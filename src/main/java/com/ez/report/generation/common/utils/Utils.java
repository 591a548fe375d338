package com.ez.report.generation.common.utils;

import java.util.Map;

/**
 * Helpers of the report jobs.
 */
public class Utils {

	/**
	 * Puts the compiled template of that name into the parameters, for a subreport of the report.
	 * 
	 * @param reportName e.g. "reports/subBase.jasper"
	 * @param paramName the parameter the report reads the template from
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void putSubreportStream(String reportName, String paramName, Map params) {
		// The name goes through the same normalization and cache as the report's own template. A
		// missing template throws IllegalArgumentException.
		params.put(paramName, ReportsUtils.loadReport(reportName));
	}
}
