/*
 * Represents a variable as a call-graph work item. It carries a name, class name, package name and
 * kind in public fields. process logs the item id at debug level and creates a JavaProcessVisitor
 * for the inherited caller and builder. It then dispatches through accept to visitVariable and
 * schedules that visitor's results.
 */
package com.ez.java.project.graphs.callGraph.java.items;

import com.ez.java.project.graphs.callGraph.java.CallGraphBuilder;
import com.ez.java.project.graphs.callGraph.java.visitors.CallItemVisitor;
import com.ez.java.project.graphs.callGraph.java.visitors.JavaProcessVisitor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VariableItem extends Item {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5737-B16\n\ufffd\ufffd Copyright Sample Vendor 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n"; 
	
	private static final Logger L = LoggerFactory.getLogger(VariableItem.class); 
    public String name;
    public String className;
    public String packageName;
    public int kind;
    
    public void accept(CallItemVisitor visitor) {
        visitor.visitVariable(this);
    }

    @Override
    public void process(CallGraphBuilder cgb, IProgressMonitor monitor) {
        // This is logged before any visiting, so the id shows up even if the visit fails.
        L.debug("start processing of variable: {}", id);
        
        JavaProcessVisitor processVisitor = new JavaProcessVisitor(caller, cgb);
        // The visit runs before scheduling, so the visitor has processed this variable first.
        accept(processVisitor);
        
        scheduleVisitorResults(cgb, processVisitor);
    }
}
