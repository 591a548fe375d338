package com.ez.java.compiler.utils;

/**
 * Path helpers of the compiler.
 */
public final class Utils {

	private Utils() {
	}

	/**
	 * Reduces a path against the project location: a path inside the project (either separator)
	 * loses the project location and the separator after it, any other path is returned as it is.
	 * For example "/ws/p/src/a/" in "/ws/p" gives "src/a/".
	 * @param path a stored file path
	 * @param projectPath the project location
	 * @return the path relative to the project
	 */
	public static String pathInProject(String path, String projectPath) {
		String p = path.replace('\\', '/');
		String prj = projectPath.replace('\\', '/');
		if (prj.endsWith("/")) { //$NON-NLS-1$
			prj = prj.substring(0, prj.length() - 1);
		}
		// The separator after the project is required, so "/ws/pq/a" is not inside "/ws/p". An
		// empty project location matches nothing.
		if (prj.length() > 0 && p.startsWith(prj + "/")) { //$NON-NLS-1$
			return p.substring(prj.length() + 1);
		}
		// A path outside the project keeps its own separators. Only a reduced path comes back "/"
		// separated.
		return path;
	}
}
