package com.ez.java.project.graphs.callGraph.images;

/**
 * Marks where the SVG images of the graph nodes lie: beside this class (see
 * {@link com.ez.workspace.analysis.graph.LoadTSESVGImage#loadImage(Class, String)}).
 */
public final class LoadSVGImages {

	private LoadSVGImages() {
	}
}
