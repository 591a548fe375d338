package com.ez.java.project.properties;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;

/**
 * Contributor for the properties view (for the tabed property view)
 * 
 *
 */
public class JavaPropertyContributor implements IAdaptable, ITabbedPropertySheetPageContributor {

	/**
	 * Created lazily on first request and then shared by every caller.
	 */
	private static JavaPropertyContributor instance;

	private JavaPropertyContributor() {
	}

	/**
	 * no adapters are provided.
	 */
	@Override
	public Object getAdapter(Class adapter) {
		return null;
	}

	/**
	 * @return the ID of this property page contributor
	 */
	public String getContributorId() {
		// Tab and section contributions must name this same contributor ID to appear on the page.
		return "ezselection.contributor";
	}

	/**
	 * Not synchronized, so it is meant to be called from the UI thread only.
	 */
	public static JavaPropertyContributor getInstance() {
		if (instance == null)
			instance = new JavaPropertyContributor();
		return instance;
	}
}
