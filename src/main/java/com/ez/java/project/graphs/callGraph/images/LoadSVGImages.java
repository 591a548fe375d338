package com.ez.java.project.graphs.callGraph.images;

/**
 * The anchor of the SVG images of the graphs' nodes: they are looked up beside this class.
 */
public final class LoadSVGImages {

	private LoadSVGImages() {
	}
}
