package com.ez.workspace.analysis.graph.model;

import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISelectionListener;

import com.ez.internal.id.EZEntityID;
import com.ez.workspace.analysis.graph.gui.ComponentBuilderInterface;

/**
 * What an analysis job tells about the graph it built: what the view that shows the graph needs besides the graph.
 */
public interface GraphInfo {

	/** The ID of the analysis. */
	EZEntityID getID();

	/** The image of the view's tab. */
	Image getImage();

	/** The title of the view's tab. */
	String getText();

	/**
	 * The tooltip of the view's tab; the adapter gives the same text as the title.
	 */
	String getTooltip();

	/**
	 * Whether the graph has a legend, built through getLegendControl.
	 */
	boolean hasLegend();

	/** Builds the legend; null when there is none. */
	ComponentBuilderInterface getLegendControl();

	/** The providers of the inventory trees, or null. */
	Set<StructureContentProvider> getContentProviders();

	/** Listens to the workbench selection while the graph is shown, or null. */
	ISelectionListener getSelectionListener();

	/** Called when the view that shows the graph is closed. */
	void dispose();
}
