package com.tomsawyer.graphicaldrawing.awt;

import java.awt.Font;

/**
 * Stand-in for the drawing library's font (part of the commercial graph drawing and layout library that is not
 * rebuilt): it wraps an AWT font.
 */
public class TSEFont {

	private final Font font;

	public TSEFont(Font font) {
		this.font = font;
	}

	public Font getFont() {
		return font;
	}
}
