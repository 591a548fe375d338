package com.ez.workspace.analysis;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A kind of analysis: the class that implements it.
 */
public class EZAnalysisType {

	private static final Logger L = LoggerFactory.getLogger(EZAnalysisType.class);

	private final Class<? extends EZAnalysis> implementor;

	public EZAnalysisType(Class<? extends EZAnalysis> implementor) {
		this.implementor = implementor;
	}

	public Class<? extends EZAnalysis> getClazz() {
		return implementor;
	}

	/** The name of the analysis: its class' simple name. */
	public String getName() {
		// Two implementors with the same simple name in different packages give the same name.
		return implementor.getSimpleName();
	}

	/** A new analysis of this type, or null when it cannot be made. */
	public EZAnalysis getImplementorInstance() {
		try {
			// Needs an accessible no-argument constructor; otherwise, or when the constructor
			// throws, the error is logged and null returned.
			EZAnalysis analysis = implementor.getDeclaredConstructor().newInstance();
			// Each new analysis points back to this type, so getType() finds it.
			analysis.setType(this);
			return analysis;
		} catch (ReflectiveOperationException e) {
			L.error("cannot instantiate {}", implementor, e);
			return null;
		}
	}
}
