package com.tomsawyer.drawing.geometry.shared;

/**
 * Stand-in for the drawing library's fixed size (part of the commercial graph drawing and layout library that is not
 * rebuilt).
 */
public class TSConstSize {

	private final double width;

	private final double height;

	public TSConstSize(double width, double height) {
		this.width = width;
		this.height = height;
	}
}
