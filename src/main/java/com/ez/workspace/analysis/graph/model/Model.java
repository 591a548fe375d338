package com.ez.workspace.analysis.graph.model;

/**
 * An element of an inventory tree of a graph.
 */
public abstract class Model {

	private Model parent;

	public Model getParent() {
		return parent;
	}

	/**
	 * Protected, so the tree sets it when an element is added (GraphInnerElement.addElem).
	 */
	protected void setParent(Model parent) {
		this.parent = parent;
	}
}
