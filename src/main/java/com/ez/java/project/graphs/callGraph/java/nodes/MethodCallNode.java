package com.ez.java.project.graphs.callGraph.java.nodes;

import com.ez.java.compiler.api.files.FileType;
import com.ez.java.project.graphs.callGraph.java.expAccumulator.AnnotationDetails;
import com.ez.java.project.graphs.callGraph.java.visitors.CallNodeVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * This model class represents infos related to method call elements
 * 
 */
public class MethodCallNode extends CallNode {
	/**
	 * Node for one call site; exprId ties it to the expression that makes the call.
	 */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5737-B16\n\ufffd\ufffd Copyright Sample Vendor 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n";
	private String name;
	private String clsName;
	private String crClsName;
	private String packageName;
	public Integer classID;
	private int[] bounds;
	private String fileName;
	private String fullFileName;
	private FileType fileType;
	/**
	 * Created empty, so getParamTypes never returns null; types are added in call order.
	 */
	private ArrayList<String> paramTypes = new ArrayList<String>();
	private List<AnnotationDetails> annotations;
	private boolean extern = false;
	private Integer exprId;

	public MethodCallNode(String name, Integer exprId) {
		this.name = name;
		this.exprId = exprId;
		this.type = METHOD_CALL;
	}

	public void accept(CallNodeVisitor visitor) {
		visitor.visitMethodCallNode(this);
	}

	public String getName() {
		return name;
	}

	public void setClassName(String className) {
		this.clsName = className;
	}

	public String getClsName() {
		return clsName;
	}

	public void setPackageName(String packName) {
		this.packageName = packName;
	}

	public String getPackageName() {
		return packageName;
	}

	public ArrayList<String> getParamTypes() {
		// Returns the live list, so changes made by a caller alter this node.
		return paramTypes;
	}

	public void addParamType(String paramTypeQName) {
		// Duplicates are kept, since every argument position needs its own entry.
		paramTypes.add(paramTypeQName);
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public int[] getBounds() {
		return bounds;
	}

	public void setBounds(int[] bounds) {
		// Stored as given, without a copy.
		this.bounds = bounds;
	}

	public List<AnnotationDetails> getAnnotations() {
		// Null until setAnnotations is called.
		return annotations;
	}

	public void setAnnotations(List<AnnotationDetails> annotations) {
		this.annotations = annotations;
	}

	public String getCrClsName() {
		return crClsName;
	}

	public void setCrClsName(String crClsName) {
		this.crClsName = crClsName;
	}

	/**
	 * When one method call is not present in this flow, set this value to true.
	 * This value is set when this node is croos data flows
	 * 
	 * @param bool
	 */
	public void setExtern(boolean bool) {
		this.extern = bool;
	}

	/**
	 * When one method call is not present in this flow, this call returns true.
	 * This value is set when this node is croos data flows
	 * 
	 * @return if the method is not in this flow
	 */
	public boolean isExtern() {
		return this.extern;
	}

	public Integer getExprId() {
		return exprId;
	}


	/**
	 * @param fullFileName the fullFileName to set
	 */
	public void setFullFileName(String fullFileName) {
		this.fullFileName = fullFileName;
	}


	public String getFullFileName() {
		return fullFileName;
	}


	/**
	 * @param fileType the fileType to set
	 */
	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}


	/**
	 * @return the fileType
	 */
	public FileType getFileType() {
		return fileType;
	}
	
	
}
