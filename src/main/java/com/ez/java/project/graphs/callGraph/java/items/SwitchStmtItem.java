/*
 * Represents a switch statement as a call-graph work item. process creates a JavaProcessVisitor
 * for the inherited caller and builder, lets it visit this item through accept, which routes to
 * visitSwitchStmt, and then passes that visitor to scheduleVisitorResults.
 */
package com.ez.java.project.graphs.callGraph.java.items;

import com.ez.java.project.graphs.callGraph.java.CallGraphBuilder;
import com.ez.java.project.graphs.callGraph.java.visitors.CallItemVisitor;
import com.ez.java.project.graphs.callGraph.java.visitors.JavaProcessVisitor;

import org.eclipse.core.runtime.IProgressMonitor;

public class SwitchStmtItem extends Item {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5737-B16\n\ufffd\ufffd Copyright Sample Vendor 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n"; 

    @Override
    public void accept(CallItemVisitor visitor) {
        visitor.visitSwitchStmt(this);
    }

    @Override
    public void process(CallGraphBuilder cgb, IProgressMonitor monitor) {
        JavaProcessVisitor processVisitor = new JavaProcessVisitor(caller, cgb);
        // This dispatch must happen before scheduling, so the visitor has handled the switch
        // before its results are taken.
        accept(processVisitor);
        
        scheduleVisitorResults(cgb, processVisitor);
    }

}
