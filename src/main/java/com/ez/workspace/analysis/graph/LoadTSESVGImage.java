package com.ez.workspace.analysis.graph;

import java.net.URL;

import com.tomsawyer.graphicaldrawing.awt.TSESVGImage;

/**
 * Loads the SVG images that graph nodes are drawn with.
 */
public class LoadTSESVGImage {

	private LoadTSESVGImage() {
	}

	/**
	 * The image of that name next to the anchor class (a name relative to the anchor's package), or null when there
	 * is no such resource.
	 */
	@SuppressWarnings("rawtypes")
	public static TSESVGImage loadImage(Class anchor, String name) {
		// A name without a leading slash resolves against the anchor's package; a name with one
		// resolves from the classpath root.
		URL url = anchor.getResource(name);
		return url == null ? null : new TSESVGImage(url);
	}
}
