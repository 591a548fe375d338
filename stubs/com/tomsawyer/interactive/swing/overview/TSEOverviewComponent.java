package com.tomsawyer.interactive.swing.overview;

import javax.swing.JComponent;

/**
 * Stand-in for the interactive library's overview (part of the commercial graph drawing and layout library that is
 * not rebuilt): a small view of the whole drawing of a canvas. The stand-in paints nothing of its own.
 */
public class TSEOverviewComponent extends JComponent {

	private static final long serialVersionUID = 1L;
}
