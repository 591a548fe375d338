package com.ez.workspace.analysis.graph;

import java.net.URL;

import com.tomsawyer.graphicaldrawing.awt.TSESVGImage;

/**
 * Loads the SVG images of graph nodes from the resources beside a class.
 */
public final class LoadTSESVGImage {

	private LoadTSESVGImage() {
	}

	/**
	 * @param base the class beside which the image lies
	 * @param name the file name of the image, e.g. "method.svg"
	 * @return the image, or null when there is no such resource
	 */
	public static TSESVGImage loadImage(Class<?> base, String name) {
		URL url = base.getResource(name);
		return url == null ? null : new TSESVGImage(url);
	}
}
