/*
 * Call-graph node for a class. It carries the class index, the simple and package names, the short
 * and full file names, the file type, a bounds array, a kind and a generated flag. The constructor
 * stores the index as classID and sets type to CLASS. EnumNode and InterfaceNode reuse that
 * constructor and then overwrite type. getFullName combines the package and the simple name.
 */
package com.ez.java.project.graphs.callGraph.java.nodes;

import com.ez.java.compiler.api.files.FileType;
import com.ez.java.project.graphs.callGraph.java.visitors.CallNodeVisitor;

public class ClassNode extends CallNode {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5737-B16\n\ufffd\ufffd Copyright Sample Vendor 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n"; 
    public boolean isFromFile = false;
    
    private String fileName;
    private String fullFileName;
    private boolean isGenerated = false;
    private FileType fileType;

    private Integer classID;
    private String name;
    private String packName;
    /**
     * setBounds keeps the caller's array itself rather than a copy, so later writes to that array
     * show through getBounds.
     */
    private int[] bounds;

    private int kind;

    /**
     * The index is boxed, so getClassID never returns null for a constructed node.
     */
    public ClassNode(int idx) {
        this.classID = Integer.valueOf(idx);
        this.type = CLASS;
    }

    public void accept(CallNodeVisitor visitor) {
        visitor.visitClassNode(this);
    }

    public void setClassName(String name) {
        this.name = name;
    }

    public String getClassName() {
        return name;
    }

    public void setPackageName(String packName) {
        this.packName = packName;
    }

    public String getPackName() {
        return packName;
    }

    public Integer getClassID() {
        return classID;
    }

    // "@" marks the default package
    public String getFullName() {
        // For example, packName "a.b" with name "C" gives "a.b.C", while a null or "@" package
        // gives just "C". If name is null, the result is null or "a.b.null".
        return packName == null || packName.equals("@") ? name : packName + "." + name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setBounds(int[] bounds) {
        this.bounds = bounds;
    }

    public int[] getBounds() {
        return bounds;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }

	public boolean isGenerated() {
		return isGenerated;
	}

	public void setGenerated(boolean isGenerated) {
		this.isGenerated = isGenerated;
	}

	public String getFullFileName() {
		return fullFileName;
	}

	public void setFullFileName(String fileName) {
		this.fullFileName = fileName;
	}

	public FileType getFileType() {
		return fileType;
	}

	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}
}
