package com.ez.common.ui;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Gives the image of a plug-in-relative path, so that a platform widget (a legend, for instance) shows the images
 * of the plug-in that fills it.
 */
public interface ImageDescriptorProvider {

	ImageDescriptor getImageDescriptor(String image);
}
