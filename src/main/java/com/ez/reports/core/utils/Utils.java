package com.ez.reports.core.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers of the reports.
 */
public class Utils {

	/** Lines of code per function point, by language (backfiring). */
	private static final Map<String, Integer> BFP = new HashMap<String, Integer>();

	static {
		BFP.put("java", Integer.valueOf(53)); //$NON-NLS-1$
		BFP.put("cobol", Integer.valueOf(107)); //$NON-NLS-1$
		BFP.put("pl1", Integer.valueOf(80)); //$NON-NLS-1$
	}

	/**
	 * @param language e.g. "java"
	 * @return the lines of code of one backfired function point in that language, or null when unknown
	 */
	public static Integer getBFP(String language) {
		return BFP.get(language.toLowerCase());
	}
}
