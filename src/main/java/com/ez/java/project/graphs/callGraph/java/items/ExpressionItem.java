/*
 * Generic carrier for an expression: kind and parent are public fields set by whoever creates the
 * item, and process sends it through visitExpression, whose results are scheduled under the
 * enclosing caller since an expression creates no graph node itself.
 */
package com.ez.java.project.graphs.callGraph.java.items;

import com.ez.java.project.graphs.callGraph.java.CallGraphBuilder;
import com.ez.java.project.graphs.callGraph.java.visitors.CallItemVisitor;
import com.ez.java.project.graphs.callGraph.java.visitors.JavaProcessVisitor;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Generic item for processing an expression
 */
public class ExpressionItem extends Item {
	public static final String COPYRIGHT = "\n\n" +
			"Licensed Materials - Property of Acme Systems\n" +
			"5737-B16\n" +
			"\ufffd\ufffd Copyright Acme Systems 2003, 2016.\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with Acme Systems.\n\n";
	//expression kind
	public int kind;
	// parent item
	public Item parent;

	@Override
	public void accept(CallItemVisitor visitor) {
		visitor.visitExpression(this);
	}

	@Override
	public void process(CallGraphBuilder cgb, IProgressMonitor monitor) {
		JavaProcessVisitor visitor = new JavaProcessVisitor(caller, cgb);
		accept(visitor);
		scheduleVisitorResults(cgb, visitor);
	}
}
