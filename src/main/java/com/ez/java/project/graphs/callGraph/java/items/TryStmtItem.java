/*
 * Represents a try statement as a call-graph work item. process creates a JavaProcessVisitor tied
 * to the inherited caller and builder, dispatches itself through accept so that visitTryStmt runs,
 * and then hands the visitor to scheduleVisitorResults.
 */
package com.ez.java.project.graphs.callGraph.java.items;

import com.ez.java.project.graphs.callGraph.java.CallGraphBuilder;
import com.ez.java.project.graphs.callGraph.java.visitors.CallItemVisitor;
import com.ez.java.project.graphs.callGraph.java.visitors.JavaProcessVisitor;

import org.eclipse.core.runtime.IProgressMonitor;

public class TryStmtItem extends Item {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5737-B16\n\ufffd\ufffd Copyright Sample Vendor 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n"; 

    @Override
    public void accept(CallItemVisitor visitor) {
        visitor.visitTryStmt(this);
    }

    @Override
    public void process(CallGraphBuilder cgb, IProgressMonitor monitor) {
        JavaProcessVisitor processVisitor = new JavaProcessVisitor(caller, cgb);
        // The visit comes first, so the visitor scheduled on the next line has already handled
        // this try statement.
        accept(processVisitor);
        
        scheduleVisitorResults(cgb, processVisitor);
    }

}
