package com.ez.java.project.reports.complexity;

import com.ez.reports.core.complexity.Obj4ComplexityReport;

/**
 * A row of the Java complexity report: a class and its indicators, in the order of the report (1 lines of comments,
 * 2 data members, 3 methods, 4 inner classes, 5 classes of its file, 6 inheritance depth, 7 aggregate complexity,
 * 8 descendants).
 */
public class Obj4JavaComplexityReport extends Obj4ComplexityReport {

	public Obj4JavaComplexityReport(String path, String name, Double comments, Double dataMembers, Double methods,
			Double innerClasses, Double classes, Double depth, Double aggregate, Double descendants) {
		// The arguments pass on in the same order. Swapping two of the Doubles still compiles, but
		// it moves a value to another column.
		super(path, name, comments, dataMembers, methods, innerClasses, classes, depth, aggregate, descendants);
	}
}
