package com.ez.reports.core.utils;

import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.graphics.RGB;

/**
 * Helpers of the reports.
 */
public class Utils {

	private Utils() {
	}

	/**
	 * A colour as a preference value: "red,green,blue", the form that the colour field editors read back.
	 */
	public static String rgbToString(RGB rgb) {
		return StringConverter.asString(rgb);
	}
}
