package com.ez.protection;

/**
 * Stand-in for the platform's licence check, which is not part of this plug-in and is not rebuilt. It refuses every
 * analysis: nothing passes it.
 */
public final class Registry {

	private static final Registry INSTANCE = new Registry();

	private Registry() {
	}

	public static Registry getInstance() {
		return INSTANCE;
	}

	/**
	 * @param analysisClassName the analysis whose licence is checked
	 * @return false: no analysis is licensed
	 */
	public boolean check(String analysisClassName) {
		return false;
	}
}
