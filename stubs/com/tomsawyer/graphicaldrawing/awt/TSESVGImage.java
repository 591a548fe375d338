package com.tomsawyer.graphicaldrawing.awt;

import java.net.URL;

/**
 * Stand-in for the drawing library's SVG node image (part of the commercial graph drawing and layout library that is
 * not rebuilt): it keeps where the SVG is; the plain drawing does not render it.
 */
public class TSESVGImage {

	private static boolean batikInitialized;

	private final URL url;

	public TSESVGImage(URL url) {
		this.url = url;
	}

	/** Whether the SVG renderer was set up; the stand-in renders nothing, it only keeps the flag. */
	public static boolean isBatikInitialized() {
		return batikInitialized;
	}

	public static void initBatik() {
		batikInitialized = true;
	}

	public URL getURL() {
		return url;
	}
}
