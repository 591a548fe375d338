package com.ez.workspace.analysis.graph.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import com.ez.common.ui.ImageDescriptorProvider;
import com.ez.workspace.analysis.graph.model.GraphFilter;
import com.ez.workspace.analysis.graph.model.GraphFilterInfo;

/**
 * The legend of a graph: one row per entry, its image and its text. The entry of a type that has a filter is a check
 * box, checked while the members of the type are hidden.
 */
public class LegendPanel extends Composite {

	private ImageDescriptorProvider imageDescriptorProvider;

	private GraphFilterInfo filters;

	private final List<Image> images = new ArrayList<Image>();

	public LegendPanel(Composite parent, int style) {
		super(parent, style);
		// Two columns, image then text or check box. placeImage always adds a label, even without
		// an image, so every entry keeps to one row.
		setLayout(new GridLayout(2, false));
		// The panel owns the images it created and disposes them with itself.
		addDisposeListener(e -> images.forEach(Image::dispose));
	}

	/** Gives the images of the entries. */
	public void setImageDescriptorProvider(ImageDescriptorProvider imageDescriptorProvider) {
		this.imageDescriptorProvider = imageDescriptorProvider;
	}

	/** The filters of the graph, for the entries of types placed afterwards. */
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
		placeImage(imagePath);
		new Label(this, 0).setText(text);
	}

	/**
	 * Adds the entry of a type: a check box that hides and shows the members of the type when the type has a filter,
	 * else a plain entry.
	 */
	public void placeLegendEntry(Class<?> type, String imagePath, String text) {
		// Filters must be set before the entry is placed; entries placed earlier stay plain, with
		// no check box.
		final GraphFilter filter = filters == null ? null : filters.getFilter(type);
		if (filter == null) {
			placeLegendEntry(imagePath, text);
			return;
		}
		placeImage(imagePath);
		final Button button = new Button(this, SWT.CHECK);
		button.setText(text);
		button.setData(filter);
		// Checked means the kind is hidden, the inverse of visible.
		button.setSelection(!filter.visible);
		button.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Unchecking makes the kind visible again; the type is registered if it is not
				// yet.
				filters.registerFilterType(filter.type, !button.getSelection());
				apply();
			}

			/** The filter changed elsewhere: the check box follows it. */
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				button.setSelection(!filter.visible);
				apply();
			}
		});
	}

	/** Sets the check boxes of the entries as their filters stand. */
	public void refreshButtonsAndLbls() {
		for (Control child : getChildren()) {
			// Only check boxes carrying a GraphFilter are touched; labels and plain entries are
			// skipped.
			if (child instanceof Button && child.getData() instanceof GraphFilter) {
				((Button) child).setSelection(!((GraphFilter) child.getData()).visible);
			}
		}
	}

	/** Applies the filters and redraws the window, the graph included. */
	private void apply() {
		filters.applyFilters();
		Shell shell = getShell();
		Rectangle area = shell.getClientArea();
		// The last argument also redraws the child controls.
		shell.redraw(area.x, area.y, area.width, area.height, true);
	}

	private void placeImage(String imagePath) {
		Label imageLabel = new Label(this, 0);
		ImageDescriptor descriptor = imageDescriptorProvider == null ? null
				: imageDescriptorProvider.getImageDescriptor(imagePath);
		if (descriptor != null) {
			// With false, createImage returns null instead of a default image on failure, so the
			// label stays empty.
			Image image = descriptor.createImage(false);
			if (image != null) {
				images.add(image);
				imageLabel.setImage(image);
			}
		}
	}
}
