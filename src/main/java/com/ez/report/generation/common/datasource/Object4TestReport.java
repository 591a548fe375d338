/*
 * A plain holder of a row's three cell texts, which SC3TableDataSource gives to the report as the
 * fields leftExpresion, middleExpresion and rightExpresion.
 */
package com.ez.report.generation.common.datasource;

/**
 * One row of a three-column table subreport.
 */
public class Object4TestReport {

	/**
	 * Each cell stays null until it is set, and its field then reads null.
	 */
	private String leftExpresion;
	private String middleExpresion;
	private String rightExpresion;

	public String getLeftExpresion() {
		return leftExpresion;
	}

	public void setLeftExpresion(String leftExpresion) {
		this.leftExpresion = leftExpresion;
	}

	public String getMiddleExpresion() {
		return middleExpresion;
	}

	public void setMiddleExpresion(String middleExpresion) {
		this.middleExpresion = middleExpresion;
	}

	public String getRightExpresion() {
		return rightExpresion;
	}

	public void setRightExpresion(String rightExpresion) {
		this.rightExpresion = rightExpresion;
	}
}
