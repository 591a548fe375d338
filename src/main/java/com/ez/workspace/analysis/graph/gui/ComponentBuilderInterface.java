package com.ez.workspace.analysis.graph.gui;

import org.eclipse.swt.widgets.Composite;

/**
 * Builds a part of the graph view (the legend, for instance) in a parent that the view gives.
 */
public interface ComponentBuilderInterface {

	/** Builds the component in the parent and returns it. */
	Composite buildComponent(Composite parent);

	/** The share (in percent) of the view's width that the graph keeps beside the component. */
	int getPercent();
}
