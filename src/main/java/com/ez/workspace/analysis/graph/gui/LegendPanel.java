package com.ez.workspace.analysis.graph.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import com.ez.common.ui.ImageDescriptorProvider;

/**
 * The legend of a graph: one row per entry, its image and its text.
 */
public class LegendPanel extends Composite {

	private ImageDescriptorProvider imageDescriptorProvider;

	private final List<Image> images = new ArrayList<Image>();

	public LegendPanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(2, false));
		addDisposeListener(e -> images.forEach(Image::dispose));
	}

	/** Gives the images of the entries. */
	public void setImageDescriptorProvider(ImageDescriptorProvider imageDescriptorProvider) {
		this.imageDescriptorProvider = imageDescriptorProvider;
	}

	/**
	 * Adds an entry.
	 * 
	 * @param imagePath the image, as the image descriptor provider knows it
	 * @param text what the image stands for
	 */
	public void placeLegendEntry(String imagePath, String text) {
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
		new Label(this, 0).setText(text);
	}
}
