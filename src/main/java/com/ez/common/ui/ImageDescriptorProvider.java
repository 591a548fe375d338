package com.ez.common.ui;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Gives the image descriptor of an image path of a plug-in.
 */
public interface ImageDescriptorProvider {

	/**
	 * The image is given as a path inside the plug-in.
	 */
	ImageDescriptor getImageDescriptor(String image);
}
