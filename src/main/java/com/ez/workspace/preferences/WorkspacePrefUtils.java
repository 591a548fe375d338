package com.ez.workspace.preferences;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * The preferences of the workspace platform (e.g. the level limit of the call graphs).
 */
public final class WorkspacePrefUtils {

	/** The node of the platform's preferences. */
	public static final String QUALIFIER = "com.ez.workspace"; //$NON-NLS-1$

	private static IPreferenceStore store;

	private WorkspacePrefUtils() {
	}

	/**
	 * Synchronized so that concurrent first calls make one store, which every caller then shares.
	 */
	public static synchronized IPreferenceStore getPreferenceStore() {
		if (store == null) {
			// Instance scope under QUALIFIER, so values are kept for this workspace.
			store = new ScopedPreferenceStore(InstanceScope.INSTANCE, QUALIFIER);
		}
		return store;
	}
}
