package com.ez.internal.model;

import java.io.Serializable;

import org.eclipse.core.resources.IResource;

/**
 * Stands for a resource of a project (a file, a package, a class, a method, ...) in the platform's model.
 */
public abstract class EZProxy implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so after deserialization the resource is null until it is set again.
	 */
	protected transient IResource resource;

	/** The resource type of the proxy (1 java file, 3 class, 4 package, 11 jsp, ...). */
	public abstract int getType();

	public IResource getResource() {
		return resource;
	}

	public String getResourceName() {
		return resource == null ? null : resource.getName();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The exact class must match, so proxies of two subclasses on one resource are never
		// equal.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		IResource other = ((EZProxy) obj).resource;
		return resource == null ? other == null : resource.equals(other);
	}

	@Override
	public int hashCode() {
		// Without a resource, proxies of one type all hash to that type.
		return resource == null ? getType() : resource.hashCode();
	}
}
