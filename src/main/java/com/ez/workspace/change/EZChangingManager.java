package com.ez.workspace.change;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IResource;

/**
 * Keeps which resources the builders compiled into the repository and which they cleaned out of it, so that the
 * analyses can tell whether their model of a resource is current.
 */
public class EZChangingManager {

	private static final EZChangingManager MANAGER = new EZChangingManager();

	/** True for a resource whose last build wrote it, false for one whose last clean removed it. */
	private final Map<IResource, Boolean> built = new HashMap<IResource, Boolean>();

	private EZChangingManager() {
	}

	public static EZChangingManager getManager() {
		return MANAGER;
	}

	public synchronized void notifyBuiltResources(Collection<IResource> resources) {
		for (IResource r : resources) {
			built.put(r, Boolean.TRUE);
		}
	}

	public synchronized void notifyCleanedResources(Collection<IResource> resources) {
		for (IResource r : resources) {
			built.put(r, Boolean.FALSE);
		}
	}
}
