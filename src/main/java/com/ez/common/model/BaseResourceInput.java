package com.ez.common.model;

import java.io.Serializable;

import org.eclipse.core.resources.IResource;

/**
 * A resource offered in a selection list: its name, its type, its ID in the repository and, when it is a workspace
 * resource, the resource.
 */
public class BaseResourceInput implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final Integer type;
	/**
	 * Not final: set once the resource is known in the repository; null until then.
	 */
	private Integer resourceID;
	/**
	 * Transient: after deserialization this is null, and only name, type and ID remain.
	 */
	private transient IResource resource;

	public BaseResourceInput(String name, Integer type) {
		this.name = name;
		this.type = type;
	}

	/** The name shown in the list. */
	public String getListableName() {
		return name;
	}

	public Integer getType() {
		return type;
	}

	public Integer getResourceID() {
		return resourceID;
	}

	public void setResourceID(Integer resourceID) {
		this.resourceID = resourceID;
	}

	public IResource getResource() {
		return resource;
	}

	public void setResource(IResource resource) {
		this.resource = resource;
	}
}
