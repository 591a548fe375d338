/*
 * Processes an expression statement by running a JavaProcessVisitor rooted at the item's caller
 * node, so anything the visitor finds is attached to the enclosing node rather than to a node of
 * its own; the items the visitor collects are then queued on the builder.
 */
package com.ez.java.project.graphs.callGraph.java.items;

import com.ez.java.project.graphs.callGraph.java.CallGraphBuilder;
import com.ez.java.project.graphs.callGraph.java.visitors.CallItemVisitor;
import com.ez.java.project.graphs.callGraph.java.visitors.JavaProcessVisitor;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * represents a expession statement
 * 
 * 
 */
public class ExpressionStmtItem extends Item {
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5737-B16\n\ufffd\ufffd Copyright Example Vendor Inc. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n"; // $JL-SI18N$

  /**
   * Holds an enclosing item; process does not read it.
   */
  public Item parent;

  @Override
  public void accept(CallItemVisitor visitor) {
    visitor.visitExpressionStmt(this);
  }

  @Override
  public void process(CallGraphBuilder cgb, IProgressMonitor monitor) {
    JavaProcessVisitor visitor = new JavaProcessVisitor(caller, cgb);
    accept(visitor);
    scheduleVisitorResults(cgb, visitor);
  }

}
