package com.ez.compiler.manager;

import com.ez.java.compiler.compiler.manager.RepositorySettings;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings of a compile session: the operation, the named parameters and the repository.
 */
public class SessionSettings {

	/**
	 * Final and cleared in place, so the same map serves the whole life of the settings.
	 */
	private final Map<String, String> parameters = new HashMap<String, String>();

	private int compilationOperation;

	private RepositorySettings databaseSettings;

	public void addSessionParameter(String name, String value) {
		// A second value for the same name replaces the first; a null value reads the same as an
		// unset one.
		parameters.put(name, value);
	}

	/**
	 * @return the value of the parameter, null when it is not set
	 */
	public String getSessionParameter(String name) {
		return parameters.get(name);
	}

	public void setCompilationOperation(int operation) {
		this.compilationOperation = operation;
	}

	public int getCompilationOperation() {
		return compilationOperation;
	}

	public void setDatabaseSettings(RepositorySettings settings) {
		this.databaseSettings = settings;
	}

	public RepositorySettings getDatabaseSettings() {
		return databaseSettings;
	}

	/**
	 * Forgets the parameters, the operation and the repository.
	 */
	public void clean() {
		parameters.clear();
		// 0 is also the value of a fresh instance, so clean brings back the initial state.
		compilationOperation = 0;
		databaseSettings = null;
	}
}
