/*
 * Wraps a result name so that properties compare and hash by that name alone, which lets them
 * serve as keys of an analysis' results map.
 */
package com.ez.workspace.analysis;

/**
 * The name of one result of an analysis.
 */
public final class EZAnalysisProperty {

	private final String name;

	public EZAnalysisProperty(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof EZAnalysisProperty && name.equals(((EZAnalysisProperty) obj).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
