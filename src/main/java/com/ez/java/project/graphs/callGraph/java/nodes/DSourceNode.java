/*
 * Call-graph node for a data source, named at construction. The constructor fixes type to
 * DATA_SOURCE, and accept dispatches to visitDataSourceNode.
 */
package com.ez.java.project.graphs.callGraph.java.nodes;

import com.ez.java.project.graphs.callGraph.java.visitors.CallNodeVisitor;

public class DSourceNode extends CallNode {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5737-B16\n\ufffd\ufffd Copyright Sample Vendor 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n"; 

    /**
     * This name is public and can be changed after construction; only the constructor sets it
     * here.
     */
    public String name;

    public DSourceNode(String name) {
        this.name = name;
        this.type = DATA_SOURCE;
    }

    @Override
    public void accept(CallNodeVisitor visitor) {
        visitor.visitDataSourceNode(this);
    }

}
