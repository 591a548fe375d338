/*
 * Sorts graphic nodes into groups by the type of their source call node. setType stores the
 * graphic node in gnode, then accept sends it to the visit method for the source node's type,
 * which adds gnode to the set under that type's label in nodesMap, creating the set the first time
 * the label is met. Class, interface and enum nodes are also added to annsNodeSet, and class nodes
 * are recorded in the caller's classNodes map under their qualified name. End nodes join no group,
 * and since the groups are sets, registering the same graphic node twice keeps one entry.
 */
package com.ez.java.project.graphs.callGraph.java.visitors;

import com.ez.java.project.graphs.callGraph.java.CallGraphConstants;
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

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Groups graphic nodes by the type of their source node.
 */
public class NodeTypeVisitor implements CallNodeVisitor{
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n\ufffd\ufffd Copyright Acme Software 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Software.\n\n";

	
	/** Current graphic node */
	private TSENode gnode=null;
	
	/** Working map */
	public Map<String, Set<TSENode>> nodesMap = new HashMap<String, Set<TSENode>>();
	
	/** Working nodes set */
	public Set annsNodeSet = new HashSet();
	
	/** Working Map, for CLASSES */
	private Map<String, TSENode> classNodes;
	
	/**
	 * Constructor 
	 * @param classNodes - Working Map, for CLASSES
	 */
	public NodeTypeVisitor(Map<String, TSENode> classNodes){
		// The caller's map is kept by reference, so the class entries written in visitClassNode
		// are visible to the caller.
		this.classNodes = classNodes;
	}
	
	/**
	 * Register {@link TSENode} under the type of its source {@link CallNode}
	 * @param gnode - {@link TSENode}
	 * @param node - {@link CallNode}
	 */
	public void setType(TSENode gnode, CallNode node){
		// gnode must be assigned before accept, because every visit method adds this field rather
		// than a parameter.
		this.gnode = gnode;
		node.accept(this);
	}
	
	
	@Override
	public void visitClassNode(ClassNode classNode){
		if (!nodesMap.containsKey(CallGraphConstants.Classes_Label))
			nodesMap.put(CallGraphConstants.Classes_Label, new HashSet<TSENode>());
		// The key joins package and class with a dot, e.g. package "a.b" and class "C" give
		// "a.b.C"; a later class with the same key replaces the graphic node stored earlier.
		classNodes.put(new StringBuilder().append(classNode.getPackName())
				.append(".").append(classNode.getClassName()).toString(),//$NON-NLS-1$	
			gnode); 
		// The cast holds because this class creates every group set as a HashSet.
		Set set = (HashSet) nodesMap.get(CallGraphConstants.Classes_Label);
		set.add(gnode);
		// annsNodeSet collects the graphic nodes of classes, interfaces and enums.
		annsNodeSet.add(gnode);
	}
	
	
	/**
	 * End nodes are not added to any group or set.
	 */
	@Override
	public void visitEndNode(EndCallNode en){
	}
	
	
	@Override
	public void visitFileNode(FileNode fileNode){
		if (!nodesMap.containsKey(CallGraphConstants.Files_Label))
			nodesMap.put(CallGraphConstants.Files_Label, new HashSet<TSENode>());
		Set set = (HashSet) nodesMap.get(CallGraphConstants.Files_Label);
		set.add(gnode);
	}
	
	
	@Override
	public void visitMethodDefNode(MethodDefNode node){
		if (!nodesMap.containsKey(CallGraphConstants.MethodDef_Label))
			nodesMap.put(CallGraphConstants.MethodDef_Label, new HashSet<TSENode>());
		Set set = (HashSet) nodesMap.get(CallGraphConstants.MethodDef_Label);
		set.add(gnode);		
	}
	
	
	@Override
	public void visitMethodCallNode(MethodCallNode node){
		if (!nodesMap.containsKey(CallGraphConstants.MethodCall_Label))
			nodesMap.put(CallGraphConstants.MethodCall_Label, new HashSet<TSENode>());
		Set set = (HashSet) nodesMap.get(CallGraphConstants.MethodCall_Label);
		set.add(gnode);
	}
	
	
	@Override
	public void visitInterfaceNode(InterfaceNode intfNode){
		if (!nodesMap.containsKey(CallGraphConstants.Interfaces_Label))
			nodesMap.put(CallGraphConstants.Interfaces_Label, new HashSet<TSENode>());
		Set set = (HashSet) nodesMap.get(CallGraphConstants.Interfaces_Label);
		set.add(gnode);
		annsNodeSet.add(gnode);
	}
	
	
	@Override
	public void visitResourceNode(ResourceNode resNode){
		if (!nodesMap.containsKey(CallGraphConstants.Resources_Label))
			nodesMap.put(CallGraphConstants.Resources_Label, new HashSet<TSENode>());
		Set set = (HashSet) nodesMap.get(CallGraphConstants.Resources_Label);
		set.add(gnode);
	}
	
	
	@Override
	public void visitDataSourceNode(DSourceNode dsNode){
		// Same create-on-first-use rule as the other groups, done with a null check instead of
		// containsKey.
		Set set = (HashSet) nodesMap.get(CallGraphConstants.DataSources_Label);
		if (set==null){
			set = new HashSet<TSENode>();
			nodesMap.put(CallGraphConstants.DataSources_Label, set);
		}
		set.add(gnode);
	}
	
	
	@Override
	public void visitThirdPartyNode(ThirdPartyNode node){
		if (!nodesMap.containsKey(CallGraphConstants.ThirdParty_Label))
			nodesMap.put(CallGraphConstants.ThirdParty_Label, new HashSet<TSENode>());
		Set set = (HashSet) nodesMap.get(CallGraphConstants.ThirdParty_Label);
		set.add(gnode);
	}

	/** {@inheritDoc} */
	@Override
	public void visitEnumNode(EnumNode node) {
		if (!nodesMap.containsKey(CallGraphConstants.Enum_Label))
			nodesMap.put(CallGraphConstants.Enum_Label, new HashSet<TSENode>());
		Set set = (HashSet) nodesMap.get(CallGraphConstants.Enum_Label);
		set.add(gnode);
		// Enums join annsNodeSet like classes and interfaces, but are not put into classNodes.
		annsNodeSet.add(gnode);

	}
}
