package com.ez.workspace.utils;

import org.eclipse.core.resources.IProject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ez.workspace.mu.client.Utils;

/**
 * The server settings of shared projects, read from the project's persistent properties. The server property
 * holds "host" or "host:port".
 */
public final class EclipseProjectsUtils {

	private static final Logger L = LoggerFactory.getLogger(EclipseProjectsUtils.class);

	private EclipseProjectsUtils() {
	}

	/** The host of the project's server, or null for a local project. */
	public static String getProjectServer(IProject project) {
		String server = com.ez.internal.utils.Utils.property(project, Utils.buildServerIDPropertyName(project.getName()));
		// The text before the first colon: "srv:9000" and "srv" both give "srv".
		return server == null ? null : server.split(":")[0]; //$NON-NLS-1$
	}

	/** The port of the project's server on that host, or 0 when the project names none. */
	public static int getProjectServerPort(IProject project, String serverHost) {
		String server = com.ez.internal.utils.Utils.property(project, Utils.buildServerIDPropertyName(project.getName()));
		// A port only when the property is the given host followed by a colon: "srv:9000" with
		// host "srv" gives 9000, with host "other" gives 0, and "srv" alone gives 0.
		if (server == null || serverHost == null || !server.startsWith(serverHost + ":")) { //$NON-NLS-1$
			return 0;
		}
		try {
			return Integer.parseInt(server.substring(serverHost.length() + 1));
		} catch (NumberFormatException e) {
			// A port that is no number, e.g. "srv:x", counts as none.
			L.warn("bad server port in {}", server);
			return 0;
		}
	}

	/** The session id of the project. */
	public static String getProjectSid(IProject project) {
		return com.ez.internal.utils.Utils.property(project, Utils.buildProjectSidPropertyName(project.getName()));
	}
}
