package com.ez.report.generation.common.datasource;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * A group of a summary report: its title and its tables, whose rows the details subreport lists one after the
 * other.
 */
public class ElementGroupInfo {

	private final String groupElem;

	private final List<BaseSubreportDataSource> dataSources = new ArrayList<BaseSubreportDataSource>();

	public ElementGroupInfo(String groupElem) {
		this.groupElem = groupElem;
	}

	public String getGroupElem() {
		return groupElem;
	}

	public void addDataSource(BaseSubreportDataSource ds) {
		dataSources.add(ds);
	}

	public List<BaseSubreportDataSource> getDataSources() {
		return dataSources;
	}

	/** The rows of all the group's tables, each from its start. */
	public JRDataSource getDataSource() {
		return new JRDataSource() {
			// -1 until the first next. Each getDataSource call gets its own position, but the
			// tables are shared.
			private int current = -1;

			@Override
			public boolean next() throws JRException {
				// Keeps reading the current table while it has rows, then moves on.
				if (current >= 0 && dataSources.get(current).next()) {
					return true;
				}
				while (++current < dataSources.size()) {
					// Each table is rewound when it is reached, so a second pass reads every table
					// from the start. Empty tables are skipped.
					dataSources.get(current).moveFirst();
					if (dataSources.get(current).next()) {
						return true;
					}
				}
				return false;
			}

			@Override
			public Object getFieldValue(JRField field) throws JRException {
				// Valid only after next returned true; current then points at the table holding
				// the row.
				return dataSources.get(current).getFieldValue(field);
			}
		};
	}
}
