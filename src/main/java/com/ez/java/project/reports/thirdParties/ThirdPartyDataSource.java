package com.ez.java.project.reports.thirdParties;

import java.util.List;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * The rows of the third-party report: the fields "packageName", "className" and "anchor" of each
 * {@link ThirdPartyObj4Report}.
 */
public class ThirdPartyDataSource implements JRDataSource {

	private final List<?> list;

	/**
	 * -1 before the first next(), so the first call moves to row 0.
	 */
	private int index = -1;

	public ThirdPartyDataSource(List<?> list) {
		this.list = list;
	}

	@Override
	public boolean next() throws JRException {
		// Returns false once every item was visited, and stays false after that.
		return ++index < list.size();
	}

	@Override
	public Object getFieldValue(JRField field) throws JRException {
		// Valid only after next() returned true. Every item of the list must be a
		// ThirdPartyObj4Report.
		return ((ThirdPartyObj4Report) list.get(index)).get(field.getName());
	}
}
