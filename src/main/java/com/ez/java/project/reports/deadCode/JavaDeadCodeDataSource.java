package com.ez.java.project.reports.deadCode;

import com.ez.report.generation.common.datasource.ElementGroupInfo;

import java.util.List;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * JasperReports data source that hands the report one ElementGroupInfo per row, taken from the
 * front of the given list. Each row exposes its nested data source as "testReportDataSource" and
 * its group element as "prg_name".
 */
public class JavaDeadCodeDataSource implements JRDataSource {

	public static final String COPYRIGHT =
        "\n\nLicensed Materials - Property of IBM\n" +
        "5737-B16\n\ufffd\ufffd Copyright IBM Corp. 2003, 2016." +
        "\nUS Government Users Restricted Rights - Use, duplication or disclosure" +
        "\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

	/**
	 * Consumed by next(), which removes entries from this same list object, so the caller's list
	 * is emptied as the report is filled and one instance can be iterated only once.
	 */
	private List<ElementGroupInfo> list;
	private ElementGroupInfo currentValue;

	public JavaDeadCodeDataSource(List list) {
		this.list = list;
	}

	public Object getFieldValue(JRField field) throws JRException {
		Object value = null;

		// Any other field name, or a call before the first next(), yields null.
		if(field.getName().equals("testReportDataSource") && (currentValue != null)) {
			value = currentValue.getDataSource();

		} else if(field.getName().equals("prg_name") && (currentValue != null)) {
			value = currentValue.getGroupElem();
		}
		return value;
	}

	public boolean next() throws JRException {

		// Removing index 0 keeps the list's order; an empty list ends the iteration by leaving
		// currentValue null.
		currentValue = list.size() > 0 ? list.remove(0) : null;

		if (currentValue != null)
			return true;
		else
			return false;
	}

}
