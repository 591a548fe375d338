/*
 * Builds a dependency graph of web resources: JSP and HTML files are linked to the JSP, CSS, JS
 * and link targets they reference. Callers pass the two dependency maps through the setters and
 * then call loadGraph. loadGraph creates a fresh graph and makes one node per JSP or HTML source,
 * then draws an edge to each dependency. Nodes are shared through tsNodes, keyed by IResource or
 * by link text, so a file that appears several times gets only one node. Each node is also filed
 * under its type label in the inherited outForGISV inventory.
 */
package com.ez.java.project.graphs.resdep;

import com.ez.internal.analysis.config.inputs.EZCssFile;
import com.ez.internal.analysis.config.inputs.EZHtmlFile;
import com.ez.internal.analysis.config.inputs.EZJSFile;
import com.ez.internal.analysis.config.inputs.EZJSPFile;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.model.EZProxy;
import com.ez.internal.model.EZProxyIDSg;
import com.ez.java.project.graphs.JavaAbstractModel;
import com.ez.java.project.graphs.callGraph.images.LoadSVGImages;
import com.ez.java.project.graphs.resdep.nodes.CSSNode;
import com.ez.java.project.graphs.resdep.nodes.HTMLNode;
import com.ez.java.project.graphs.resdep.nodes.JSNode;
import com.ez.java.project.graphs.resdep.nodes.JSPNode;
import com.ez.java.project.graphs.resdep.nodes.LinkNode;
import com.ez.java.project.internal.Messages;
import com.ez.workspace.analysis.graph.AnalysisGraphManager;
import com.ez.workspace.analysis.graph.LoadTSESVGImage;
import com.ez.workspace.model.EZProject;
import com.ez.workspace.model.segments.EZProjectIDSg;
import com.tomsawyer.graph.TSNode;
import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;
import com.tomsawyer.graphicaldrawing.awt.TSESVGImage;
import com.tomsawyer.graphicaldrawing.builder.TSNodeBuilder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceDependencyModel extends JavaAbstractModel {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5737-B16\n\ufffd\ufffd Copyright Sample Vendor Ltd. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor Ltd.\n\n";
	private static final Logger L = LoggerFactory.getLogger(ResourceDependencyModel.class);
	
	private TSNodeBuilder nodeBuilder;
	/**
	 * Keyed by source file entity; each value holds four lists, in order: JSP, CSS, JS and link
	 * dependencies (see processDependencies).
	 */
	Map<EZEntityID, Object[]> jspDependencies = new HashMap<EZEntityID, Object[]>();
	Map<EZEntityID, Object[]> htmlDependencies = new HashMap<EZEntityID, Object[]>();
	
	/**
	 * Holds one node per resource for the current graph; keys are IResource objects or, for
	 * unresolved links, strings. initGraph clears it on each load.
	 */
	public Map<Object, TSENode> tsNodes = new HashMap<Object, TSENode>();
	
	/**
	 * Type codes are stored on each node as RESOURCE_TYPE_INTEGER and drive labels, icons, node
	 * classes and input types; LINK_TYPE marks a link not resolved to a known file kind.
	 */
	private static final int JSP_FILE_TYPE = 11;
	private static final int CSS_FILE_TYPE = 14;
	private static final int JS_FILE_TYPE = 12;
	private static final int HTML_FILE_TYPE = 13;
	private static final int LINK_TYPE = 100;
	
	private static final String NODE_CLASS_NAME = "class_name";

	public ResourceDependencyModel(TSEGraphManager graphManager) {
		this.graphManager = graphManager;
	}
	

	@Override
	public void loadGraph(IProgressMonitor monitor) {
		// Must run first: it replaces the graph and empties the inventory and node cache, so nodes
		// from an earlier load are never reused.
		initGraph();
		
		nodeBuilder = this.graphManager.getNodeBuilder();
		
		if(nodeBuilder == null) {
			nodeBuilder = new TSNodeBuilder();
			this.graphManager.setNodeBuilder(nodeBuilder);
		}
		
		nodeBuilder.setResizability(3);
		
		// Batik has to be ready before setUIStyle loads the SVG icons during node creation.
		if(!TSESVGImage.isBatikInitialized()){
			TSESVGImage.initBatik();
		}
		
		// JSP sources are drawn before HTML sources, so an HTML file already added as a JSP
		// dependency keeps the node and type created then.
		processDependencies(this.jspDependencies, JSP_FILE_TYPE);
		processDependencies(this.htmlDependencies, HTML_FILE_TYPE);
		
	}
	
	/**
	 * Adds or reuses the base node for each source entity, then draws its four dependency lists.
	 * Each value must hold at least four elements; a null list is skipped by drawDependencies.
	 */
	private void processDependencies(Map<EZEntityID, Object[]> inpDependencies, int inpType) {
		Set<EZEntityID> jspEntIdKeys = inpDependencies.keySet();
		for(EZEntityID jspFileEntity : jspEntIdKeys){
			// The entity's project segment gives the project that later resolves dependency
			// resources and their model IDs.
			EZProjectIDSg projectSg = (EZProjectIDSg) jspFileEntity.getSegment(EZProjectIDSg.class);
			EZProject jPrj = projectSg.getEzProject();
			
			EZProxyIDSg proxySg = (EZProxyIDSg) jspFileEntity.getSegment(EZProxyIDSg.class);
			EZProxy proxy = proxySg.getProxy();
			
			IResource jspRes  = proxy.getResource();
			
			TSENode baseNode = null;
			// Reuses a node when this resource was already drawn, for example as a dependency of
			// an earlier source; its existing attributes are kept.
			if(this.tsNodes.containsKey(jspRes)){
				baseNode = tsNodes.get(jspRes);
			}else {
				baseNode = this.nodeBuilder.addNode(this.graph);
				baseNode.setAttribute("JAVARESOURCE", jspRes);
				baseNode.setAttribute("RESOURCE_TYPE_INTEGER",inpType);
				baseNode.setAttribute("RESOURCE_TYPE", getLabelForType(inpType));
				baseNode.setAttribute("nodeEntityID", jspFileEntity);
				this.tsNodes.put(jspRes, baseNode);
				
				baseNode.setName(jspRes.getName());
				baseNode.setTooltipText(jspRes.getName());
				setUIStyle(inpType, baseNode);
				setClassAttribute(inpType, baseNode);
				putEntryInGraphInventory(inpType, baseNode);
				//get properties in properties view - show os path
				baseNode.setAttribute("GOTOSOURCE", Boolean.TRUE);
				baseNode.setAttribute("HAS_PROPERTIES_IN_PROPVIEW", Boolean.TRUE);
			}
			
			Object[] dependencies = inpDependencies.get(jspFileEntity);
			
			//draw relationships
			//draw relationship for JSP depndencies
			List<Object> jsps = (List<Object>) dependencies[0];
			drawDependencies(jPrj, baseNode, JSP_FILE_TYPE, jsps);
			
			//draw relationship for CSS dependencies
			List<Object> csss = (List<Object>) dependencies[1];
			drawDependencies(jPrj, baseNode, CSS_FILE_TYPE, csss);
			
			//draw relationship for JS dependencies
			List<Object> jss = (List<Object>) dependencies[2];
			drawDependencies(jPrj, baseNode, JS_FILE_TYPE, jss);
			
			//draw relationship for links
			List<Object> links = (List<Object>) dependencies[3];
			drawDependencies(jPrj, baseNode, LINK_TYPE, links);
		}
	}
	
	/**
	 * Links baseNode to one node per entry in resources. IResource entries get a node of
	 * filesType. String entries come from link lists: they are resolved by file extension, looked
	 * up in the project and reused if already drawn. A new node is created only when nothing is
	 * found.
	 */
	private void drawDependencies(EZProject jPrj, TSENode baseNode, int filesType, List<Object> resources) {
		if(resources == null || resources.isEmpty()) {
			return ;
		}
		
		for(Object obj : resources){
			String name = null;
			
			TSENode node = null;
			String edgeLbl = null;
			// An entry that is already a key gets no new node; it is only filed under this list's
			// type as well. No edge tooltip is set.
			if(this.tsNodes.containsKey(obj)){
				node = tsNodes.get(obj);
				putEntryInGraphInventory(filesType, node);
			}else{
				name = null;
				int resolvedType = filesType;
				if(obj instanceof IResource){
					IResource res = (IResource) obj;
					name = res.getName();
					
					node = this.nodeBuilder.addNode(this.graph);
					node.setAttribute("JAVARESOURCE", res);
					EZEntityID entityId = jPrj.getModelID(res);
					node.setAttribute("nodeEntityID", entityId);
					node.setAttribute("RESOURCE_TYPE_INTEGER", resolvedType);
					node.setAttribute("RESOURCE_TYPE", getLabelForType(resolvedType));
					
					node.setName(name);
					node.setTooltipText(name);
					//get properties in properties view - show os path
					node.setAttribute("GOTOSOURCE", Boolean.TRUE);
					node.setAttribute("HAS_PROPERTIES_IN_PROPVIEW", Boolean.TRUE);
					
					setUIStyle(resolvedType, node);
					setClassAttribute(resolvedType, node);
					putEntryInGraphInventory(filesType, node);
					
					this.tsNodes.put(obj, node);
				}else{
					name = String.valueOf(obj);
					// In-page anchors such as "#top" and the bare "./" path are dropped, so they
					// produce no node and no edge.
					if(name.startsWith("#") || name.equalsIgnoreCase("./")){
						continue;
					}
					if(LINK_TYPE == filesType){
						// Example: "app/view.jsp?id=1" first resolves to LINK_TYPE because its
						// extension reads ".jsp?id=1". The query is cut to "app/view.jsp", the
						// path to "view.jsp", and the second resolve gives JSP_FILE_TYPE.
						resolvedType = resolveLinkType(name, filesType);
						String toBeLookedAround = name;
						
						if(LINK_TYPE == resolvedType){
							int idx = name.indexOf("?");
							if(idx > 0){
								toBeLookedAround = name.substring(0,idx);
								int start = toBeLookedAround.lastIndexOf("/");
								if(start != -1){
									toBeLookedAround = toBeLookedAround.substring(start+1);
								}
								
								resolvedType = resolveLinkType(toBeLookedAround, filesType);
							}
						}else{
							// Example: "pages/home.jsp" resolved to JSP keeps only "home.jsp" as
							// the name to look up.
							int start = toBeLookedAround.lastIndexOf("/");
							if(start != -1){
								toBeLookedAround = name.substring(start+1);
							}
						}
						if(LINK_TYPE != resolvedType){
							if(!toBeLookedAround.isEmpty()){
								// If the project finds a resource, it becomes the cache key;
								// otherwise the bare file name is the key. Either way, later links
								// to the same target share one node.
								IResource res = jPrj.getResource(toBeLookedAround, 10);
								obj = res != null ? res : toBeLookedAround;

								node = this.tsNodes.get(obj);
								if(node != null){
									putEntryInGraphInventory(filesType, node);
								}

								// The full link text becomes the edge tooltip, while the node
								// shows only the file name.
								edgeLbl = name;
								name = toBeLookedAround;
							}
						}
					}
					
					if(node == null){
						node = this.nodeBuilder.addNode(this.graph);
						node.setName(name);
						node.setTooltipText(name);
						node.setAttribute("HAS_PROPERTIES_IN_PROPVIEW", Boolean.FALSE);
						
						node.setAttribute("RESOURCE_TYPE_INTEGER", resolvedType);
						node.setAttribute("RESOURCE_TYPE", getLabelForType(resolvedType));
						
						// Only links resolved to a project resource get the source-navigation and
						// properties attributes; plain text nodes have HAS_PROPERTIES_IN_PROPVIEW
						// false.
						if(obj instanceof IResource){
							node.setAttribute("JAVARESOURCE", obj);
							
							EZEntityID entityId = jPrj.getModelID((IResource)obj);
							node.setAttribute("nodeEntityID", entityId);
							
							node.setAttribute("GOTOSOURCE", Boolean.TRUE);
							node.setAttribute("HAS_PROPERTIES_IN_PROPVIEW", Boolean.TRUE);
						}
						
						setUIStyle(resolvedType, node);
						
						putEntryInGraphInventory(filesType, node);
						
						// A link resolved to a file type is listed under both the links label and
						// its own file-type label.
						if(filesType != resolvedType){
							putEntryInGraphInventory(resolvedType, node);
						}

						setClassAttribute(resolvedType, node);
						this.tsNodes.put(obj, node);
					}
				}
			}
			
			TSEEdge edge = (TSEEdge) this.graphManager.addEdge(baseNode, node);
			if(edgeLbl != null){
				 edgeLbl = edgeLbl.replaceAll("/", "\\/");
				 edge.setTooltipText(edgeLbl);
			}
			
			// Edges from the link list are blue even when the target resolved to a JSP, JS, CSS or
			// HTML type.
			if(LINK_TYPE == filesType){
				edge.setAttribute("Color",TSEColor.blue);
			}
		}
	}
	
	/**
	 * Maps the text after the last dot to a type code, ignoring case. It keeps defaultType when
	 * there is no dot after position 0 (e.g. ".hidden" or "readme") or when the extension is not
	 * one of the four known ones.
	 */
	private int resolveLinkType(String name, int defaultType) {
		int resolvedType = defaultType;
		int dotIdx = name.lastIndexOf(".");
		if(dotIdx > 0){
			String extension = name.substring(dotIdx);
			if(".jsp".equalsIgnoreCase(extension)){
				resolvedType = JSP_FILE_TYPE;
			}else if(".js".equalsIgnoreCase(extension)){
				resolvedType = JS_FILE_TYPE;
			}else if(".css".equalsIgnoreCase(extension)){
				resolvedType = CSS_FILE_TYPE;
			}else if(".html".equalsIgnoreCase(extension)){
				resolvedType = HTML_FILE_TYPE;
			}
		}
		
		return resolvedType;
	}
	
	/**
	 * Records which node class the node represents; unknown codes leave the attribute unset.
	 */
	private void setClassAttribute(int type, TSENode node) {
		switch (type) {
		case JSP_FILE_TYPE:
			node.setAttribute(NODE_CLASS_NAME, JSPNode.class);
			break;

		case CSS_FILE_TYPE:
			node.setAttribute(NODE_CLASS_NAME, CSSNode.class);
			break;

		case JS_FILE_TYPE:
			node.setAttribute(NODE_CLASS_NAME, JSNode.class);
			break;

		case HTML_FILE_TYPE:
			node.setAttribute(NODE_CLASS_NAME, HTMLNode.class);
			break;
		
		case LINK_TYPE:
			node.setAttribute(NODE_CLASS_NAME, LinkNode.class);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Chooses an icon and colour per type and passes them to the inherited styling overload;
	 * unknown codes leave the node unstyled.
	 */
	private void setUIStyle(int type, TSENode node) {
		TSESVGImage svgimage = null;
		switch (type) {
		case JSP_FILE_TYPE:
			svgimage = LoadTSESVGImage.loadImage(LoadSVGImages.class, "jspFile.svg");
			setUIStyle(node, TSEColor.darkRed, svgimage);
			break;
			
		case CSS_FILE_TYPE:
			svgimage = LoadTSESVGImage.loadImage(LoadSVGImages.class, "cssFile.svg");
			setUIStyle(node, TSEColor.paleGreen, svgimage);
			break;
			
		case JS_FILE_TYPE:
			svgimage = LoadTSESVGImage.loadImage(LoadSVGImages.class, "jsFile.svg");
			setUIStyle(node, TSEColor.darkMagenta, svgimage);
			break;
			
		case HTML_FILE_TYPE:
			svgimage = LoadTSESVGImage.loadImage(LoadSVGImages.class, "htmlFile.svg");
			setUIStyle(node, TSEColor.darkCyan, svgimage);
			break;
		
		case LINK_TYPE:
			svgimage = LoadTSESVGImage.loadImage(LoadSVGImages.class, "linksFile.svg");
			setUIStyle(node, TSEColor.paleCyan, svgimage);
			break;

		default:
			break;
		}

	}
	
	/**
	 * Returns null for an unknown code; putEntryInGraphInventory would then file the node under a
	 * null key.
	 */
	private String getLabelForType(int type){
		String lbl = null;
		
		switch (type) {
		case JSP_FILE_TYPE:
			lbl = Messages.getString(ResourceDependencyModel.class, "jsp.lbl");
			break;
			
		case JS_FILE_TYPE:
			lbl = Messages.getString(ResourceDependencyModel.class, "js.lbl");
			break;
			
		case CSS_FILE_TYPE:
			lbl = Messages.getString(ResourceDependencyModel.class, "css.lbl");
			break;
			
		case HTML_FILE_TYPE:
			lbl = Messages.getString(ResourceDependencyModel.class, "html.lbl");
			break;
			
		case LINK_TYPE:
			lbl = Messages.getString(ResourceDependencyModel.class, "links.lbl");
			break;
		}
		
		return lbl;
	}
	
	/**
	 * Adds the node to the set stored under its type label in outForGISV, creating the set on
	 * first use. A set keeps a node from being listed twice under one label.
	 */
	private void putEntryInGraphInventory(int type, TSENode node){
		String lbl = getLabelForType(type);
		Set<TSENode> nodes = (Set<TSENode>) this.outForGISV.get(lbl);
		if (nodes == null) {
			nodes = new HashSet<TSENode>();
			this.outForGISV.put(lbl, nodes);
		}
		nodes.add(node);
	}
	
	private void initGraph() {
		// The cast requires the manager passed to the constructor to be an AnalysisGraphManager.
		this.graph = (TSEGraph) ((AnalysisGraphManager) this.graphManager).addGraph();
		this.outForGISV.clear();
		this.tsNodes.clear();
	}

	public void setJSPDependencies(Map<EZEntityID, Object[]> jspDependencies) {
		this.jspDependencies = jspDependencies;
	}
	
	public void setHtmlDependencies(Map<EZEntityID, Object[]> htmlDependencies) {
		this.htmlDependencies = htmlDependencies;
	}
	
	/**
	 * Reapplies icon and colour to every cached node from its stored type code, which every node
	 * built in this class carries.
	 */
	public void updateDrawing() {
		for(TSENode node : tsNodes.values()) {
			setUIStyle((Integer)node.getAttributeValue("RESOURCE_TYPE_INTEGER"),node);
		}
	}


	/**
	 * Returns a new input object of the node's file type, named after its resource and given its
	 * entity ID. It returns null when the node has no JAVARESOURCE attribute.
	 */
	public EZObjectType getApplicableInputType(TSNode gNode) {
		Object o = null;
		int nodeType = (Integer) gNode.getAttributeValue("RESOURCE_TYPE_INTEGER");
		IResource res = (IResource) gNode.getAttributeValue("JAVARESOURCE");
		if(res != null) {
		switch (nodeType) {
		case JSP_FILE_TYPE:
			o = new EZJSPFile();
			break;

		case JS_FILE_TYPE:
			o = new EZJSFile();
			break;

		case HTML_FILE_TYPE:
			o = new EZHtmlFile();
			break;

		case CSS_FILE_TYPE:
			o = new EZCssFile();
			break;

		default:
			break;
		}
		((EZObjectType)o).setName(res.getName());
		((EZObjectType)o).setEntID((EZEntityID) gNode.getAttributeValue("nodeEntityID"));
		}
		return (EZObjectType)o;
	}

	@Override
	public IResource getResource(TSNode gNode) {
		IResource res = null;
		res = (IResource) gNode.getAttributeValue("JAVARESOURCE");
		return res;
	}

	/**
	 * Always returns null; this model supplies no text selection for its nodes.
	 */
	@Override
	public int[] getTxtSelSg(TSNode gNode) {
		return null;
	}

}
