package com.ez.java.project.graphs.erd;

import com.ez.internal.analysis.config.inputs.EZJavaFile;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.utils.Triplet;
import com.ez.java.project.graphs.JavaAbstractModel;
import com.ez.java.project.graphs.callGraph.images.LoadSVGImages;
import com.ez.java.project.graphs.erd.edges.EmbeddedId;
import com.ez.java.project.graphs.erd.edges.ManyToMany;
import com.ez.java.project.graphs.erd.edges.ManyToOne;
import com.ez.java.project.graphs.erd.edges.OneToMany;
import com.ez.java.project.graphs.erd.edges.OneToOne;
import com.ez.java.project.internal.Messages;
import com.ez.workspace.analysis.graph.AnalysisGraphManager;
import com.ez.workspace.analysis.graph.LoadTSESVGImage;
import com.tomsawyer.graph.TSNode;
import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSEEdgeLabel;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;
import com.tomsawyer.graphicaldrawing.awt.TSESVGImage;
import com.tomsawyer.graphicaldrawing.builder.TSNodeBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds a graph of entity classes and their JPA relationships. Callers must call
 * setClassesAnnEntity and setRelations before loadGraph. loadGraph creates a fresh graph and draws
 * one node per class id. It then adds one edge per relation triplet whose two class ids both have
 * nodes. Nodes and edges are grouped by label in outForGISV. Nodes carry bounds, a resource name
 * and an entity id, which getResource, getApplicableInputType and getTxtSelSg read back.
 * classesTSNode links class ids to nodes for drawClasses, drawRelations, updateDrawing and
 * clearModel.
 */
public class ERDModel extends JavaAbstractModel{

	public static final String COPYRIGHT=
		"\n\nLicensed Materials - Property of IBM\n" +
		"5737-B16\n" +
		"\ufffd\ufffd Copyright IBM Corp. 2003, 2016.\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
	
	private static final Logger L = LoggerFactory.getLogger(ERDModel.class);
	
	/**
	 * Keyed by class id. In each array, [0] is the name, [1] is the resource name, and [2] to [5]
	 * are the start line, end line, start column and end column as Integers.
	 */
	Map<Integer, Object[]> classesAnnEntity = null;
	
	/**
	 * Keyed by relation annotation name. Each triplet holds the field name, the id of the field's
	 * type class, and the id of the owning class.
	 */
	private Map<String, List<Triplet<String, Integer, Integer>>> relations = null;
	
	/**
	 * Not cleared by loadGraph, only by clearModel. An id already present keeps its existing node,
	 * and drawClasses creates no new node for it.
	 */
	protected Map<Integer, TSENode> classesTSNode = new HashMap<Integer, TSENode>();
	
	/**
	 * Collects every edge made by makeEdge. Nothing in this class clears it.
	 */
	List<TSEEdge> tsEdges = new ArrayList<TSEEdge>();
	
	private TSNodeBuilder nodeBuilder;
	
	private static final String CLASS_AND_EDGE_CLASS_NAME = "class_name";
	
	public ERDModel(TSEGraphManager graphManager) {
		this.graphManager = graphManager;
	}
	
	@Override
	public void loadGraph(IProgressMonitor monitor) {
		// A new graph is added and outForGISV is emptied, so the inventory sets built below
		// describe only this drawing.
		initGraph();
		nodeBuilder = graphManager.getNodeBuilder();
		if(nodeBuilder == null){
			nodeBuilder = new TSNodeBuilder();
			graphManager.setNodeBuilder(nodeBuilder);
		}
		nodeBuilder.setResizability(3);
		
		// Batik is set up once, before any SVG image is loaded for uiStyle 2.
		if (!TSESVGImage.isBatikInitialized()){
			TSESVGImage.initBatik();
		}
		// With no classes, a single placeholder node is drawn. Relations are still processed
		// below, but an edge appears only where both classes have nodes in classesTSNode.
		if(classesAnnEntity == null || classesAnnEntity.isEmpty()){
			TSENode node = (TSENode) graph.addNode();
    		node.setName(NO_RESULTS_NODE_LABEL);
    		node.setTooltipText(Messages.getString(ERDModel.class, "noresults.node.tooltip"));
    		L.debug("no results ");
		}
		else {
			drawClasses();
		}
		if(relations != null && !relations.isEmpty()){
			drawRelations();
		}
			
		// Runs after drawClasses has registered node entity ids, so registered nodes get their
		// state refreshed.
		if(wuStateListener != null){
			 wuStateListener.getWuPartStateManager().update();
		}
		monitor.done();
	}
	
	private void drawClasses(){
		TSENode node = null;
		TSESVGImage svgimage = null;
		// The SVG image is loaded only for uiStyle 2. Otherwise setUIStyle receives null.
		if(uiStyle == 2){
			svgimage = LoadTSESVGImage.loadImage(LoadSVGImages.class, "javaClass.svg");
		}
		
		String lbl = Messages.getString(ERDModel.class, "class.lbl");
		// All class nodes share one set, stored in outForGISV under the localized class label. The
		// set is created on first use.
		Set<TSENode> nodes = (Set) outForGISV.get(lbl);
		if(nodes == null){
			nodes = new HashSet<TSENode>();
			outForGISV.put(lbl, nodes);
		}
		
		// The update clause resets node to null after each id.
		for(Iterator<Integer> itr = classesAnnEntity.keySet().iterator(); itr.hasNext(); node = null) {
			Integer clsId = itr.next();
			if(classesTSNode.containsKey(clsId)){
				node = classesTSNode.get(clsId);
				continue;
			}
			node = nodeBuilder.addNode(graph);
			classesTSNode.put(clsId, node);
			Object[] infos = classesAnnEntity.get(clsId);
			// String.valueOf turns a null name into the text "null".
			String clsName = String.valueOf(infos[0]); 
			node.setName(clsName);
			node.setTooltipText(clsName);
			setUIStyle(node, TSEColor.paleRed, svgimage);
			// Array entries 2 to 5 must be Integers; any other type throws ClassCastException.
			int bounds[] = { 
					((Integer) infos[2])
					.intValue(), ((Integer) infos[3])
					.intValue(), ((Integer) infos[4])
					.intValue(), ((Integer) infos[5])
					.intValue() 
			};
			node.setAttribute("bounds: sLine, eLine, sCol, eCol", bounds);
			
			node.setAttribute("RESOURCE_NAME", infos[1]);
			node.setAttribute(CLASS_AND_EDGE_CLASS_NAME, ClassNode.class);
			
			nodes.add(node);
			
			// getResource reads the node text and RESOURCE_NAME, so it must run after both are set
			// above.
			IResource res = getResource(node);
			if (res != null) {
				node.setAttribute("GOTOSOURCE", Boolean.TRUE);
				node.setAttribute("HAS_PROPERTIES_IN_PROPVIEW",Boolean.TRUE);
				EZEntityID ezEntityID = jPrj.getModelID(res);
				node.setAttribute("nodeEntityID", ezEntityID);
				// Registered so the state-manager update at the end of loadGraph can refresh this
				// node.
				wuStateListener.getWuPartStateManager().register(ezEntityID, node);
			}else{
				// Nodes without a resolved resource get no entity id, so getApplicableInputType
				// returns null for them.
				node.setAttribute("HAS_PROPERTIES_IN_PROPVIEW",Boolean.FALSE);
			}
				 
		}
	}
	
	private void drawRelations(){
		for(String relationType : relations.keySet()){
			L.debug("relation : {}", relationType);
			List<Triplet<String, Integer, Integer>> values = relations.get(relationType);
			// Each triplet yields an edge from the owning class node to the field's type class
			// node.
			for(Triplet<String, Integer, Integer> fieldDet : values){
				L.debug("Field: {}", fieldDet.getFirst());
				Integer typeClsId = fieldDet.getSecond();
				TSENode typeClsNode = classesTSNode.get(typeClsId);
				Integer clsId = fieldDet.getThird();
				TSENode clsNode = classesTSNode.get(clsId);
				if(typeClsNode != null && clsNode != null){
					makeEdge(clsNode, typeClsNode, relationType);
				}
				else {
					// Relations with an end that has no node are only logged, and no edge is made.
					L.debug("ClassNode or TypeClassNode not found!! {} or {}",
							clsId, typeClsId);
				}
			}
		}
	}
	
	/**
	 * relationType is matched against five javax.persistence annotation names. Any other name
	 * creates no edge. Each edge gets a localized label, a color and a class marker.
	 */
	private void makeEdge(TSENode source, TSENode target, String relationType){
		TSEEdge edge = null;
		TSEEdgeLabel edgeLabel = null;
		
		if ("javax.persistence.EmbeddedId".equals(relationType)) {  
			edge = (TSEEdge)graphManager.addEdge(source, target);
			edgeLabel = (TSEEdgeLabel) edge.addLabel();
			edgeLabel.setName(Messages.getString(ERDModel.class, "embedded.edge.label")); 
			edge.setAttribute("Color", TSEColor.darkRed); 
			edge.setAttribute(CLASS_AND_EDGE_CLASS_NAME, EmbeddedId.class);
		}
		else if ("javax.persistence.OneToOne".equals(relationType)) { 
			edge = (TSEEdge)graphManager.addEdge(source, target);
			edgeLabel = (TSEEdgeLabel) edge.addLabel();
			edgeLabel.setName(Messages.getString(ERDModel.class, "oneToOne.edge.label")); 
			edge.setAttribute("Color", TSEColor.blue); 
			// Of the five relation types, only OneToOne and ManyToMany set sourceArrow.
			edge.setAttribute("sourceArrow", "true");
			edge.setAttribute(CLASS_AND_EDGE_CLASS_NAME, OneToOne.class);
		}
		else if ("javax.persistence.OneToMany".equals(relationType)) {
			edge = (TSEEdge)graphManager.addEdge(source, target);
			edgeLabel = (TSEEdgeLabel) edge.addLabel();
			edgeLabel.setName(Messages.getString(ERDModel.class, "oneToMany.edge.label")); 
			edge.setAttribute("Color", TSEColor.magenta);
			edge.setAttribute(CLASS_AND_EDGE_CLASS_NAME, OneToMany.class); 
		}
		else if("javax.persistence.ManyToOne".equals(relationType)){
			edge = (TSEEdge)graphManager.addEdge(source, target);
			edgeLabel = (TSEEdgeLabel) edge.addLabel();
			edgeLabel.setName(Messages.getString(ERDModel.class, "ManyToOne.edge.label")); 
			edge.setAttribute("Color", TSEColor.cyan);
			edge.setAttribute(CLASS_AND_EDGE_CLASS_NAME, ManyToOne.class);
		}
		else if("javax.persistence.ManyToMany".equals(relationType)){
			// a many-to-many relation is drawn only once between two classes
			boolean edgeAlreadyDraw = false;
			// The check looks for any edge already coming from target into source, whatever its
			// relation type. For example, a ManyToMany seen as B to A and then as A to B produces
			// one edge.
			List<TSEEdge> edges = source.inEdges();
			for(TSEEdge e : edges){
				if(target.equals(e.getSourceNode())){
					edgeAlreadyDraw = true;
					break;
				}
			}
			if(!edgeAlreadyDraw){
				edge = (TSEEdge)graphManager.addEdge(source, target);
				edgeLabel = (TSEEdgeLabel) edge.addLabel();
				edgeLabel.setName(Messages.getString(ERDModel.class, "manyToMany.edge.label")); 
				edge.setAttribute("Color", TSEColor.darkGreen);
				edge.setAttribute("sourceArrow", "true");
				edge.setAttribute(CLASS_AND_EDGE_CLASS_NAME, ManyToMany.class);
			}
		}
		// Edges are grouped by label text, so all edges of one relation type share a set in
		// outForGISV.
		if(edge != null){
			String lbl = edgeLabel.getText();
			Set<TSEEdge> edges = (Set) outForGISV.get(lbl);
			if(edges == null){
				edges = new HashSet<TSEEdge>();
				outForGISV.put(lbl, edges);
			}
			edges.add(edge);
			tsEdges.add(edge);
			// The tag has the form "Source - Target", for example "Order - Customer".
			edge.setAttribute("TAG_VISIBLE_ONLY_GRAPHINVENTORY", source.getText().concat(" - ".concat(target.getText())));
		} 
	}
	
	private void initGraph(){
		// graphManager must be an AnalysisGraphManager, or the cast throws.
		graph = (TSEGraph) ((AnalysisGraphManager)graphManager).addGraph();
		outForGISV.clear();
	}
	
	/**
	 * Relations and tsEdges are kept, but class data and the id-to-node map are emptied.
	 */
	public void clearModel() {
		if(classesAnnEntity != null){
			classesAnnEntity.clear();
		}
		classesTSNode.clear();
	}
	
	public void setClassesAnnEntity(Map<Integer, Object[]> classesAnnEntity) {
		this.classesAnnEntity = classesAnnEntity;
	}

	public void setRelations(Map<String, List<Triplet<String, Integer, Integer>>> relations) {
		this.relations = relations;
	}
	
	/**
	 * Reapplies the style for the current uiStyle to every node in classesTSNode.
	 */
	public void updateDrawing(){
		TSESVGImage svgImage = null;
		if(uiStyle == 2){
			svgImage = LoadTSESVGImage.loadImage(LoadSVGImages.class, "javaClass.svg");
		}
		for(TSENode node : classesTSNode.values()){
			setUIStyle(node, TSEColor.paleRed, svgImage);
		}
	}
	
	/**
	 * The name is RESOURCE_NAME plus ".java", so a missing RESOURCE_NAME gives "null.java". The
	 * method returns null when the node has no entity id.
	 */
	public EZObjectType getApplicableInputType(TSNode gNode){
		EZObjectType inputType = new EZJavaFile();
		String fileName = (String) gNode.getAttributeValue("RESOURCE_NAME");
		inputType.setName(fileName + ".java");
		EZEntityID entID = (EZEntityID) gNode.getAttributeValue("nodeEntityID");
		if(entID != null){
			inputType.setEntID(entID);
		}
		else {
			return null;
		}
		return inputType;
	}

	@Override
	public IResource getResource(TSNode gNode) {
		IResource res = null;
		String fileName = (String) gNode.getAttributeValue("RESOURCE_NAME");
		res = getResource4Node(gNode, fileName);
		return res;
	}

	// the resolved resource is cached on the node under "JAVARESOURCE"
	private IResource getResource4Node(TSNode gNode, String fileName) { 
		IResource res = (IResource)gNode.getAttributeValue("JAVARESOURCE");
		if (res == null) {
			String tag = gNode.getText();
			// The class name is the text after the last dot, so "com.a.Order" gives "Order". If
			// the text has no dot, lastIndexOf returns -1 and the whole text is used.
			String clsName = tag.substring(tag.lastIndexOf(".") + 1);
			String resName = tag + ".java";
			// A null or empty fileName keeps the resource name built from the node text.
			if(!clsName.equals(fileName) && !(fileName == null || fileName.isEmpty())) {
				L.info("className {} different from fileName {}",
						clsName, fileName);
				String packName = tag.substring(0, tag.lastIndexOf("."));
				resName = packName + fileName + ".java";
			}
			
			res = jPrj.getResource(resName + ".java", IResource.PROJECT);
			// Only a found resource is cached, so a failed lookup is repeated on each call.
			if (res != null) {
				gNode.setAttribute("JAVARESOURCE", res);
			}
		}
		return res;
	}
	
	/**
	 * Returns the array stored by drawClasses in the order start line, end line, start column, end
	 * column. Returns null for nodes without it, such as the no-results node.
	 */
	public int[] getTxtSelSg(TSNode gNode) {
		return (int[]) gNode
				.getAttributeValue("bounds: sLine, eLine, sCol, eCol");
	}
	
}
