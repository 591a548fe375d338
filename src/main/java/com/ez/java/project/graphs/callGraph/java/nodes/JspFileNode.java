/*
 * FileNode for JSP files: its super constructor sets fileType to Java, and this constructor then
 * replaces it with JSP.
 */
package com.ez.java.project.graphs.callGraph.java.nodes;

import com.ez.java.compiler.api.files.FileType;

public class JspFileNode extends FileNode{

	public JspFileNode(int id, String name, String fullFileName, String path) {
		super(id, name, fullFileName, path);
		fileType = FileType.JSP;
	}

}
