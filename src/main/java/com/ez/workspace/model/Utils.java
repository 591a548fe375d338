package com.ez.workspace.model;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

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

	public static IPath removeExtension(IPath path) {
		return path.removeFileExtension();
	}

	/** Serializes a model object (a project info) to the file. */
	public static void writeModel(Object model, File file) {
		file.getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(model);
		} catch (IOException e) {
			L.error("cannot write model to {}", file, e);
		}
	}
}
