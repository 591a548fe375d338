package com.ez.workspace.analysis.graph.model;

import java.util.ArrayList;
import java.util.List;

import com.tomsawyer.graph.TSGraphMember;

/**
 * An element of an inventory tree: a category or a graph member, with its children.
 */
public class GraphInnerElement extends Model {

	/**
	 * Not final, so a tree element can be renamed. toString shows it, so the root, which has no
	 * name, gives null.
	 */
	private String name;

	private final TSGraphMember member;

	private final List<GraphInnerElement> elems = new ArrayList<GraphInnerElement>();

	/** The root of a tree. */
	public GraphInnerElement() {
		this(null, null);
	}

	/**
	 * @param member the graph member it stands for, or null for a category
	 */
	public GraphInnerElement(String name, TSGraphMember member) {
		this.name = name;
		this.member = member;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The same member as getNode.
	 */
	public TSGraphMember getMember() {
		return member;
	}

	/** The graph member it stands for, or null for a category. */
	public TSGraphMember getNode() {
		return member;
	}

	public List<GraphInnerElement> getElems() {
		return elems;
	}

	/**
	 * The parent is set before the element is added. An element added to two parents is in both
	 * lists but keeps only the last parent.
	 */
	public void addElem(GraphInnerElement elem) {
		elem.setParent(this);
		elems.add(elem);
	}

	@Override
	public String toString() {
		return name;
	}
}
