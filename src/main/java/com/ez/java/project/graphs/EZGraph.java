package com.ez.java.project.graphs;

import com.tomsawyer.graph.TSNode;
import com.tomsawyer.graphicaldrawing.TSEGraph;

/** 
 * Root graph for java project */

public class EZGraph extends TSEGraph {
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n"
			+ "\ufffd\ufffd Copyright Acme Software 2003, 2016.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Acme Software.\n\n";

	
	private static final long serialVersionUID = 6957591177703418288L;
	public static final int EZGRAPHNODE = 1000;

	
	/**
	 * creates a new node. If the type is eq to {@code EZGRAPHNODE} an EZNode will be created, otherwise a
	 * default tomsawyer node.
	 */
	@Override
	protected TSNode newNode(int type) {
		TSNode node = null;
		// Only type 1000 yields an EZNode; every other type is left to the Tom Sawyer default, so
		// callers wanting EZNode must pass EZGRAPHNODE.
		if (type == EZGRAPHNODE) {
			node = new EZNode();
		}else{
			node = super.newNode(type);
		}
		return node;
	}
}
