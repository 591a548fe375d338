/*
 * Builds display names for call-graph nodes. getNameFor hands the node to its visit method through
 * accept, and that method writes a short and a long name into two shared fields, which are then
 * returned as a pair. The names come from message keys filled in with node data such as class,
 * method and parameter names. The fields keep their values between calls, so visitors that assign
 * nothing (data source, third-party, unmatched resource types) return whatever the previously
 * named node left, or nulls on a fresh instance.
 */
package com.ez.java.project.graphs.callGraph.java.visitors;

import com.ez.internal.utils.Pair;
import com.ez.java.project.graphs.callGraph.java.expAccumulator.ExpressionBuilder;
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
import com.ez.java.project.internal.Messages;

import java.util.Iterator;
import java.util.List;

/**
 * This class implements the visitor pattern for accessing the {@link CallNode} objects and
 * obtain a presentation name for the node.
 */
public class NodeNamesVisitor implements CallNodeVisitor{
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n\ufffd\ufffd Copyright Acme Software 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Software.\n\n";
	
	/** Node name */
	private String name;
	
	/** Node long name */
	private String longName;
	
	/**
	 * Compute a short and long names of the node.
	 * 
	 * @param node - {@link CallNode}
	 * @return {@link Pair}
	 */
	public Pair<String, String> getNameFor(CallNode node){
		// accept must run before the pair is built, because the visit methods are the only code
		// that sets name and longName.
		node.accept(this);
		return new Pair<String, String>(name, longName);
	}
	
	@Override
	public void visitEndNode(EndCallNode endCallNode) {
		// An end node carries no data, so its short and long names are the same fixed message.
		name= Messages.getString(NodeNamesVisitor.class, "end.node.name");//$NON-NLS-1$
		longName= name;
	}
	
	
	@Override
	public void visitClassNode(ClassNode classNode) {
		// Both names use the same message key; only the argument differs, the simple class name
		// for the short form and the full name for the long form.
		name = Messages.getString(NodeNamesVisitor.class, "class.node.name", new String[]{classNode.getClassName()});//$NON-NLS-1$
		longName = Messages.getString(NodeNamesVisitor.class, "class.node.name", new String[]{classNode.getFullName()});//$NON-NLS-1$
	}

	
	@Override
	public void visitMethodDefNode(MethodDefNode node) {
		name = Messages.getString(NodeNamesVisitor.class, "method.def", new String[]{node.methName});//$NON-NLS-1$
		// The long form adds the formal parameter list, e.g. parameter types [int, String] give
		// "(int, String)" after the method name.
		longName = Messages.getString(NodeNamesVisitor.class, "method.def.withParams", new String[]{node.methName, paramsToString(node.formalParamType).toString()});//$NON-NLS-1$
	}
	
	
	@Override
	public void visitFileNode(FileNode fileNode) {
		name = Messages.getString(NodeNamesVisitor.class, "file.node.name", new String[]{fileNode.getName()});//$NON-NLS-1$
		longName= name;
	}
	
	
	@Override
	public void visitMethodCallNode(MethodCallNode methodCallNode) {
		// The parameter text is built once and reused by both long-name variants below.
		StringBuilder params = paramsToString(methodCallNode.getParamTypes());
		name = Messages.getString(NodeNamesVisitor.class, "method.call", new String[]{methodCallNode.getName()});//$NON-NLS-1$
		longName = Messages.getString(NodeNamesVisitor.class, "method.call.longName", new String[]{methodCallNode.getName(), params.toString()});//$NON-NLS-1$
		// The class-qualified names replace the defaults only when the defining class name is
		// non-null, non-empty and not the not-found marker; otherwise the unqualified names set
		// just above stay.
		if (methodCallNode.getClsName() != null && !methodCallNode.getClsName().isEmpty() && !ExpressionBuilder.NOT_FOUND_CLASS.toString().equals(methodCallNode.getClsName()) ){
			longName = Messages.getString(NodeNamesVisitor.class, "method.call.withParams.longName", new String[]{methodCallNode.getName(), params.toString(), methodCallNode.getClsName()});//$NON-NLS-1$
			name = Messages.getString(NodeNamesVisitor.class, "method.call.withParams", new String[]{methodCallNode.getName(), methodCallNode.getClsName()});//$NON-NLS-1$
		}
	}
	
	
	/**
	 * Transform a list of params to a string representation.
	 * 
	 * @param list {@link List}
	 * @return {@link StringBuilder}
	 */
	public static StringBuilder paramsToString(final List<String> list) {
		// Null and empty lists both give "()"; [a] gives "(a)" and [a, b] gives "(a, b)", because
		// the separator is added only when another element follows, leaving no trailing comma.
		StringBuilder params = new StringBuilder();
		params.append("(");//$NON-NLS-1$
		if (list != null) {
			for (Iterator<String> it = list.iterator(); it.hasNext();) {
				String p = it.next();
				params.append(p);
				if (it.hasNext())
					params.append(", ");//$NON-NLS-1$
			}
		}
		params.append(")");//$NON-NLS-1$
		return params;
	}
	
	
	@Override
	public void visitInterfaceNode(InterfaceNode intfNode) {
		// Interfaces use the full name for both forms, unlike classes, whose short form is the
		// simple name.
		name = Messages.getString(NodeNamesVisitor.class, "interface.node.name", new String[]{intfNode.getFullName()});//$NON-NLS-1$
		longName= name;
	}
	
	
	/**
	 * No names are assigned, so getNameFor returns the values left by the previous node.
	 */
	@Override
	public void visitDataSourceNode(DSourceNode dsNode) {
		
	}
	
	
	@Override
	public void visitResourceNode(ResourceNode resNode) {
		// Only JSP, JS and XHTML resources set a name. Any other type keeps the name from the
		// previously visited node, and longName copies it.
		switch (resNode.getType()){
			case CallNode.JSP_RESOURCE:
				name = Messages.getString(NodeNamesVisitor.class, "jsp.node.name", new String[]{resNode.getName()});//$NON-NLS-1$
				break;
			case CallNode.JS_RESOURCE:
				name = Messages.getString(NodeNamesVisitor.class, "js.node.name", new String[]{resNode.getName()});//$NON-NLS-1$
				break;
			case CallNode.XHTML_RESOURCE:
				name = Messages.getString(NodeNamesVisitor.class, "xhtml.node.name", new String[]{resNode.getName()});//$NON-NLS-1$
				break;
		}
		longName = name;
	}

	
	/**
	 * As with data sources, nothing is assigned and the previous names are returned.
	 */
	@Override
	public void visitThirdPartyNode(ThirdPartyNode thirdPartyNode) {
		
	}

	/** {@inheritDoc} */
	public void visitEnumNode(EnumNode node) {
		// Enums, like interfaces, use the full name for both forms.
		name = Messages.getString(NodeNamesVisitor.class, "enum.node.name", new String[]{node.getFullName()});//$NON-NLS-1$
		longName = name;
	}

}
