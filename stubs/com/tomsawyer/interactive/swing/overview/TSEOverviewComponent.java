package com.tomsawyer.interactive.swing.overview;

import com.tomsawyer.interactive.swing.TSSwingCanvas;

/**
 * Stand-in for the interactive library's overview (part of the commercial graph drawing and layout library that is not
 * rebuilt): a small view of a whole canvas, repainted with it.
 */
public class TSEOverviewComponent {

	private final TSSwingCanvas canvas;

	public TSEOverviewComponent(TSSwingCanvas canvas) {
		this.canvas = canvas;
	}

	public TSSwingCanvas getCanvas() {
		return canvas;
	}

	public void repaint() {
		canvas.repaint();
	}
}
