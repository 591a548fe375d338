/*
 * Pairs a resource's proxy with the name the ID shows for it; two segments are equal when both
 * name and proxy are equal.
 */
package com.ez.internal.model;

import com.ez.internal.id.EZIDSegment;

/**
 * The segment of an entity ID that holds the proxy of a resource.
 */
public class EZProxyIDSg extends EZIDSegment {

	private static final long serialVersionUID = 1L;

	private EZProxy proxy;
	private final String name;

	public EZProxyIDSg(EZProxy proxy, String name) {
		this.proxy = proxy;
		this.name = name;
	}

	public EZProxy getProxy() {
		return proxy;
	}

	public void setProxy(EZProxy proxy) {
		this.proxy = proxy;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof EZProxyIDSg)) {
			return false;
		}
		EZProxyIDSg o = (EZProxyIDSg) obj;
		return (name == null ? o.name == null : name.equals(o.name))
				&& (proxy == null ? o.proxy == null : proxy.equals(o.proxy));
	}

	@Override
	public int hashCode() {
		// Only the name is hashed, so setProxy never changes the hash of a segment already in a
		// hashed set.
		return name == null ? 0 : name.hashCode();
	}
}
