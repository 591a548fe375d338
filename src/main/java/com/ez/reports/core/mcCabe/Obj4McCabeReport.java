package com.ez.reports.core.mcCabe;

import com.ez.analysis.db.model.Resource;

/**
 * A row of a McCabe report: a program, its cyclomatic complexity and the region of that value (simple, moderate or
 * complex).
 */
public class Obj4McCabeReport {

	private final Resource resource;
	private final int value;
	/**
	 * One of SIMPLE, MODERATE or COMPLEX for its colour to be found; it is stored as given.
	 */
	private final String region;

	public Obj4McCabeReport(Resource resource, int value, String region) {
		this.resource = resource;
		this.value = value;
		this.region = region;
	}

	public Resource getResource() {
		return resource;
	}

	public int getValue() {
		return value;
	}

	public String getRegion() {
		return region;
	}
}
