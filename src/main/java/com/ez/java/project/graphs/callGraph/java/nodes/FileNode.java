package com.ez.java.project.graphs.callGraph.java.nodes;

import com.ez.java.compiler.api.files.FileType;
import com.ez.java.project.graphs.callGraph.java.visitors.CallNodeVisitor;

import org.eclipse.core.resources.IResource;

/**
 * This model class represents infos related to application parsable files
 *
 */
public class FileNode extends CallNode {
    /**
     * id is separate from the CallNode id set by setId; the two are not linked.
     */
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5737-B16\n\ufffd\ufffd Copyright Sample Vendor 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n"; 
    public int id;
    private String name;
    private String fullFileName;
    private String path;
    private IResource resource;
    protected FileType fileType;

    /**
     * Constructor.
     * 
     * @param id
     * @param name Represents the simple file name
     * @param fullFileName represents the full path and file name
     * @param path
     */
    public FileNode(int id, String name, String fullFileName, String path) {
        this.id = id;
        this.name = name;
        this.fullFileName = fullFileName;
        this.path = path;
        this.type = FILE;
        // Java by default; subclasses such as JspFileNode overwrite it after calling this
        // constructor.
        this.fileType = FileType.Java;
    }


	/**
	 * Accept a visitor to build the data structure.
	 * @param visitor
	 */
	public void accept(CallNodeVisitor visitor) {
        visitor.visitFileNode(this);
    }

	/**
	 * Returns the element name.
	 * @return
	 */
    public String getName() {
        return name;
    }
	
	/**
	 * Returns the element path.
	 * @return
	 */
    public String getPath() {
        return path;
    }


	/**
	 * Sets the corresponding IResource.
	 * @param resource
	 */
    public void setResource(IResource resource) {
        this.resource = resource;
    }

	/**
	 * Returns the corresponding IResource.
	 * @return
	 */
    public IResource getResource() {
        return resource;
    }


	/**
	 * @return the fileType
	 */
	public FileType getFileType() {
		return fileType;
	}

	public String getFullFileName() {
		return fullFileName;
	}

}
