/*
 * Mutable record of one call site: invoked name, return type, optional receiver target, argument
 * parameters, resolved definition id, owning expression id and source location.
 * MethodCallAccumulator.fillMethodCall sets every field except the target and return type, which
 * methodCall and typeInvocation set beforehand.
 */
package com.ez.java.project.graphs.callGraph.java.expAccumulator;

import com.ez.java.compiler.api.files.FileType;

import java.util.ArrayList;
import java.util.List;

public class MethodCallInfo {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n\ufffd\ufffd Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

	private String methodCallName;
	private String retType;
	/**
	 * Package-private and null when the call had no receiver.
	 */
	ExprInfo targetInfo;
	/**
	 * Created on the first addParameter, so getParameters returns null for a call with no
	 * arguments.
	 */
	private List<Parameter> parameters;
	private Integer methodId;
	private Integer exprId;
	/**
	 * The array is kept as passed, so later changes by the caller show through getBounds.
	 */
	private int[] bounds;
	private String fileName;
	private String fullFileName;
	private FileType fileType;

	public String getMethodCallName() {
		return methodCallName;
	}

	public void setMethodCallName(String methodCallName) {
		this.methodCallName = methodCallName;
	}

	public String getRetType() {
		return retType;
	}

	public void setRetType(String retType) {
		this.retType = retType;
	}

	public ExprInfo getTargetInfo() {
		return targetInfo;
	}

	public void setTargetInfo(ExprInfo targetInfo) {
		this.targetInfo = targetInfo;
	}

	public void addParameter(Parameter arg) {
		if (parameters == null)
			parameters = new ArrayList<>();
		parameters.add(arg);
	}

	public List<Parameter> getParameters() {
		return parameters;
	}

	/**
	 * sets bounds
	 * 
	 * @param bounds
	 */
	public void setBounds(int[] bounds) {
		this.bounds = bounds;
	}

	/**
	 * 
	 * @return bounds
	 */
	public int[] getBounds() {
		return bounds;
	}

	/**
	 * sets filename
	 * 
	 * @param fileName
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * 
	 * @return filename
	 */
	public String getFileName() {
		return fileName;
	}

	public void setFullFileName(String fileName) {
		this.fullFileName = fileName;
	}

	public String getFullFileName() {
		return fullFileName;
	}

	public FileType getFileType() {
		return fileType;
	}

	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}

	public Integer getMethodId() {
		return methodId;
	}

	public void setMethodId(Integer methodId) {
		this.methodId = methodId;
	}

	@Override
	public String toString() {
		// Only name, parameters, return type and target are printed; ids and location are left
		// out.
		return "MethodCallInfo [methodCallName=" + methodCallName + ", parameters=" + parameters + ", retType=" + retType + ", target=" + targetInfo + "]";
	}

	public void setExprId(Integer exprId) {
		this.exprId = exprId;
	}

	public Integer getExprId() {
		return exprId;
	}
}
