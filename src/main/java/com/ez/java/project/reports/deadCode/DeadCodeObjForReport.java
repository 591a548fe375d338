/*
 * Holds what the dead code report knows about one class: the file id, the class and package names,
 * the file name and path, and a map from the line where an unused method starts to that method's
 * name. The constructor puts one method into the map, and getFullName builds the dotted class name
 * from the package and class names.
 */
package com.ez.java.project.reports.deadCode;

import java.util.HashMap;
import java.util.Map;

public class DeadCodeObjForReport {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n"
			+ "5737-B16\n\ufffd\ufffd Copyright IBM Corp. 2003, 2016."
			+ "\nUS Government Users Restricted Rights - Use, duplication or disclosure"
			+ "\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

	private Integer fileID;
	private String className; // class Name
	private String packName; // package of the java file

	private String fileName; // file Name
	private String fullFileName; // full file name - file path

	/**
	 * Keyed by start line, so a second method put at the same line replaces the earlier name.
	 */
	private Map<Integer, String> unusedMethods = new HashMap<Integer, String>(); // map with line where the unused method starts and its name

	public DeadCodeObjForReport(int fileID, String className, String packName, int methodLine, String methodName) {
		this.fileID = fileID;
		this.className = className;
		this.packName = packName;
		unusedMethods.put(methodLine, methodName);
	}

	public void setClassName(String name) {
		this.className = name;
	}

	public String getClassName() {
		return className;
	}

	public void setPackageName(String string) {
		this.packName = string;
	}

	/**
	 * @return the packName
	 */
	public String getPackName() {
		return packName;
	}

	/**
	 * Returns the file id given to the constructor under the class id name.
	 */
	public Integer getClassID() {
		return fileID;
	}

	public void addUnusedMethods(Integer line, String unusedMeth) {
	}

	public String getFullName() {
		// For example, packName "a.b" and className "C" give "a.b.C"; when packName is null or
		// exactly "@", only "C" is returned.
		return ((packName != null) && !packName.equals("@")) ? packName + "." + className : className;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFullFileName() {
		return fullFileName;
	}

	public void setFullFileName(String string) {
		this.fullFileName = string;
	}
}
