package com.ez.report.generation.common.datasource;

/**
 * Makes the data source of a group's table.
 */
public class DSFactory {

	/**
	 * @param layout the layout of the table's rows (see {@link SC1DataSource#setLayout(int)})
	 * @return an empty two-column table of that layout
	 */
	public BaseSubreportDataSource createDS(int layout) {
		// Always an SC1DataSource, whose list stays empty until setList is called.
		SC1DataSource ds = new SC1DataSource();
		ds.setLayout(layout);
		return ds;
	}
}
