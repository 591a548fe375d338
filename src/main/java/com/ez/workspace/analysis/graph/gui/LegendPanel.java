package com.ez.workspace.analysis.graph.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import com.ez.common.ui.ImageDescriptorProvider;
import com.ez.workspace.analysis.graph.model.GraphFilterInfo;

/**
 * The legend of a graph: one row per entry, its image and its text.
 */
public class LegendPanel extends Composite {

	private ImageDescriptorProvider imageDescriptorProvider;

	private final List<Image> images = new ArrayList<Image>();

	private GraphFilterInfo filters;

	public LegendPanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(2, false));
		addDisposeListener(e -> images.forEach(Image::dispose));
	}

	/** Gives the images of the entries. */
	public void setImageDescriptorProvider(ImageDescriptorProvider imageDescriptorProvider) {
		this.imageDescriptorProvider = imageDescriptorProvider;
	}

	/** The filters that the entries of the kinds of nodes offer. */
	public void setFilters(GraphFilterInfo filters) {
		this.filters = filters;
	}

	/**
	 * Adds the entry of a kind of node; when the filters have one for the kind, the entry's text is a check box that
	 * shows or hides the nodes of the kind.
	 */
	@SuppressWarnings("rawtypes")
	public void placeLegendEntry(final Class type, String imagePath, String text) {
		if (filters == null || !filters.isFilterType(type)) {
			placeLegendEntry(imagePath, text);
			return;
		}
		placeImage(imagePath);
		final Button check = new Button(this, SWT.CHECK);
		check.setText(text);
		check.setSelection(true);
		check.addListener(SWT.Selection, e -> filters.setVisible(type, check.getSelection()));
	}

	/**
	 * Adds an entry.
	 * 
	 * @param imagePath the image, as the image descriptor provider knows it
	 * @param text what the image stands for
	 */
	public void placeLegendEntry(String imagePath, String text) {
		placeImage(imagePath);
		new Label(this, 0).setText(text);
	}

	private void placeImage(String imagePath) {
		Label imageLabel = new Label(this, 0);
		ImageDescriptor descriptor = imageDescriptorProvider == null ? null
				: imageDescriptorProvider.getImageDescriptor(imagePath);
		if (descriptor != null) {
			Image image = descriptor.createImage(false);
			if (image != null) {
				images.add(image);
				imageLabel.setImage(image);
			}
		}
	}
}
