package com.ez.internal.analysis.config.inputs;

import java.io.Serializable;

import com.ez.internal.id.EZEntityID;

/**
 * An input of an analysis: the entity it is run on (a project, a file, a package, ...), its name, and the context
 * it was chosen in.
 */
public abstract class EZObjectType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private EZEntityID entID;
	/**
	 * The class of the context the input was chosen in, not an instance of it.
	 */
	private Class<?> context;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public EZEntityID getEntID() {
		return entID;
	}

	public void setEntID(EZEntityID entID) {
		this.entID = entID;
	}

	public Class<?> getContext() {
		return context;
	}

	public void setContext(Class<?> context) {
		this.context = context;
	}

	@Override
	public String toString() {
		// For example "EZJavaFile Foo.java". An unset name prints as "null".
		return getClass().getSimpleName() + " " + name;
	}
}
