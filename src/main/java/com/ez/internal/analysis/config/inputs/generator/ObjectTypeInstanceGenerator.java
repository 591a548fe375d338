package com.ez.internal.analysis.config.inputs.generator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes a new instance of the class mapped to a kind (under the default sub-type).
 */
public abstract class ObjectTypeInstanceGenerator<T> extends DataMappingStore<Class<? extends T>> {

	private static final Logger L = LoggerFactory.getLogger(ObjectTypeInstanceGenerator.class);

	protected ObjectTypeInstanceGenerator(String defaultType) {
		super(defaultType);
	}

	/** A new instance of the class mapped to the kind, or null when none is. */
	public T createInstance(int kind) {
		// Looked up under the default sub-type only.
		Class<? extends T> c = getObject(kind);
		if (c == null) {
			return null;
		}
		try {
			// Needs an accessible no-argument constructor. Otherwise the error is logged and null
			// is returned.
			return c.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			L.error("cannot instantiate {}", c, e);
			return null;
		}
	}
}
