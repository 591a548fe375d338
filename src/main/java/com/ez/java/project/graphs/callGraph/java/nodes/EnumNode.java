/*
 * ClassNode variant for enums. super(idx) first sets type to CLASS, and this constructor then
 * replaces it with ENUM. accept routes to visitEnumNode instead of visitClassNode.
 */
package com.ez.java.project.graphs.callGraph.java.nodes;

import com.ez.java.project.graphs.callGraph.java.visitors.CallNodeVisitor;

public class EnumNode extends ClassNode {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5737-B16\n\ufffd\ufffd Copyright Sample Vendor 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n"; 

    public EnumNode(int idx) {
        super(idx);
        // This line must run after super, or the CLASS tag set there would remain.
        this.type = ENUM;
    }

    @Override
	public void accept(CallNodeVisitor visitor) {
        visitor.visitEnumNode(this);		
	}
    
}
