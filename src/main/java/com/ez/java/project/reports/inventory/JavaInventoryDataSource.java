/*
 * Report data source that hands out element groups one at a time from a list, removing each as it
 * goes. next takes the head of the list, and getFieldValue reads two fields from that group.
 */
package com.ez.java.project.reports.inventory;

import com.ez.report.generation.common.datasource.ElementGroupInfo;

import java.util.List;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * Report data source that walks a list of element groups.
 * 
 * 
 */
public class JavaInventoryDataSource implements JRDataSource {
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor Inc.\n5737-B16\n\ufffd\ufffd Copyright Sample Vendor Inc. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n\n";

	/**
	 * Group taken by the last next call; null before the first call and after the list runs out.
	 */
	private ElementGroupInfo currentValue;

	private List<ElementGroupInfo> list;

	public JavaInventoryDataSource(List list) {
		// The list is kept by reference, and next empties it, so the caller's list ends up empty
		// and the source cannot be read twice.
		this.list = list;
	}

	public Object getFieldValue(JRField field) throws JRException {
		Object value = null;

		// Only these two field names are served; any other name, or a call with no current group,
		// yields null.
		if (field.getName().equals("testReportDataSource") && currentValue != null) {
			value = currentValue.getDataSource();
		} else if (field.getName().equals("prg_name") && currentValue != null) {
			value = currentValue.getGroupElem();
		}

		return value;
	}

	public boolean next() throws JRException {
		// With three groups, next returns true three times and then false, leaving the list empty.
		currentValue = list.size() > 0 ? list.remove(0) : null;
		if (currentValue != null) {
			return true;
		}
		return false; // no more elements
	}
}
