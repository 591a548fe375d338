/*
 * Represents a structure, identified by a qualified name, as a work item. Unlike the statement
 * items, its accept does nothing, so visitors that walk items pass it by. process instead calls
 * processStructure on a new JavaProcessVisitor and then schedules that visitor's results. setQName
 * must be called before process, or nothing happens.
 */
package com.ez.java.project.graphs.callGraph.java.items;

import com.ez.java.project.graphs.callGraph.java.CallGraphBuilder;
import com.ez.java.project.graphs.callGraph.java.visitors.CallItemVisitor;
import com.ez.java.project.graphs.callGraph.java.visitors.JavaProcessVisitor;

import org.eclipse.core.runtime.IProgressMonitor;

public class StructureItem extends Item {
    
    
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5737-B16\n\ufffd\ufffd Copyright Sample Vendor 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n"; 
    private String qname;
        
    @Override
    public void accept(CallItemVisitor visitor) {
    }

    @Override
    public void process(CallGraphBuilder cgb, IProgressMonitor monitor) {
        // If the name is null or empty, for example after setQName(""), processing ends before any
        // visitor is created or anything is scheduled.
        if(qname == null || qname.length() == 0){
            return;
        }
        
        JavaProcessVisitor jpv = new JavaProcessVisitor(caller, cgb);
        jpv.processStructure(this);
        scheduleVisitorResults(cgb, jpv);
    }
    
    public void setQName(String qname){
        this.qname = qname;
    }
    
    public String getQName(){
        return qname;
    }

}
