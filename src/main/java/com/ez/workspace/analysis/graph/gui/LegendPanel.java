package com.ez.workspace.analysis.graph.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import com.ez.common.ui.ImageDescriptorProvider;
import com.ez.workspace.analysis.graph.model.GraphFilter;
import com.ez.workspace.analysis.graph.model.GraphFilterInfo;

/**
 * The legend of a graph: one row per entry, its image and its text; the image of a kind of members can switch the
 * filter of the kind.
 */
public class LegendPanel extends Composite {

	private ImageDescriptorProvider imageDescriptorProvider;

	private GraphFilterInfo filters;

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

	/** The filters that the entries of a kind of members switch. */
	public void setFilters(GraphFilterInfo filters) {
		this.filters = filters;
	}

	/**
	 * Adds an entry.
	 * 
	 * @param imagePath the image, as the image descriptor provider knows it
	 * @param text what the image stands for
	 */
	public void placeLegendEntry(String imagePath, String text) {
		Label imageLabel = new Label(this, 0);
		Image image = image(imagePath);
		if (image != null) {
			imageLabel.setImage(image);
		}
		new Label(this, 0).setText(text);
	}

	/**
	 * Adds the entry of a kind of members. With filters, its image is a toggle button: pressed, the members of the
	 * kind are hidden.
	 * 
	 * @param type the kind of members (their "class_name" attribute)
	 */
	public void placeLegendEntry(Class<?> type, String imagePath, String text) {
		if (filters == null) {
			placeLegendEntry(imagePath, text);
			return;
		}
		filters.registerFilterType(type);
		final Button button = new Button(this, SWT.TOGGLE);
		button.setData(filters.getFilter(type));
		Image image = image(imagePath);
		if (image != null) {
			button.setImage(image);
		}
		button.setToolTipText(text);
		button.setSelection(!filters.getFilter(type).visible);
		button.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				apply(button);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				apply(button);
			}
		});
		new Label(this, 0).setText(text);
	}

	/** Sets the buttons of the entries as their filters stand. */
	public void refreshButtonsAndLbls() {
		for (Control child : getChildren()) {
			if (child instanceof Button && child.getData() instanceof GraphFilter) {
				((Button) child).setSelection(!((GraphFilter) child.getData()).visible);
			}
		}
	}

	private void apply(Button button) {
		((GraphFilter) button.getData()).visible = !button.getSelection();
		filters.applyFilters();
	}

	private Image image(String imagePath) {
		ImageDescriptor descriptor = imageDescriptorProvider == null ? null
				: imageDescriptorProvider.getImageDescriptor(imagePath);
		Image image = descriptor == null ? null : descriptor.createImage(false);
		if (image != null) {
			images.add(image);
		}
		return image;
	}
}
