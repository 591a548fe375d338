/*
 * Turns one method call into a MethodCallNode in the call graph, links it under its caller and
 * then visits the call itself so that work found inside it is scheduled beneath the new node.
 * process reads everything from info, which must be set beforehand because it is dereferenced with
 * no null check. The node's class name comes from the target expression's type when the call has a
 * target, and from clsName otherwise. crClassName and pack are copied onto the node as they are,
 * so their setters must run before process.
 */
package com.ez.java.project.graphs.callGraph.java.items;

import com.ez.java.project.graphs.callGraph.java.CallGraphBuilder;
import com.ez.java.project.graphs.callGraph.java.expAccumulator.ExprInfo;
import com.ez.java.project.graphs.callGraph.java.expAccumulator.MethodCallInfo;
import com.ez.java.project.graphs.callGraph.java.expAccumulator.Parameter;
import com.ez.java.project.graphs.callGraph.java.nodes.MethodCallNode;
import com.ez.java.project.graphs.callGraph.java.visitors.CallItemVisitor;
import com.ez.java.project.graphs.callGraph.java.visitors.JavaProcessVisitor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Item for processing method calls
 */
public class CallMethodItem extends Item {
	public static final String COPYRIGHT = "\n\n" +
			"Licensed Materials - Property of Acme Systems\n" +
			"5737-B16\n" +
			"\ufffd\ufffd Copyright Acme Systems 2003, 2016.\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with Acme Systems.\n\n";

	// logger
	private static final Logger L = LoggerFactory.getLogger(CallMethodItem.class);
	//method call info
	public MethodCallInfo info;
	/**
	 * Fallback class name, used only when info has no target expression info.
	 */
	public String clsName;
	// current class name and package
	private String crClassName;
	private String pack;

	@Override
	public void accept(CallItemVisitor visitor) {
		visitor.visitCallMethod(this);
	}

	@Override
	public void process(CallGraphBuilder cgb, IProgressMonitor monitor) {
		L.debug("start processing of callMethod: " + info.getMethodCallName());
		MethodCallNode methodNode = new MethodCallNode(info.getMethodCallName(), info.getExprId());
		ExprInfo targetInfo = info.getTargetInfo();
		// When there is a target, its annotations and extern flag are copied onto the node as
		// well; without one those stay as MethodCallNode sets them by default.
		if (targetInfo != null) {
			methodNode.setClassName(targetInfo.getExpType());
			methodNode.setAnnotations(targetInfo.getAnnotations());
			methodNode.setExtern(targetInfo.isExtern());
		} else {
			methodNode.setClassName(clsName);
		}
		//set parameters of the call method node
		methodNode.classID = clsId;
		methodNode.setBounds(info.getBounds());
		methodNode.setFileName(info.getFileName());
		methodNode.setFullFileName(info.getFullFileName());
		methodNode.setFileType(info.getFileType());
		methodNode.setCrClsName(crClassName);
		methodNode.setPackageName(pack);
		// set parameters types
		if (info.getParameters() != null) {
			for (Parameter p : info.getParameters()) {
				String type = p.getResolvedType();
				methodNode.addParamType(type);
			}
		}
		cgb.getCg().addMethodCallNode(methodNode);
		makeCallerLinks(cgb, methodNode);
		// The level is one below the caller, so a caller at level 2 gives this node level 3; with
		// no caller the node is a root at level 0.
		if (caller != null) {
			cgb.getCg().connectNodes(methodNode, caller);
			methodNode.setLevel(caller.getLevel() + 1);
		} else
			methodNode.setLevel(0);
		// The visitor is bound to methodNode, not to caller, so items it produces become children
		// of this call.
		JavaProcessVisitor visitor = new JavaProcessVisitor(methodNode, cgb);
		accept(visitor);
		scheduleVisitorResults(cgb, visitor);
	}

	public void setCrClassName(String crClassName) {
		this.crClassName = crClassName;
	}

	public void setPack(String pack) {
		this.pack = pack;
	}

}
