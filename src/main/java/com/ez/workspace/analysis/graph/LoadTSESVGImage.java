package com.ez.workspace.analysis.graph;

import java.net.URL;

import com.tomsawyer.graphicaldrawing.awt.TSESVGImage;

/**
 * Loads the SVG images of graph nodes, found beside a class.
 */
public final class LoadTSESVGImage {

	private LoadTSESVGImage() {
	}

	/**
	 * The SVG image of that name beside the class, or null when there is none.
	 * 
	 * @param anchor the class beside which the image is
	 * @param name the name of the image, e.g. "javaClass.svg"
	 */
	public static TSESVGImage loadImage(Class<?> anchor, String name) {
		URL url = anchor.getResource(name);
		return url == null ? null : new TSESVGImage(url);
	}
}
