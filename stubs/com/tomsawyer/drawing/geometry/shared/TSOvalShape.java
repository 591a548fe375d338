package com.tomsawyer.drawing.geometry.shared;

/**
 * Stand-in for the drawing library's oval shape (part of the commercial graph drawing and layout library that is not
 * rebuilt).
 */
public class TSOvalShape extends TSShape {

	private static final TSOvalShape INSTANCE = new TSOvalShape();

	public static TSOvalShape getInstance() {
		return INSTANCE;
	}
}
