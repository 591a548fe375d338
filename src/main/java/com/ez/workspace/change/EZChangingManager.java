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

	/**
	 * The one instance that builders and analyses share; the map is a HashMap, so every method
	 * that touches it is synchronized.
	 */
	private static final EZChangingManager MANAGER = new EZChangingManager();

	/**
	 * For a resource whose last build wrote it, its modification stamp then; for one whose last clean removed it,
	 * {@link IResource#NULL_STAMP}.
	 */
	private final Map<IResource, Long> built = new HashMap<IResource, Long>();

	private EZChangingManager() {
	}

	public static EZChangingManager getManager() {
		return MANAGER;
	}

	public synchronized void notifyBuiltResources(Collection<IResource> resources) {
		for (IResource r : resources) {
			// The stamp is taken when the build reports in, so any later edit changes the
			// resource's stamp and the check reports DIRTY.
			built.put(r, Long.valueOf(r.getModificationStamp()));
		}
	}

	public synchronized void notifyCleanedResources(Collection<IResource> resources) {
		for (IResource r : resources) {
			// A cleaned resource counts as CLEAN_OR_NO_MODEL however it changes afterwards, until
			// a build records a real stamp again.
			built.put(r, Long.valueOf(IResource.NULL_STAMP));
		}
	}

	/**
	 * How current the model of the resource is: null when no build or clean told of it, DIRTY when it changed since
	 * its last build, CLEAN_OR_NO_MODEL otherwise.
	 */
	public synchronized DirtyStatus checkDirtyTypes4Resource(IResource resource) {
		Long stamp = built.get(resource);
		if (stamp == null) {
			return null;
		}
		// A resource that was built and then deleted reports NULL_STAMP as its stamp, so it counts
		// as DIRTY.
		if (stamp.longValue() != IResource.NULL_STAMP && stamp.longValue() != resource.getModificationStamp()) {
			return DirtyStatus.DIRTY;
		}
		return DirtyStatus.CLEAN_OR_NO_MODEL;
	}
}
