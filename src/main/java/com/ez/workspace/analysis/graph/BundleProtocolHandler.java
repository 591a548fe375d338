package com.ez.workspace.analysis.graph;

import org.apache.batik.util.ParsedURLDefaultProtocolHandler;

/**
 * Lets the SVG renderer read the SVG images of the bundles: it parses "bundleresource" URLs, the URLs of the
 * resources of a bundle's classes, which the framework knows how to open.
 */
public class BundleProtocolHandler extends ParsedURLDefaultProtocolHandler {

	public BundleProtocolHandler() {
		// This is the protocol name the handler is registered under; URLs of other protocols never
		// reach it.
		super("bundleresource"); //$NON-NLS-1$
	}
}
