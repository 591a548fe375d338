package com.ez.common.ui.guielements;

/**
 * The tabs of the platform's tabbed Properties view, by the ID they are registered under.
 */
public enum TabType {

	/** The tab of the selected element's own properties. */
	GENERAL("ezselection.tab.general"); //$NON-NLS-1$

	private final String id;

	/**
	 * The id must equal the tab ID in the extension registration.
	 */
	private TabType(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
