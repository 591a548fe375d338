/*
 * Marker node with no fields of its own. No constructor sets type, so it keeps the inherited -1,
 * and accept dispatches to visitEndNode.
 */
package com.ez.java.project.graphs.callGraph.java.nodes;

import com.ez.java.project.graphs.callGraph.java.visitors.CallNodeVisitor;

public class EndCallNode extends CallNode {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5737-B16\n\ufffd\ufffd Copyright Sample Vendor 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n"; 
     
    public void accept(CallNodeVisitor visitor) {
        visitor.visitEndNode(this);
    }
	
	/**
	 * Replaces CallNode's id-based text with a fixed label, so every end node prints the same way.
	 */
	public String toString()
	{
		return "end node";
	}
}
