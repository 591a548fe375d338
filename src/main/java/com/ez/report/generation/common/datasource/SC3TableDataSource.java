/*
 * Serves the rows of a three-column table to a report: the base class walks the list, and for each
 * field of the current row getRowValue gives either a fixed column title or one of the row's
 * cells.
 */
package com.ez.report.generation.common.datasource;

import java.util.List;

/**
 * A three-column table of {@link Object4TestReport} rows under three column titles.
 */
public class SC3TableDataSource extends BaseSubreportDataSource {

	private final String[] titles;
	private int layout;

	@SuppressWarnings("rawtypes")
	public SC3TableDataSource(String col1Title, String col2Title, String col3Title, List list) {
		// The titles don't depend on the row, so every row gives the same three.
		titles = new String[] { col1Title, col2Title, col3Title };
		setList(list);
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	public int getLayout() {
		return layout;
	}

	@Override
	protected Object getRowValue(Object row, String fieldName) {
		// Every row of the list must be an Object4TestReport, or this cast fails.
		Object4TestReport obj = (Object4TestReport) row;
		switch (fieldName) {
		case "column1Name": //$NON-NLS-1$
			return titles[0];
		case "column2Name": //$NON-NLS-1$
			return titles[1];
		case "column3Name": //$NON-NLS-1$
			return titles[2];
		case "leftExpresion": //$NON-NLS-1$
			return obj.getLeftExpresion();
		case "middleExpresion": //$NON-NLS-1$
			return obj.getMiddleExpresion();
		case "rightExpresion": //$NON-NLS-1$
			return obj.getRightExpresion();
		// Any other field name gives null; layout is not served as a field here.
		default:
			return null;
		}
	}
}
