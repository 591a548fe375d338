package com.tomsawyer.drawing.geometry.shared;

/**
 * Stand-in for the drawing library's named polygon shapes (part of the commercial graph drawing and layout library
 * that is not rebuilt), e.g. "rrect", a rounded rectangle.
 */
public class TSPolygonShape extends TSShape {

	private final String name;

	private TSPolygonShape(String name) {
		this.name = name;
	}

	public static TSPolygonShape getInstance(String name) {
		return new TSPolygonShape(name);
	}

	public String getName() {
		return name;
	}
}
