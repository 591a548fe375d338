/*
 * Handles a do-while statement, which gets no node of its own in the call graph: process visits it
 * through visitDoWhileStmt, and any calls or nested items found in the loop are scheduled with the
 * enclosing caller as their parent node.
 */
package com.ez.java.project.graphs.callGraph.java.items;

import com.ez.java.project.graphs.callGraph.java.CallGraphBuilder;
import com.ez.java.project.graphs.callGraph.java.visitors.CallItemVisitor;
import com.ez.java.project.graphs.callGraph.java.visitors.JavaProcessVisitor;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Item for processing a do-while statement
 */
public class DoWhileStmtItem extends Item {
	public static final String COPYRIGHT = "\n\n"+
			"Licensed Materials - Property of Acme Systems\n"+
			"5737-B16\n"+
			"\ufffd\ufffd Copyright Acme Systems 2003, 2016.\n"+
			"US Government Users Restricted Rights - Use, duplication or disclosure\n"+
			"restricted by GSA ADP Schedule Contract with Acme Systems.\n\n";
	@Override
	public void accept(CallItemVisitor visitor) {
		visitor.visitDoWhileStmt(this);
	}

	@Override
	public void process(CallGraphBuilder cgb, IProgressMonitor monitor) {
		JavaProcessVisitor visitor = new JavaProcessVisitor(caller, cgb);
		accept(visitor);
		scheduleVisitorResults(cgb, visitor);
	}
}
