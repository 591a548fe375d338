package com.ez.compiler;

/**
 * An error found in a unit: the unit's name and the messages that describe it.
 */
public class CompileError {

	private final String erroneousUnit;

	private final String[] errorParameters;

	public CompileError(String erroneousUnit, String... errorParameters) {
		this.erroneousUnit = erroneousUnit;
		// No copy: an array passed as the varargs argument stays shared with the caller.
		this.errorParameters = errorParameters;
	}

	public String getErroneousUnit() {
		return erroneousUnit;
	}

	public String[] getErrorParameters() {
		return errorParameters;
	}
}
