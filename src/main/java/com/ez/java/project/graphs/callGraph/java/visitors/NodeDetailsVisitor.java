package com.ez.java.project.graphs.callGraph.java.visitors;

import com.ez.internal.id.EZEntityID;
import com.ez.internal.model.EZProxyIDSg;
import com.ez.java.compiler.api.files.FileType;
import com.ez.java.project.graphs.callGraph.java.nodes.CallNode;
import com.ez.java.project.graphs.callGraph.java.nodes.ClassNode;
import com.ez.java.project.graphs.callGraph.java.nodes.DSourceNode;
import com.ez.java.project.graphs.callGraph.java.nodes.EndCallNode;
import com.ez.java.project.graphs.callGraph.java.nodes.EnumNode;
import com.ez.java.project.graphs.callGraph.java.nodes.FileNode;
import com.ez.java.project.graphs.callGraph.java.nodes.InterfaceNode;
import com.ez.java.project.graphs.callGraph.java.nodes.MethodCallNode;
import com.ez.java.project.graphs.callGraph.java.nodes.MethodDefNode;
import com.ez.java.project.graphs.callGraph.java.nodes.ResourceNode;
import com.ez.java.project.graphs.callGraph.java.nodes.ThirdPartyNode;
import com.ez.java.project.model.proxy.JavaClassProxy;
import com.ez.java.project.model.proxy.JavaMethodCallProxy;
import com.ez.java.project.model.proxy.JavaMethodProxy;

import org.eclipse.core.resources.IResource;

/**
 * Visitor which gets range (if applicable), {@link EZEntityID}, file name, 
 * resource and type for given node.
 */
public class NodeDetailsVisitor implements CallNodeVisitor{
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n\ufffd\ufffd Copyright Acme Software 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Software.\n\n";
	
	/** Code Range */
	private int [] sg = null;
	
	/** Node EZEntityID */
	private EZEntityID eid = null;	

	/** The node for which the details are needed */
	private CallNode node = null;
	
	/** Node file name */
	private String fileName = "";//$NON-NLS-1$
	
	/** Node full file name */
	private String fullFileName = "";//$NON-NLS-1$

	/** Node package name */
	private String pack = "";//$NON-NLS-1$
	
	/** Resource, if node is file or resource */
	private IResource res = null;
	
	/** File type */
	private FileType fileType = null;
	
	/** Node type, if file or resource node */
	private int type = -1;
	
	/**
	 * Get {@link EZEntityID} for given {@link CallNode}
	 * @param cn - {@link CallNode}
	 * @return {@link EZEntityID}
	 */
	public EZEntityID getEZEntityID(CallNode cn ){
		// The cache is keyed by identity with the last visited node; the same node passed again
		// returns the stored values without visiting it again. Only eid is cleared here, so a node
		// whose visit sets no id (end or data source nodes) returns null.
		if ( node != cn){
			eid = null;
			// Visiting must come before node is updated, so the fields describe cn by the time
			// they are read.
			cn.accept(this);
			node = cn;
		}
		return eid;
	}
	
	/**
	 * Load details on the node. 
	 */
	public void visitClassNode(ClassNode classNode){
		// Each visit sets only some fields. Fields a visit leaves alone (res and type here, for
		// example) keep whatever an earlier node set.
		sg = classNode.getBounds();
		fileName = classNode.getFileName();
		fullFileName = classNode.getFullFileName();
		fileType = classNode.getFileType();
		pack = classNode.getPackName();
		
		// Create proxy
		EZEntityID entId = new EZEntityID();
		JavaClassProxy cls= new JavaClassProxy();
		cls.setDevClass(classNode.getClassName());
		cls.setDevPackage(pack);
		cls.setFileName(fileName);
		cls.setKind(classNode.getKind());
		// The id has one segment: the class proxy, labelled with the simple class name.
		EZProxyIDSg idSg = new EZProxyIDSg(cls,classNode.getClassName());
		entId.addSegment(idSg);
		eid = entId;
	}

	/**
	 * Nothing loaded on the node.
	 */
	public void visitEndNode(EndCallNode en){
	}
	
	/**
	 * Load details on the node.
	 */
	public void visitFileNode(FileNode fn){
		// File nodes have no code range, so sg is cleared, and the id comes from the node itself
		// rather than from a new proxy.
		sg = null;
		eid = fn.getEntityID();
		fileName = fn.getName();
		fullFileName = fn.getFullFileName();
		fileType = fn.getFileType();
		type = fn.getType();
		res = fn.getResource();
	}

	/**
	 * Load details on the node.
	 */
	public void visitMethodCallNode(MethodCallNode methodCallNode){
		sg = methodCallNode.getBounds();
		fileName = methodCallNode.getFileName();
		fullFileName = methodCallNode.getFullFileName();
		fileType = methodCallNode.getFileType();
		pack = methodCallNode.getPackageName();
		String meth = methodCallNode.getName();

		// Create proxy
		EZEntityID entId = new EZEntityID();
		JavaMethodCallProxy p = new JavaMethodCallProxy();
		p.setFileName(fileName);
		p.setDevPackage(pack);
		// The creating class (getCrClsName) and the defining class (getClsName) are stored
		// separately, so calls to the same method from different classes get different ids.
		p.setDevClass(methodCallNode.getCrClsName());
		p.setCallMethName(meth);
		p.setDefClass(methodCallNode.getClsName());
		p.setParams(methodCallNode.getParamTypes());
		EZProxyIDSg idSg = new EZProxyIDSg(p,meth);
		entId.addSegment(idSg);
		eid = entId;
	}
	
	/**
	 * Load details on the node.
	 */
	public void visitMethodDefNode(MethodDefNode methodDefNode){
		int start_line = methodDefNode.getStartLine();      
		int start_col  = methodDefNode.getStartCol();  
		int end_line   = methodDefNode.getEndLine();              
		int end_col    = methodDefNode.getEndCol(); 
		fileName = methodDefNode.getFileName();
		fullFileName = methodDefNode.getFullFileName();
		fileType = methodDefNode.getFileType();
		pack = methodDefNode.getPack();
		// The range is packed as {startLine, startCol, endLine, endCol}, the same four-int layout
		// that getEZTxtSelSg returns.
		sg = new int[]{start_line,start_col,end_line,end_col};

		// Create proxy
		EZEntityID entId = new EZEntityID();
		JavaMethodProxy meth= new JavaMethodProxy();
		meth.setFileName(fileName);
		meth.setDevClass(methodDefNode.getClassName());
		meth.setDevPackage(pack);
		meth.setMethName(methodDefNode.methName);
		meth.setKind(methodDefNode.getClskind());
		meth.setParams(methodDefNode.getFormalParamType());
		EZProxyIDSg idSg = new EZProxyIDSg(meth,methodDefNode.methName);
		entId.addSegment(idSg);
		eid = entId;
	}
	
	/**
	 * Load details on the node.
	 */
	public void visitInterfaceNode(InterfaceNode intfNode){
		sg = intfNode.getBounds();
		fileName = intfNode.getFileName();
		fullFileName = intfNode.getFullFileName();
		fileType = intfNode.getFileType();
		pack = intfNode.getPackName();

		// Create proxy
		EZEntityID entId = new EZEntityID();
		JavaClassProxy cls= new JavaClassProxy();
		cls.setDevClass(intfNode.getClassName());
		cls.setDevPackage(pack);
		cls.setFileName(fileName);
		cls.setKind(intfNode.getKind());
		EZProxyIDSg idSg = new EZProxyIDSg(cls,intfNode.getClassName());
		entId.addSegment(idSg);
		eid = entId;
	}

	/**
	 * Load details on the node.
	 */
	public void visitResourceNode(ResourceNode resNode){
		eid = resNode.getEntityID();
		fileName = resNode.getName();
		// Resource nodes have only a name, so the full file name is the same as the short one.
		fullFileName = fileName;
		type = resNode.getType();
		res = resNode.getRes();
		// An XHTML resource gets no file type; every other resource type is treated as JS.
		fileType = type==CallNode.XHTML_RESOURCE? null: FileType.JS;
	}

	/**
	 * Nothing loaded on the node.
	 */
	public void visitDataSourceNode(DSourceNode dsNode){
		fileName = "";//$NON-NLS-1$
		fullFileName = "";//$NON-NLS-1$
		fileType = null;
	}
	
	/**
	 * Get the full file path for given {@link CallNode}
	 * @param cn - {@link CallNode}
	 * @return {@link String} full file path, prefixed by the package for Java files other than a file node
	 */
	public String getFullFilePath(CallNode cn){
		// Same identity cache as getEZEntityID, but this one clears sg instead of eid before
		// visiting.
		if ( node != cn){
			sg = null;
			cn.accept(this);
			node = cn;
		}
		StringBuilder idTxt = new StringBuilder();
		// Treating Java files from project differently; a file node has no package of its own
		if ( FileType.Java.equals(fileType) && !(cn instanceof FileNode)){
			idTxt.append(pack);
			idTxt.append(".");//$NON-NLS-1$
		}
		idTxt.append(fullFileName);
		return idTxt.toString();
	}
	
	/**
	 * Load details on the node.
	 */
	public void visitThirdPartyNode(ThirdPartyNode thirdPartyNode){
		// Third-party classes have no source, so there is no range, the file name is empty and the
		// kind is -1.
		sg = null;
		fileName = "";//$NON-NLS-1$
		fullFileName = "";//$NON-NLS-1$
		fileType = null;
		// Create proxy
		EZEntityID entId = new EZEntityID();
		JavaClassProxy cls= new JavaClassProxy();
		cls.setDevClass(thirdPartyNode.getClassName());
		cls.setDevPackage(thirdPartyNode.getPackName());
		cls.setFileName("");//$NON-NLS-1$
		cls.setKind(-1);
		EZProxyIDSg idSg = new EZProxyIDSg(cls,thirdPartyNode.getClassName());
		entId.addSegment(idSg);
		eid=entId;
	}
	
	/**
	 * Get current node selection for given {@link CallNode}
	 * @param cn - {@link CallNode}
	 * @return code range, or null if not applicable
	 */
	public int[] getEZTxtSelSg(CallNode cn){
		// Clearing sg before the visit makes null the result for nodes whose visit sets no range
		// (end, resource and data source nodes).
		if ( node != cn){
			sg = null;	
			cn.accept(this);
			node = cn;
		}
		return sg;
	}
	
	/** {@inheritDoc} */
	public void visitEnumNode(EnumNode node) {
		sg = node.getBounds();
		fileName = node.getFileName();
		fullFileName = node.getFullFileName();
		fileType = node.getFileType();
		pack = node.getPackName();

		// Create proxy
		EZEntityID entId = new EZEntityID();
		JavaClassProxy cls= new JavaClassProxy();
		cls.setDevClass(node.getClassName());
		cls.setDevPackage(pack);
		cls.setFileName(fileName);
		cls.setKind(node.getKind());
		EZProxyIDSg idSg = new EZProxyIDSg(cls,node.getClassName());
		entId.addSegment(idSg);
		eid = entId;
	}
	
	/**
	 * Get file name for given {@link CallNode}
	 * @param cn - {@link CallNode}
	 * @return {@link String}
	 */
	public String getFileName(CallNode cn){
		if (node != cn ){
			sg = null;
			cn.accept(this);
			node = cn;
		}
		return fileName;
	}
		
	/**
	 * Get file resource for given {@link CallNode}
	 * @param cn - {@link CallNode}
	 * @return {@link IResource}
	 */
	public IResource getFileResource(CallNode cn){
		if (node != cn ){
			sg = null;
			cn.accept(this);
			node = cn;
		}
		return res;
	}
		
	/**
	 * Get node type for given {@link CallNode} 
	 * @param cn - {@link CallNode}
	 * @return the resource type for resource nodes, 1, 4, 10, 11, or -1 if unknown
	 */
	public int getType(CallNode cn){
		if (node != cn ){
			sg = null;
			cn.accept(this);
			node = cn;
		}
		// The checks run in order: resource nodes return their own type; file nodes map Java to 1
		// and JSP to 11; any other node, or a file node of another type, falls through to 4 for
		// Java, 10 for JSP, and -1 otherwise.
		if ( node instanceof ResourceNode){
			return type;
		}else if (node instanceof FileNode){
			if (FileType.Java.equals(fileType)){
				return 1;
			}
			if (FileType.JSP.equals(fileType)){
				return 11;
			}
		}
		if (FileType.Java.equals(fileType)){
			return 4;
		}
		if (FileType.JSP.equals(fileType)){
			return 10;
		}
		return -1;
	}
}
