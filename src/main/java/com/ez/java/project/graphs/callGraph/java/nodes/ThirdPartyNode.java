package com.ez.java.project.graphs.callGraph.java.nodes;

import com.ez.java.project.graphs.callGraph.java.visitors.CallNodeVisitor;

/**
 * Represents a jar/library classes out of the java project
 * 
 */
public class ThirdPartyNode extends ClassNode
{
    public static final String COPYRIGHT = "\n" + "\nLicensed Materials - Property of Example Vendor" + "\n5737-B16" + "\n"
                                           // $NON-NLS-1$
        + "\ufffd\ufffd Copyright Example Vendor 2003, 2016." + "\n" + "US Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor." + "\n\n"; //$NON-NLS-1$ //$NON-NLS-2$

    public ThirdPartyNode(int id)
    {
        super(id);
        // Fixed type code for library classes; it replaces whatever type the ClassNode constructor
        // set, so it must come after super(id).
        type = THIRD_PARTY;
    }

    /**
     * Apply the visitor to this node.
     * @param visitor the {@link CallNodeVisitor} to apply ({@link NodeNamesVisitor}, {@link AnnotationsVisitor})
     */
    @Override
    public void accept(CallNodeVisitor visitor)
    {
        // Dispatches to the third-party hook rather than the class hook, so visitors can treat
        // library classes apart from project classes.
        visitor.visitThirdPartyNode(this);
    }

}
