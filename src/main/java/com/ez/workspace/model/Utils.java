package com.ez.workspace.model;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers of the platform's project model.
 */
public class Utils {

	private static final Logger L = LoggerFactory.getLogger(Utils.class);

	private Utils() {
	}

	/**
	 * Whether a change needs a build: without a delta, or when a file was added, removed or changed in content.
	 */
	public static boolean mustBuild(IResourceDelta delta) {
		if (delta == null) {
			return true;
		}
		// The flag is an array so that the visitor lambda can set it.
		final boolean[] found = { false };
		try {
			delta.accept(d -> {
				// Files count when added or removed, or when changed in content or replaced.
				// Marker-only changes and changes to folders alone do not count.
				if (d.getResource().getType() == IResource.FILE && (d.getKind() != IResourceDelta.CHANGED
						|| (d.getFlags() & (IResourceDelta.CONTENT | IResourceDelta.REPLACED)) != 0)) {
					found[0] = true;
				}
				// Returning false stops the visitor from descending further once a file is found.
				return !found[0];
			});
		} catch (CoreException e) {
			L.error("cannot read the delta", e);
			// An unreadable delta counts as needing a build.
			return true;
		}
		return found[0];
	}

	public static IPath removeExtension(IPath path) {
		return path.removeFileExtension();
	}

	/** Serializes a model object (a project info) to the file. */
	public static void writeModel(Object model, File file) {
		// The result of mkdirs is ignored; if it fails, opening the stream throws and the error is
		// logged.
		file.getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(model);
		} catch (IOException e) {
			// Write errors are only logged, so the caller cannot tell that the file was not
			// written.
			L.error("cannot write model to {}", file, e);
		}
	}
}
