package com.ez.report.generation.common.datasource;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

/**
 * The rows of one table of a details subreport, with the table's title. It can be walked again (moveFirst), since a
 * report may fill a table more than once.
 */
public abstract class BaseSubreportDataSource implements JRRewindableDataSource {

	@SuppressWarnings("rawtypes")
	protected List list = new ArrayList();

	private String extraTitle;

	/**
	 * -1 means before the first row: next must be called before a row's fields can be read.
	 */
	private int index = -1;

	/** The value of the named field for a row of this table, or null. */
	protected abstract Object getRowValue(Object row, String fieldName);

	@SuppressWarnings("rawtypes")
	public void setList(List list) {
		this.list = list;
		// A new list starts from before its first row, as after moveFirst.
		index = -1;
	}

	@SuppressWarnings("rawtypes")
	public List getList() {
		return list;
	}

	public void setExtraTitle(String extraTitle) {
		this.extraTitle = extraTitle;
	}

	public String getExtraTitle() {
		return extraTitle;
	}

	@Override
	public boolean next() throws JRException {
		// At the end, index stays on the last row, so fields still read that row.
		if (index + 1 < list.size()) {
			index++;
			return true;
		}
		return false;
	}

	@Override
	public void moveFirst() {
		index = -1;
	}

	@Override
	public Object getFieldValue(JRField field) throws JRException {
		// Answered before any row check, so the title is there on an empty table and before next.
		if ("extraTitle".equals(field.getName())) { //$NON-NLS-1$
			return extraTitle;
		}
		// Before next, or after moveFirst, row fields read as null.
		return index < 0 ? null : getRowValue(list.get(index), field.getName());
	}
}
