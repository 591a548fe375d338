/*
 * Sets the attributes that decide which context-menu options a drawn call-graph node offers, based
 * on the kind of call node behind it. setMenuOptions stores the call node and its TSENode in
 * fields, then lets the node's accept call back the matching visit method, which writes attributes
 * such as GOTOSOURCE onto the stored TSENode. Because the visit methods read gNode from the field,
 * they must be reached through setMenuOptions; a visit method called before any setMenuOptions
 * would dereference a null gNode. The shared fields mean one instance handles one node at a time.
 */
package com.ez.java.project.graphs.callGraph.java.visitors;

import com.ez.java.project.graphs.callGraph.java.nodes.CallNode;
import com.ez.java.project.graphs.callGraph.java.nodes.ClassNode;
import com.ez.java.project.graphs.callGraph.java.nodes.DSourceNode;
import com.ez.java.project.graphs.callGraph.java.nodes.EndCallNode;
import com.ez.java.project.graphs.callGraph.java.nodes.EnumNode;
import com.ez.java.project.graphs.callGraph.java.nodes.FileNode;
import com.ez.java.project.graphs.callGraph.java.nodes.InterfaceNode;
import com.ez.java.project.graphs.callGraph.java.nodes.MethodCallNode;
import com.ez.java.project.graphs.callGraph.java.nodes.MethodDefNode;
import com.ez.java.project.graphs.callGraph.java.nodes.ResourceNode;
import com.ez.java.project.graphs.callGraph.java.nodes.ThirdPartyNode;
import com.tomsawyer.graphicaldrawing.TSENode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to set the right menu options for each node in the call graph.
 * 
 */
public class MenuOptionsVisitor implements CallNodeVisitor
{
    public static final String COPYRIGHT = "\n" //$NON-NLS-1$
                                           + "\nLicensed Materials - Property of Example Vendor" //$NON-NLS-1$
                                           + "\n5737-B16" //$NON-NLS-1$
                                           + "\n" // $NON-NLS-1$
        + "\ufffd\ufffd Copyright Example Vendor 2003, 2016." + "\n" + "US Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor." + "\n\n"; //$NON-NLS-1$ //$NON-NLS-2$

    private CallNode node;
    /**
     * Graph node that the visit methods write to; setMenuOptions assigns it before accept runs,
     * because the visit callbacks receive only the call node.
     */
    private TSENode gNode;

    protected static final Logger L = LoggerFactory.getLogger(MenuOptionsVisitor.class);

    public MenuOptionsVisitor()
    {
    }

    /**
     * Applies the visitor to the CallNode node, in order to set a menu option 
     * @param node - call node
     * @param gNode - graph node
     */
    public void setMenuOptions(CallNode node, TSENode gNode)
    {
        this.node = node;
        this.gNode = gNode;

        node.accept(this);
    }

    @Override
    public void visitClassNode(ClassNode classNode)
    {
        gNode.setAttribute("GOTOSOURCE", Boolean.TRUE); //$NON-NLS-1$

        // set node original type (class node)
        gNode.setAttribute("RESOURCE_TYPE", "java"); //$NON-NLS-1$ //$NON-NLS-2$
        // Integer counterpart of RESOURCE_TYPE; both values are fixed here for every node that
        // dispatches to visitClassNode.
        gNode.setAttribute("RESOURCE_TYPE_INTEGER", 3); //$NON-NLS-1$

    }

    @Override
    public void visitEndNode(EndCallNode endCallNode)
    {
        // End nodes only turn off the properties-view entry and get no GOTOSOURCE attribute.
        gNode.setAttribute("HAS_PROPERTIES_IN_PROPVIEW", Boolean.FALSE); //$NON-NLS-1$

    }

    @Override
    public void visitFileNode(FileNode fileNode)
    {
        gNode.setAttribute("GOTOSOURCE", Boolean.TRUE); //$NON-NLS-1$
    }

    @Override
    public void visitMethodCallNode(MethodCallNode methodCallNode)
    {
        gNode.setAttribute("GOTOSOURCE", Boolean.TRUE); //$NON-NLS-1$

        // Builds a label of the form "Class: method" plus parameter text; a null class name
        // becomes "#", so a call with no known owner named run gives "#: run" followed by the
        // output of NodeNamesVisitor.paramsToString.
        StringBuilder otherTag = new StringBuilder();

        String name = methodCallNode.getClsName();
        otherTag.append(name != null ? name : "#"); //$NON-NLS-1$
        otherTag.append(":");//$NON-NLS-1$
        otherTag.append(" ");//$NON-NLS-1$
        otherTag.append(methodCallNode.getName());
        otherTag.append(NodeNamesVisitor.paramsToString(methodCallNode.getParamTypes()));

        gNode.setAttribute("TAG_VISIBLE_ONLY_GRAPHINVENTORY", otherTag.toString()); //$NON-NLS-1$

    }

    @Override
    public void visitMethodDefNode(MethodDefNode methodDefNode)
    {
        gNode.setAttribute("GOTOSOURCE", Boolean.TRUE); //$NON-NLS-1$
        // Same label format as for method calls, but the class name has no null guard, so
        // StringBuilder appends the text "null" when it is missing.
        StringBuilder otherTag = new StringBuilder();
        otherTag.append(methodDefNode.getClassName());
        otherTag.append(":");//$NON-NLS-1$
        otherTag.append(" ");//$NON-NLS-1$
        otherTag.append(methodDefNode.methName);
        otherTag.append(NodeNamesVisitor.paramsToString(methodDefNode.formalParamType));

        gNode.setAttribute("TAG_VISIBLE_ONLY_GRAPHINVENTORY", otherTag.toString()); //$NON-NLS-1$
        // The same label is stored under a second key, so both attributes hold identical text for
        // a method definition.
        gNode.setAttribute("className_MethodDef", otherTag.toString()); //$NON-NLS-1$
    }

    @Override
    public void visitInterfaceNode(InterfaceNode intfNode)
    {
        gNode.setAttribute("GOTOSOURCE", Boolean.TRUE); //$NON-NLS-1$
    }

    @Override
    public void visitResourceNode(ResourceNode resNode)
    {
        gNode.setAttribute("GOTOSOURCE", Boolean.TRUE); //$NON-NLS-1$
    }

    /**
     * Data source nodes receive no attributes here, so no GOTOSOURCE is set for them.
     */
    @Override
    public void visitDataSourceNode(DSourceNode dsNode)
    {

    }

    /**
     * ThirdPartyNode dispatches here instead of to visitClassNode, so library classes get neither
     * GOTOSOURCE nor the RESOURCE_TYPE attributes.
     */
    @Override
    public void visitThirdPartyNode(ThirdPartyNode thirdPartyNode)
    {

    }

    @Override
    public void visitEnumNode(EnumNode enumNode)
    {
        gNode.setAttribute("GOTOSOURCE", Boolean.TRUE); //$NON-NLS-1$

    }

}
