package com.ez.java.project.graphs.callGraph.images;

/**
 * Anchor of the SVG images that the graphs draw their nodes with: the images lie next to this class.
 */
public class LoadSVGImages {

	/**
	 * Private, so the class is never instantiated and serves only as the images' anchor.
	 */
	private LoadSVGImages() {
	}
}
