package com.ez.internal.analysis.config.inputs.generator;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects mapped by kind and sub-type; the subclass registers its mappings, on first lookup at the latest.
 */
public abstract class DataMappingStore<T> {

	private final String defaultType;

	private final Map<Integer, Map<String, T>> mappings = new HashMap<Integer, Map<String, T>>();

	protected DataMappingStore(String defaultType) {
		this.defaultType = defaultType;
	}

	public String getDefaultType() {
		return defaultType;
	}

	protected abstract void register();

	protected void addMapping(int kind, String subType, T object) {
		// A later mapping for the same kind and sub-type replaces the earlier one.
		mappings.computeIfAbsent(kind, k -> new HashMap<String, T>()).put(subType, object);
	}

	public T getObject(int kind) {
		return getObject(kind, defaultType);
	}

	/** The object of the kind and sub-type, or null. */
	public synchronized T getObject(int kind, String subType) {
		// An empty store means register() has not run yet. A register() that adds nothing runs
		// again on every lookup.
		if (mappings.isEmpty()) {
			register();
		}
		Map<String, T> bySubType = mappings.get(kind);
		return bySubType == null ? null : bySubType.get(subType);
	}
}
