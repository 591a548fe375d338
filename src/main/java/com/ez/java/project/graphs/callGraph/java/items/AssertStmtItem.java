/*
 * Handles an assert statement, which gets no node of its own in the call graph: process visits it
 * through visitAssertStmt, and anything the visit finds is scheduled with the enclosing caller
 * node as its parent.
 */
package com.ez.java.project.graphs.callGraph.java.items;

import com.ez.java.project.graphs.callGraph.java.CallGraphBuilder;
import com.ez.java.project.graphs.callGraph.java.visitors.CallItemVisitor;
import com.ez.java.project.graphs.callGraph.java.visitors.JavaProcessVisitor;

import org.eclipse.core.runtime.IProgressMonitor;

public class AssertStmtItem extends Item {
	public static final String COPYRIGHT = "\n\n"+
			"Licensed Materials - Property of Acme Systems\n"+
			"5737-B16\n"+
			"\ufffd\ufffd Copyright Acme Systems 2003, 2016.\n"+
			"US Government Users Restricted Rights - Use, duplication or disclosure\n"+
			"restricted by GSA ADP Schedule Contract with Acme Systems.\n\n";

	@Override
	public void accept(CallItemVisitor visitor) {
		visitor.visitAssertStmt(this);
	}

	@Override
	public void process(CallGraphBuilder cgb, IProgressMonitor monitor) {
		// The visitor is bound to caller rather than a new node, so calls inside the assert attach
		// to the enclosing node.
		JavaProcessVisitor visitor = new JavaProcessVisitor(caller, cgb);
		accept(visitor);
		scheduleVisitorResults(cgb, visitor);
	}
}
