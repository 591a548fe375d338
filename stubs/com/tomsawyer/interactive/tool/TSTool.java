package com.tomsawyer.interactive.tool;

import java.awt.event.MouseAdapter;

import com.tomsawyer.interactive.swing.TSSwingCanvas;

/**
 * Stand-in for the interactive library's tool (part of the commercial graph drawing and layout library that is not
 * rebuilt): the mouse handler of a canvas, once its manager made it the default tool.
 */
public class TSTool extends MouseAdapter {

	private TSSwingCanvas canvas;

	public TSSwingCanvas getCanvas() {
		return canvas;
	}

	void setCanvas(TSSwingCanvas canvas) {
		this.canvas = canvas;
	}
}
