/*
 * Handles a labeled statement by visiting it with a JavaProcessVisitor rooted at the caller node
 * instead of a node of its own, so anything the labeled body calls attaches to the enclosing node;
 * the collected items are queued on the builder for processing.
 */
package com.ez.java.project.graphs.callGraph.java.items;

import com.ez.java.project.graphs.callGraph.java.CallGraphBuilder;
import com.ez.java.project.graphs.callGraph.java.visitors.CallItemVisitor;
import com.ez.java.project.graphs.callGraph.java.visitors.JavaProcessVisitor;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * represents a labeled statement
 * 
 * 
 */
public class LabeledStmtItem extends Item {
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5737-B16\n\ufffd\ufffd Copyright Example Vendor Inc. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n"; // $JL-SI18N$

  @Override
  public void accept(CallItemVisitor visitor) {
    visitor.visitLabeledStmt(this);
  }

  @Override
  public void process(CallGraphBuilder cgb, IProgressMonitor monitor) {
    JavaProcessVisitor visitor = new JavaProcessVisitor(caller, cgb);
    accept(visitor);
    scheduleVisitorResults(cgb, visitor);
  }
}
