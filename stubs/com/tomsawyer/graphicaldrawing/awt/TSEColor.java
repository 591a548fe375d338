/*
 * An AWT colour that offers named opaque RGB colours as shared constants; the copy constructor
 * takes only the red, green and blue of its argument, so its alpha is not carried over.
 */
package com.tomsawyer.graphicaldrawing.awt;

import java.awt.Color;

/**
 * Stand-in for the drawing library's colour (part of the commercial graph drawing and layout library that is not
 * rebuilt): an AWT colour with the library's named colours.
 */
public class TSEColor extends Color {

	private static final long serialVersionUID = 1L;

	public static final TSEColor black = new TSEColor(0, 0, 0);
	public static final TSEColor white = new TSEColor(255, 255, 255);
	public static final TSEColor gray = new TSEColor(160, 160, 160);
	public static final TSEColor darkGray = new TSEColor(96, 96, 96);
	public static final TSEColor red = new TSEColor(255, 0, 0);
	public static final TSEColor darkRed = new TSEColor(139, 0, 0);
	public static final TSEColor paleRed = new TSEColor(255, 170, 170);
	public static final TSEColor darkGreen = new TSEColor(0, 100, 0);
	public static final TSEColor paleGreen = new TSEColor(170, 255, 170);
	public static final TSEColor blue = new TSEColor(0, 0, 255);
	public static final TSEColor darkBlue = new TSEColor(0, 0, 139);
	public static final TSEColor paleBlue = new TSEColor(170, 200, 255);
	public static final TSEColor cyan = new TSEColor(0, 255, 255);
	public static final TSEColor darkCyan = new TSEColor(0, 139, 139);
	public static final TSEColor paleCyan = new TSEColor(200, 255, 255);
	public static final TSEColor magenta = new TSEColor(255, 0, 255);
	public static final TSEColor darkMagenta = new TSEColor(139, 0, 139);
	public static final TSEColor yellow = new TSEColor(255, 255, 0);
	public static final TSEColor darkYellow = new TSEColor(170, 170, 0);

	public TSEColor(int r, int g, int b) {
		super(r, g, b);
	}

	/** A copy of the colour. */
	public TSEColor(Color color) {
		super(color.getRed(), color.getGreen(), color.getBlue());
	}
}
