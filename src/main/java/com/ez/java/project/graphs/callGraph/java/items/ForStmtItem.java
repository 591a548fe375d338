/*
 * Handles a for statement by walking it with a JavaProcessVisitor rooted at the caller node,
 * creating no node for the loop itself, so calls found in it attach to the enclosing node;
 * whatever the visitor collects is then queued on the builder for later processing.
 */
package com.ez.java.project.graphs.callGraph.java.items;

import com.ez.java.project.graphs.callGraph.java.CallGraphBuilder;
import com.ez.java.project.graphs.callGraph.java.visitors.CallItemVisitor;
import com.ez.java.project.graphs.callGraph.java.visitors.JavaProcessVisitor;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * represents a for statement
 * 
 * 
 */
public class ForStmtItem extends Item {
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5737-B16\n\ufffd\ufffd Copyright Example Vendor Inc. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n"; // $JL-SI18N$

  @Override
  public void accept(CallItemVisitor visitor) {
    visitor.visitForStmt(this);
  }

  @Override
  public void process(CallGraphBuilder cgb, IProgressMonitor monitor) {
    JavaProcessVisitor visitor = new JavaProcessVisitor(caller, cgb);
    accept(visitor);
    scheduleVisitorResults(cgb, visitor);
  }

}
