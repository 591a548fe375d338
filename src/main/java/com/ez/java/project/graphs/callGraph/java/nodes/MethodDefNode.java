/*
 * Call-graph node for a method definition, filled in completely by its single constructor. It
 * holds the owning class id, name, package and kind, the method name, the parameter type names,
 * the source span, and the file names and type. type is fixed to METHOD_DEF. Only classID,
 * methName and formalParamType are public fields and can change later; the rest are readable only
 * through getters.
 */
package com.ez.java.project.graphs.callGraph.java.nodes;

import com.ez.java.compiler.api.files.FileType;
import com.ez.java.project.graphs.callGraph.java.visitors.CallNodeVisitor;

import java.util.List;

/**
 * This model class represents infos related to method definition elements
 *
 */
public class MethodDefNode extends CallNode {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5737-B16\n\ufffd\ufffd Copyright Sample Vendor 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n"; 

    public Integer classID;
    private String className;
    public String methName;
    public List<String> formalParamType;
    private int startLine;
    private int endLine;
    private int startCol;
    private int endCol;
    private String fileName;
    private String pack;
    private int clskind;
    private String fullFileName;
    private FileType fileType;

    /**
     * Constructor.
     * 
     * @param classId
     * @param className
     * @param methName
     * @param formalParamType receives the fully qualified name of each parameter.
     */
    public MethodDefNode(Integer classId, String className, String methName, List formalParamType, int startLine,
            int endLine, int startCol, int endCol, String fileName, String fullFileName, FileType fileType, String pack, int clskind) {
        this.classID = classId;
        this.className = className;
        this.methName = methName;
        // The raw List is stored by reference and assigned unchecked to List<String>. Later
        // changes by the caller therefore show through getFormalParamType, and a non-String
        // element would only fail when it is read as a String.
        this.formalParamType = formalParamType;
        this.type = METHOD_DEF;
        // The start and end positions are kept exactly as given; nothing here checks that the
        // start comes before the end.
        this.startLine = startLine;
        this.endLine = endLine;
        this.startCol = startCol;
        this.endCol = endCol;
        this.fileName = fileName;
        this.fullFileName = fullFileName;
        this.pack = pack;
        this.clskind = clskind;
        this.fileType = fileType;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<String> getFormalParamType() {
        return formalParamType;
    }

	public void accept(CallNodeVisitor visitor) {
		visitor.visitMethodDefNode(this);
	}

	public int getStartLine() {
		return startLine;
	}

	public int getEndLine() {
		return endLine;
	}

	public int getStartCol() {
		return startCol;
	}

	public int getEndCol() {
		return endCol;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * @return the className
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * @return the pack
	 */
	public String getPack() {
		return pack;
	}

	/**
	 * @return the clskind
	 */
	public int getClskind() {
		// This is the kind value passed to the constructor for the owning class; the node never
		// changes it.
		return clskind;
	}

	public String getFullFileName() {
		return fullFileName;
	}

	public FileType getFileType() {
		return fileType;
	}
	
	

}
