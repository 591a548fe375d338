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

import java.util.List;

/**
 * The visitor computes whether a node is visible or not.
 */
public class NodeVisibleVisitor implements CallNodeVisitor{

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n\ufffd\ufffd Copyright Acme Software 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Software.\n\n";
	
	/** Indicate the visibility state of the current node*/
	private boolean visible;
	
	/** Edge name for the current node */
	private String edgeName = null;
	
	private CallNode lastNode = null;
	
	/**
	 * Whether a node is visible or not.
	 * @param node - {@link CallNode}
	 * @return boolean
	 */
	public boolean isNodeVisible(CallNode node){
		if (lastNode == node)
			return visible;
		
		processNode(node);
		return visible;
	}
	
	public String getEdgeName(CallNode node) {
		if (lastNode == node)
			return edgeName;
		
		processNode(node);
		return edgeName;
	}
	
	/**
	 * Process a node by visiting it.
	 * @param node - {@link CallNode}
	 */
	private void processNode(CallNode node){
		// Visibility defaults to true and the edge name to null, so node types whose visit does
		// nothing count as visible with no edge name.
		visible = true;
		edgeName = null;
		node.accept(this);
	}
	
	
	
	public void visitClassNode(ClassNode classNode){
		//Exclude generated nodes
		if (classNode.isGenerated()){
			visible = false;
			return;
		}
		
		//A class node is visible iff it comes from a file (src) or has outgoing nodes
		List outs = classNode.getOutgoing();

		// Example: a class not from a file with an empty outgoing list is hidden; the same class
		// with one outgoing node is visible.
		visible = (classNode.isFromFile || ((outs!=null)&&(outs.size()!=0)));
	}

	
	public void visitEndNode(EndCallNode en){
	}
	
	
	public void visitFileNode(FileNode fn){
	}
	
	
	public void visitMethodCallNode(MethodCallNode node){
		//A method call is visible iff it has no outgoing nodes
		List outs = node.getOutgoing();
		// A null outgoing list counts as empty, so the call is visible.
		visible= (outs==null)||(outs.size()==0);
	}
	
	
	public void visitMethodDefNode(MethodDefNode node){
		List<CallNode> l = node.getIncomming();
		for (CallNode n:l)
			if ((n instanceof ClassNode)&&(((ClassNode)n).isGenerated())){
				visible = false;
				break;
			}
	}
	
	
	public void visitInterfaceNode(InterfaceNode intfNode){
	}
	
	
	public void visitResourceNode(ResourceNode resNode){
		//Resource nodes are always visible
	}
	
	
	public void visitDataSourceNode(DSourceNode dsNode){
		//Data Source nodes are always visible
	}
	

	public void visitThirdPartyNode(ThirdPartyNode thirdPartyNode){
	}

	/** {@inheritDoc} */
	public void visitEnumNode(EnumNode node) {
	}
}
