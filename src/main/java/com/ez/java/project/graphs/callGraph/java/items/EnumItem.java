package com.ez.java.project.graphs.callGraph.java.items;

import com.ez.java.project.graphs.callGraph.java.CallGraph;
import com.ez.java.project.graphs.callGraph.java.CallGraphBuilder;
import com.ez.java.project.graphs.callGraph.java.nodes.CallNode;
import com.ez.java.project.graphs.callGraph.java.nodes.EnumNode;
import com.ez.java.project.graphs.callGraph.java.visitors.JavaProcessVisitor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnumItem extends ClassItem {
	public static final String COPYRIGHT = "\n\n" +
			"Licensed Materials - Property of Acme Systems\n" +
			"5737-B16\n" +
			"\ufffd\ufffd Copyright Acme Systems 2003, 2016.\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with Acme Systems.\n\n";

	// logger
	private static final Logger L = LoggerFactory.getLogger(EnumItem.class);

	/**
	 * Creates the enum node, or links the already existing one, and visits the enum
	 */
	@Override
	public void process(CallGraphBuilder cgb, IProgressMonitor monitor) {
		// the enum was encountered before - reuse its node
		EnumNode node = null;
		CallGraph cg = cgb.getCg();
		// Enum nodes use their own cache, separate from class nodes, so the same id can be looked
		// up in each independently.
		node = cg.getEnumNode(id);
		if (node != null) {
			L.debug("enum " + name + " already processed");
			makeCallerLinks(cgb, node);
			if (id > 0) {
				JavaProcessVisitor visitor = new JavaProcessVisitor(node, cgb);
				accept(visitor);
				scheduleVisitorResults(cgb, visitor);
			}
			return;
		}
		// a new EnumNode have to be created
		node = new EnumNode(id);
		node.setEntityID(entityID);
		node.setPackageName(packName);
		node.setClassName(name);
		node.setFileName(fileName);
		node.setFullFileName(fullFileName);
		node.setFileType(fileType);
		node.setBounds(bounds);
		// Unlike ClassItem, the generated flag is not copied to the enum node.
		node.setKind(kind);
		// caller must be non-null; isFromFile is true only when the caller is a file node.
		node.isFromFile = caller.getType() == CallNode.FILE;
		makeCallerLinks(cgb, node);
		cg.addEnumNode(id, node);
		// Non-positive ids get a node and links but no visit of their contents.
		if (id > 0) {
			JavaProcessVisitor visitor = new JavaProcessVisitor(node, cgb);
			accept(visitor);
			scheduleVisitorResults(cgb, visitor);
		}
	}

}
