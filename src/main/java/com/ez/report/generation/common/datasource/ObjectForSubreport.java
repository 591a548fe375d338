package com.ez.report.generation.common.datasource;

/**
 * One row of a details subreport: an expression and its value, the group and parent they belong to, and, for a row
 * that holds a table of its own, that table's data source and template.
 */
public class ObjectForSubreport {

	private String exp;
	private String expVal;
	private String elGroup;
	private String parent;
	/**
	 * When set, SC1DataSource rewinds this table each time the subreportDS field is read, so the
	 * report can show it more than once.
	 */
	private BaseSubreportDataSource subreportDS;
	/**
	 * Null means the row holds no table of its own; the subreportTemplate field then reads null
	 * instead of loading a template.
	 */
	private String subreportName;

	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	public String getExpVal() {
		return expVal;
	}

	public void setExpVal(String expVal) {
		this.expVal = expVal;
	}

	public String getElGroup() {
		return elGroup;
	}

	public void setElGroup(String elGroup) {
		this.elGroup = elGroup;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public BaseSubreportDataSource getSubreportDS() {
		return subreportDS;
	}

	public void setSubreportDS(BaseSubreportDataSource subreportDS) {
		this.subreportDS = subreportDS;
	}

	public String getSubreportName() {
		return subreportName;
	}

	/**
	 * @param subreportName the template of the row's table, e.g. "/reports/subCols1-layout2.jasper"
	 */
	public void setSubreportName(String subreportName) {
		this.subreportName = subreportName;
	}
}
