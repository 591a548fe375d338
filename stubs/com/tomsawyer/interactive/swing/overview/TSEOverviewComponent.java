package com.tomsawyer.interactive.swing.overview;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

import com.tomsawyer.interactive.swing.TSSwingCanvas;

/**
 * Stand-in for the interactive library's overview (part of the commercial graph drawing and layout library that is
 * not rebuilt): the whole drawing of a canvas, scaled down to the size of the overview.
 */
public class TSEOverviewComponent extends JComponent {

	private static final long serialVersionUID = 1L;

	private final TSSwingCanvas canvas;

	public TSEOverviewComponent(TSSwingCanvas canvas) {
		this.canvas = canvas;
	}

	public TSSwingCanvas getCanvas() {
		return canvas;
	}

	@Override
	protected void paintComponent(Graphics g) {
		java.awt.Dimension size = canvas.getPreferredSize();
		if (size.width <= 0 || size.height <= 0 || getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		double scale = Math.min((double) getWidth() / size.width, (double) getHeight() / size.height);
		g2.scale(scale, scale);
		canvas.setSize(size);
		canvas.print(g2);
		g2.dispose();
	}
}
