package com.ez.mu.itf;

/**
 * The keys of the requests that a client sends to the multi-user server.
 */
public interface RequestConstants {

	/** Keys of the inputs of an analysis request. */
	interface AnalysisRequestKeys {
		/**
		 * The value under this key names the shared project the analysis runs on.
		 */
		String ANALYSIS_KEY_PROJECT_NAME = "projectName"; //$NON-NLS-1$
	}
}
