package com.ez.java.project.graphs.callGraph.java.items;

import com.ez.java.compiler.api.files.FileType;
import com.ez.java.project.graphs.callGraph.java.CallGraph;
import com.ez.java.project.graphs.callGraph.java.CallGraphBuilder;
import com.ez.java.project.graphs.callGraph.java.nodes.CallNode;
import com.ez.java.project.graphs.callGraph.java.nodes.ClassNode;
import com.ez.java.project.graphs.callGraph.java.visitors.CallItemVisitor;
import com.ez.java.project.graphs.callGraph.java.visitors.JavaProcessVisitor;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of Item for processing class elements into the call graph
 */
public class ClassItem extends Item {
	public static final String COPYRIGHT = "\n\n" +
			"Licensed Materials - Property of Acme Systems\n" +
			"5737-B16\n" +
			"\ufffd\ufffd Copyright Acme Systems 2003, 2016.\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with Acme Systems.\n\n";

	// logger
	private static final Logger L = LoggerFactory.getLogger(ClassItem.class);

	protected String name;
	protected String packName;
	protected String fileName;
	protected String fullFileName;
	protected FileType fileType;
	protected int[] bounds;
	public String methodName;
	public Integer methodId;
	public List<String> paramTypes;
	//class kind
	protected int kind;
	// whether the class is generated or not
	// by default is false
	private boolean isGenerated = false;

	/**
	 * Creates the class node, or links the already existing one, and visits the class
	 */
	@Override
	public void process(CallGraphBuilder cgb, IProgressMonitor monitor) {
		// the class was encountered before - reuse its node
		ClassNode node = null;
		CallGraph cg = cgb.getCg();
		// Class nodes are cached by id, so a class met again only gets new caller links instead of
		// a second node.
		node = cg.getClassNode(id);
		if (node != null) {
			L.debug("class " + name + " (id " + id + ") already processed");
			makeCallerLinks(cgb, node);
			// Only positive ids are visited. A non-positive id still gets a node and links, but
			// none of its members are scheduled.
			if (id > 0) {
				JavaProcessVisitor visitor = new JavaProcessVisitor(node, cgb);
				accept(visitor);
				scheduleVisitorResults(cgb, visitor);
			}
			return;
		}
		// a new ClassNode have to be created
		node = new ClassNode(id);
		node.setEntityID(entityID);
		node.setPackageName(packName);
		node.setClassName(name);
		node.setFileName(fileName);
		node.setFullFileName(fullFileName);
		node.setFileType(fileType);
		node.setBounds(bounds);
		node.setKind(kind);
		node.setGenerated(isGenerated);
		// caller must be non-null here. isFromFile is true only when the caller is a file node.
		node.isFromFile = caller.getType() == CallNode.FILE;
		makeCallerLinks(cgb, node);
		// The node is registered only after its caller links are made; later visits of the same id
		// take the reuse branch above.
		cg.addClassNode(id, node);
		if (id > 0) {
			JavaProcessVisitor visitor = new JavaProcessVisitor(node, cgb);
			accept(visitor);
			scheduleVisitorResults(cgb, visitor);
		}

	}

	@Override
	public void accept(CallItemVisitor visitor) {
		visitor.visitClassItem(this);
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Object getName() {
		return name;
	}

	/**
	 * @return the name qualified with the package, if any
	 */
	public Object getQualifiedName() {
		// Example: packName "a.b" and name "C" give "a.b.C"; with no package the bare name is
		// returned.
		return packName != null ? (String) (packName + "." + name) : name;
	}

	/**
	 * @param packName the packName to set
	 */
	public void setPackName(String packName) {
		this.packName = packName;
	}

	/**
	 * @return the packName
	 */
	public String getPackName() {
		return packName;
	}

	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @param fileName the fullFileName to set
	 */
	public void setFullFileName(String fileName) {
		this.fullFileName = fileName;
	}

	/**
	 * @param bounds the bounds to set
	 */
	public void setBounds(int[] bounds) {
		this.bounds = bounds;
	}

	/**
	 * @param kind the kind to set
	 */
	public void setKind(int kind) {
		this.kind = kind;
	}

	/**
	 * @return kind
	 */
	public int getKind() {
		return this.kind;
	}

	/**
	 * @return true/false the isGenerated
	 */
	public boolean isGenerated() {
		return isGenerated;
	}

	/**
	 * @param isGenerated the isGenerated to set
	 */
	public void setGenerated(boolean isGenerated) {
		this.isGenerated = isGenerated;
	}

	/**
	 * @param fileType the fileType to set
	 */
	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}

}
