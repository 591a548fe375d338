/*
 * Extends ClassNode so that interfaces keep the same name, file and bounds data. The super call
 * sets type to CLASS and the constructor then overwrites it with INTERFACE. accept routes to
 * visitInterfaceNode rather than visitClassNode.
 */
package com.ez.java.project.graphs.callGraph.java.nodes;

import com.ez.java.project.graphs.callGraph.java.visitors.CallNodeVisitor;

/**
 * This model class represents infos related to interface elements
 *
 */
public class InterfaceNode extends ClassNode {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5737-B16\n\ufffd\ufffd Copyright Sample Vendor 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n"; 

    public InterfaceNode(int id) {
        super(id);
        this.type = INTERFACE;
	}
	
    @Override
    public void accept(CallNodeVisitor visitor) {
        visitor.visitInterfaceNode(this);		
	}
}
