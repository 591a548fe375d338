/*
 * Declares the double-dispatch contract for call-graph nodes: the accept method of each node kind
 * calls the visit method for its own type, as ResourceNode and ThirdPartyNode do, so an
 * implementation handles each kind without type checks. Implementations such as AnnotationsVisitor
 * and MenuOptionsVisitor keep per-visit state in fields.
 */
package com.ez.java.project.graphs.callGraph.java.visitors;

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

/**
 * Visitor interface for <code>CallNode</code>
 * 
 */
public interface CallNodeVisitor
{
    public void visitEndNode(EndCallNode endCallNode);

    public void visitClassNode(ClassNode classNode);

    public void visitMethodDefNode(MethodDefNode classNode);

    public void visitFileNode(FileNode node);

    public void visitMethodCallNode(MethodCallNode methodCallNode);

    public void visitInterfaceNode(InterfaceNode intfNode);

    public void visitResourceNode(ResourceNode resNode);

    public void visitDataSourceNode(DSourceNode dsNode);

    /**
     * Called by ThirdPartyNode.accept; although ThirdPartyNode extends ClassNode, it overrides
     * accept, so it never reaches visitClassNode.
     */
    public void visitThirdPartyNode(ThirdPartyNode thirdPartyNode);

    public void visitEnumNode(EnumNode enumNode);
}
