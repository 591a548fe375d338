package com.ez.reports.core.utils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.graphics.RGB;

/**
 * Helpers of the reports.
 */
public class Utils {

	/** Lines of code per function point, by language (backfiring). */
	private static final Map<String, Integer> BFP = new HashMap<String, Integer>();

	static {
		// Keys are lower case, since getBFP lowercases its argument before the lookup.
		BFP.put("java", Integer.valueOf(53)); //$NON-NLS-1$
	}

	/**
	 * @param language e.g. "java"
	 * @return the lines of code of one backfired function point in that language, or null when unknown
	 */
	public static Integer getBFP(String language) {
		// "Java" and "JAVA" find the same entry; a null language throws NullPointerException here.
		return BFP.get(language.toLowerCase());
	}

	/**
	 * A colour as a preference value: "red,green,blue", the form that the colour field editors read back.
	 */
	public static String rgbToString(RGB rgb) {
		// Red, for instance, becomes "255,0,0".
		return StringConverter.asString(rgb);
	}
}
