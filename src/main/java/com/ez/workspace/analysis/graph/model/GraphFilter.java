package com.ez.workspace.analysis.graph.model;

import java.util.ArrayList;
import java.util.List;

import com.tomsawyer.graph.TSGraphMember;

/**
 * A filter of a graph: the members of one type (the class in their "class_name" attribute), shown or hidden
 * together.
 */
public class GraphFilter {

	/** The type of the members. */
	public final Class<?> type;

	boolean shown = true;

	final List<TSGraphMember> members = new ArrayList<TSGraphMember>();

	GraphFilter(Class<?> type) {
		this.type = type;
	}

	/** Whether the members of the type are shown. */
	public boolean isShown() {
		return shown;
	}
}
