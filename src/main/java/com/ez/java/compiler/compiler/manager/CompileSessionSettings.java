package com.ez.java.compiler.compiler.manager;

import com.ez.compiler.manager.SessionSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of a Java compile session, with the units it works on.
 */
public class CompileSessionSettings extends SessionSettings {

	private final List<JavaUnit> units = new ArrayList<JavaUnit>();

	public void addCompileUnits(List units) {
		for (Object unit : units) {
			// Every element must be a JavaUnit. Any other element throws ClassCastException, and
			// the units before it stay added.
			this.units.add((JavaUnit) unit);
		}
	}

	public void clearAllUnits() {
		units.clear();
	}

	public List<JavaUnit> getCompileUnits() {
		// A copy, so changing it leaves the session's units unchanged.
		return new ArrayList<JavaUnit>(units);
	}

	@Override
	public void clean() {
		super.clean();
		units.clear();
	}
}
