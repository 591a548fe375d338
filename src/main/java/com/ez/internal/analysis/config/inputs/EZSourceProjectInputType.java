package com.ez.internal.analysis.config.inputs;

import java.util.HashMap;

/**
 * A mainframe source project as the input of an analysis; its properties tell more of it ("PROJECT_INFO": its
 * {@link com.ez.mainframe.model.ProjectInfo}).
 */
public class EZSourceProjectInputType extends EZProjectInputType {

	private static final long serialVersionUID = 1L;

	/**
	 * Every value must be serializable for the input to serialize. A missing key gives null.
	 */
	private final HashMap<String, Object> properties = new HashMap<String, Object>();

	public Object getProperty(String key) {
		return properties.get(key);
	}

	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}
}
