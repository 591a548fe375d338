package com.ez.report.generation.common.datasource;

import java.util.List;

import com.ez.report.generation.common.utils.ReportsUtils;

/**
 * A two-column table of {@link ObjectForSubreport} rows. A row that names a template of its own brings its table as
 * the fields subreportDS and subreportTemplate.
 */
public class SC1DataSource extends BaseSubreportDataSource {

	private String column1Name;
	private String column2Name;
	private int layout;

	public SC1DataSource() {
	}

	@SuppressWarnings("rawtypes")
	public SC1DataSource(String extraTitle, List list) {
		setExtraTitle(extraTitle);
		setList(list);
	}

	public void setColumn1Name(String column1Name) {
		this.column1Name = column1Name;
	}

	public String getColumn1Name() {
		return column1Name;
	}

	public void setColumn2Name(String column2Name) {
		this.column2Name = column2Name;
	}

	public String getColumn2Name() {
		return column2Name;
	}

	/**
	 * @param layout how the rows are laid out: 2 name and value, 3 grouped properties, 5 line and text, ...
	 */
	public void setLayout(int layout) {
		this.layout = layout;
	}

	public int getLayout() {
		return layout;
	}

	@Override
	protected Object getRowValue(Object row, String fieldName) {
		// Rows must be ObjectForSubreport; any other type fails here with a ClassCastException.
		ObjectForSubreport obj = (ObjectForSubreport) row;
		// Column names and layout are the same for every row; the other fields come from the row.
		switch (fieldName) {
		case "column1Name": //$NON-NLS-1$
			return column1Name;
		case "column2Name": //$NON-NLS-1$
			return column2Name;
		case "layout": //$NON-NLS-1$
			return Integer.valueOf(layout);
		case "exp": //$NON-NLS-1$
			return obj.getExp();
		case "expVal": //$NON-NLS-1$
			return obj.getExpVal();
		case "elGroup": //$NON-NLS-1$
			return obj.getElGroup();
		case "parent": //$NON-NLS-1$
			return obj.getParent();
		case "subreportDS": //$NON-NLS-1$
			if (obj.getSubreportDS() != null) {
				// Rewound on each read, so the nested table starts from its first row every time
				// the report fills it.
				obj.getSubreportDS().moveFirst();
			}
			return obj.getSubreportDS();
		case "subreportTemplate": //$NON-NLS-1$
			// The template is loaded on each read of this field; no loaded report is kept here.
			return obj.getSubreportName() == null ? null : ReportsUtils.loadReport(obj.getSubreportName());
		default:
			// Unknown field names read as null rather than failing.
			return null;
		}
	}
}
