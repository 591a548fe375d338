package com.ez.reports.core.complexity;

/**
 * A row of a complexity report: a class (its path and name) and its eight indicators, read by key: "N", "n", "V",
 * "D", "L", "E", "T" and "B" are the indicators 1 to 8, "name" and "path" the class.
 */
public class Obj4ComplexityReport {

	private static final String KEYS = "NnVDLETB"; //$NON-NLS-1$

	private final String path;
	private final String name;
	private final Double[] indicators;

	public Obj4ComplexityReport(String path, String name, Double i1, Double i2, Double i3, Double i4, Double i5,
			Double i6, Double i7, Double i8) {
		this.path = path;
		this.name = name;
		indicators = new Double[] { i1, i2, i3, i4, i5, i6, i7, i8 };
	}

	/** The value of that key, or null for an unknown key. */
	public Object get(String key) {
		if ("name".equals(key)) { //$NON-NLS-1$
			return name;
		}
		if ("path".equals(key)) { //$NON-NLS-1$
			return path;
		}
		// Only one-letter keys reach the indicators, and case matters. "N" gives the first
		// indicator, "n" the second, "V" the third, and "x" or "NN" give null.
		int i = key.length() == 1 ? KEYS.indexOf(key.charAt(0)) : -1;
		return i < 0 ? null : indicators[i];
	}
}
