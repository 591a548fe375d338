package com.tomsawyer.service.layout;

import com.tomsawyer.service.TSServiceInputData;

/**
 * Stand-in for the layout service's input tailor (part of the commercial graph drawing and layout library that is not
 * rebuilt): it sets layout options into the input data it wraps.
 */
public class TSLayoutInputTailor {

	private final TSServiceInputData inputData;

	public TSLayoutInputTailor(TSServiceInputData inputData) {
		this.inputData = inputData;
	}
}
