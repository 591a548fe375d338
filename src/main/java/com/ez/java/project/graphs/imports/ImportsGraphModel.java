package com.ez.java.project.graphs.imports;

import com.ez.internal.analysis.config.inputs.EZJavaFile;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.model.EZProxyIDSg;
import com.ez.java.compiler.mem.EZJReferableKind;
import com.ez.java.compiler.mem.EZJReferenceContext;
import com.ez.java.project.graphs.rao.ExtendsRAO;
import com.ez.java.project.graphs.rao.ImplementsRAO;
import com.ez.java.project.graphs.rao.ImportInheritObject;
import com.ez.java.project.graphs.rao.ImportsRAO;
import com.ez.java.project.internal.Messages;
import com.ez.java.project.model.proxy.JavaFileProxy;
import com.ez.workspace.analysis.graph.model.AbstractAnalysisGraphModel;
import com.ez.workspace.analysis.listeners.WUStateListener;
import com.ez.workspace.model.EZProject;
import com.ez.workspace.model.segments.EZProjectIDSg;
import com.tomsawyer.drawing.geometry.shared.TSOvalShape;
import com.tomsawyer.drawing.geometry.shared.TSPolygonShape;
import com.tomsawyer.graph.TSNode;
import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;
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
 * The model for the ImportsGraph.
 *
 *
 */
public class ImportsGraphModel extends AbstractAnalysisGraphModel {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n" + //$NON-NLS-1$
	"5737-B16\n" + //$NON-NLS-1$
	"\ufffd\ufffd Copyright Acme Software Ltd. 2003, 2016.\n" + //$NON-NLS-1$
	"US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
	"restricted by GSA ADP Schedule Contract with Acme Software Ltd.\n\n"; //$NON-NLS-1$

	private static Logger L = LoggerFactory.getLogger(ImportsGraphModel.class);
	private static final int IMPORTONDEMAND_NODE_TYPE = 0;// import on demand
	private static final int CLASS_NODE_TYPE = 1;
	private static final int INTERFACE_NODE_TYPE = 2;
	private static final int SINGLEIMPORT_NODE_TYPE = 3;// single import
	private static final int IMPLEMENT_EDGE_TYPE = -1;// implementation edges
	private static final int IMPORT_EDGE_TYPE = 0;// import edges
	private static final int INHERIT_EDGE_TYPE = 1;// inheritance edges
	private static final int INNER_EDGE_TYPE = 2;// inner class edges
	public static final String JAVA_CLASSES = Messages.getString(ImportsGraphModel.class, "class.category.lbl"); //$NON-NLS-1$
	public static final String JAVA_INTERFACES = Messages.getString(ImportsGraphModel.class, "interface.category.lbl"); //$NON-NLS-1$
	public static final String JAVA_SINGLE_IMPORT = Messages.getString(ImportsGraphModel.class, "single.import.category.lbl"); //$NON-NLS-1$
	public static final String JAVA_IMPORT_ONDEMAND = Messages.getString(ImportsGraphModel.class, "import.demand.category.lbl"); //$NON-NLS-1$
	public static final String JAVA_ENUM = Messages.getString(ImportsGraphModel.class, "enum.category.lbl"); //$NON-NLS-1$
	public static final String JAVA_ENUM_CONSTANT = Messages.getString(ImportsGraphModel.class, "enum.constants.category.lbl"); //$NON-NLS-1$

	private List<ImportsRAO.IntString> importNodes;
	private List<ExtendsRAO.ExtendedClass> inheritNodes;
	private List<ImplementsRAO.ImplementedInterface> implemNodes;
	private Map nodesV;
	private List input;
	private boolean visited;
	private Map options;
	private TSNodeBuilder nodeBuilder;
	private EZProject prj;
	private WUStateListener wuStateListener = null;

	public ImportsGraphModel(TSEGraphManager graphManager) {
		importNodes = new ArrayList<ImportsRAO.IntString>();
		inheritNodes = new ArrayList<ExtendsRAO.ExtendedClass>();
		implemNodes = new ArrayList<ImplementsRAO.ImplementedInterface>();
		nodesV = new HashMap();
		visited = false;
		this.graphManager = graphManager;

	}

	/**
	 * @return the graph
	 */
	@Override
	public TSEGraph getGraph() {
		return graph;
	}

	/**
	 * @return graph manager
	 */
	@Override
	public TSEGraphManager getGraphManager() {
		return graphManager;
	}

	public Map getOutForStructView() {
		return outForGISV;
	}

	/**
	 * mounts the graph and the relation between him and the graphManager
	 */
	private void initGraph() {
		graph = (TSEGraph) graphManager.addGraph(1000);
		outForGISV.clear();
	}

	/**
	 * Set the state listener for that particular graph.
	 * @param wuStateListener
	 */
	public void setStateListener(WUStateListener wuStateListener) {
		this.wuStateListener = wuStateListener;
	}

	/**
	 * Creates the graph, the nodes & the edges
	 */
	@Override
	public void loadGraph(IProgressMonitor monitor) {
		initGraph();
		nodesV.clear();
		visited = false;
		nodeBuilder = graphManager.getNodeBuilder();
		if (nodeBuilder == null) {
			nodeBuilder = new TSNodeBuilder();
			graphManager.setNodeBuilder(nodeBuilder);
		}
		nodeBuilder.setResizability(3);
		TSENode node = null;
		// Declared outside the loop, so an object of a kind none of the branches matches is filed
		// under the category of the previous object, or under a null key for the first one.
		String inventoryCategory = null;
		// Top-level objects come first so that, when an inner object is processed, its outer
		// object's node is normally already in nodesV and only an edge is added.
		List<ImportInheritObject> inpSortedList = this.getSortedInputList();
		monitor.beginTask(Messages.getString(ImportsGraphModel.class, "drawingNodes.task.text"), -1); //$NON-NLS-1$
		L.trace("load graph: {}", inpSortedList);
		for (Iterator iterr = inpSortedList.iterator(); iterr.hasNext();) {
			ImportInheritObject obj = (ImportInheritObject) iterr.next();
			String nodeName = obj.getName();
			L.debug("type node: {} package: {} node name: {}", new Object[] { obj.getKind(), obj.getPackage(), nodeName });
			String tooltip = obj.getQualifiedName();

			// Anonymous kinds are skipped entirely: they get no node, no inventory entry and no
			// edge analysis.
			if (obj.getKind() != EZJReferableKind.ANONYMOUS.ordinal()) {// this is the case for anonymous classes
				// Nodes are keyed by qualified name, so an entry made earlier as an import or
				// supertype target is reused and relabelled here instead of being drawn twice.
				if (!nodesV.containsKey(tooltip)) {
					node = nodeBuilder.addNode(graph);
					nodesV.put(tooltip, node);
				} else {
					node = (TSENode) nodesV.get(tooltip);					
				}
				node.setTooltipText(tooltip);
				node.setName(nodeName);
				
				IResource res = obj.getResource();
				if (res == null) {
					res = prj.getResource(node.getTooltipText(), 4);					
				}
				if (res != null) {
					node.setAttribute("GOTOSOURCE", Boolean.TRUE); //$NON-NLS-1$
					node.setAttribute("JAVARESOURCE", res); //$NON-NLS-1$
					registerEZEntityID(res, node);
				}				
				// Classes, interfaces and enums are dropped from the single-import category
				// because an earlier import may have filed the same node there; enum constants
				// keep that entry.
				if (obj.getKind() == EZJReferableKind.CLASS.ordinal()) {
					inventoryCategory = JAVA_CLASSES;
					node.setAttribute("Fill_Color", TSEColor.gray); //$NON-NLS-1$
					removeFromGISV(node);
				}
				if (obj.getKind() == EZJReferableKind.INTERFACE.ordinal()) {
					inventoryCategory = JAVA_INTERFACES;
					node.setShape(TSOvalShape.getInstance());
					node.setAttribute("Fill_Color", TSEColor.yellow); //$NON-NLS-1$
					removeFromGISV(node);
				}

				if (obj.getKind() == EZJReferableKind.ENUM.ordinal()) {
					inventoryCategory = JAVA_ENUM;
					node.setShape(TSPolygonShape.getInstance("rrect")); //$NON-NLS-1$
					node.setAttribute("Fill_Color", TSEColor.yellow); //$NON-NLS-1$
					removeFromGISV(node);
				}
				if (obj.getKind() == EZJReferableKind.ENUM_CONSTANT.ordinal()) {
					inventoryCategory = JAVA_ENUM_CONSTANT;
					node.setShape(TSPolygonShape.getInstance("rrect")); //$NON-NLS-1$
					node.setAttribute("Fill_Color", TSEColor.darkGreen); //$NON-NLS-1$
				}

				/**show outer structure at the same level as inner inner in the inventory view*/
				innerClassesStruct(obj, node,tooltip);

				// A node can sit in several categories at once, because each category holds its
				// own set and adding to one does not remove it from another.
				putEntriesInGISV(inventoryCategory, node);
				this.analyzeResourceObjects(obj, nodesV, node, monitor);
			}
		}
		// Requires setStateListener to have been called, otherwise this throws after all nodes are
		// drawn.
		wuStateListener.getWuPartStateManager().update();
		L.trace("loaded");
		monitor.done();
		// From now on every new edge clears its owner before being shown, until the next load
		// resets this flag and draws its edges without that reset.
		visited = true;
		// Begins a second task on the monitor after done, leaving it open for the caller that runs
		// the import analysis.
		monitor.beginTask(Messages.getString(ImportsGraphModel.class, "importAnalysis.task.text"), -1); //$NON-NLS-1$
	}

	private void registerEZEntityID(IResource res, TSENode node) {
		EZEntityID ezEntityId = prj.getModelID(res);
		if (ezEntityId != null) {
			wuStateListener.getWuPartStateManager().register(ezEntityId, node);
		}
	}

	/**Creates the inner clasess structure: inner class by default has to be placed as the last element
	 * into the ImportObjectList for each block
	 * @param obj
	 * @param node
	 * @param tooltip
	 */
	private void innerClassesStruct(ImportInheritObject obj,TSENode node, String tooltip) {
		// Called with the map already holding this object's own node under its qualified name,
		// which the else branch relies on for the edge end.
		if (obj.getOuterStructure() != null) {
			String objTooltip = tooltip;

			ImportInheritObject outerObject = obj.getOuterStructure();			
			tooltip = outerObject.getQualifiedName();
			// The edge goes from the outer node to the inner node.
			if (nodesV.containsKey(tooltip)) {
				makeEdge((TSENode) nodesV.get(tooltip), node, INNER_EDGE_TYPE);
			} else {
				// This reassigns only the local parameter: the new node stands for the outer
				// structure, and the caller's node is untouched.
				node = nodeBuilder.addNode(graph);
				IResource res = obj.getResource();
				if (res == null) {
					// The new node has no tooltip set yet, so this lookup receives null rather
					// than a name.
					res = prj.getResource(node.getTooltipText(), 4);					
				}
				if (res != null) {
					node.setAttribute("GOTOSOURCE", Boolean.TRUE); //$NON-NLS-1$
					node.setAttribute("JAVARESOURCE", res); //$NON-NLS-1$
					registerEZEntityID(res, node);
				}
				nodesV.put(tooltip, node);
				// Looks up the inner node by its original tooltip, since the tooltip variable now
				// holds the outer name.
				makeEdge(node, (TSENode) nodesV.get(objTooltip), INNER_EDGE_TYPE);
			}
		}		
	}

	/** Relieves an input list sorted: first non-innerclasses objects, than innerclasses ones.
	 * @return
	 */
	private List<ImportInheritObject> getSortedInputList(){
		List<ImportInheritObject> sortedList = new ArrayList<ImportInheritObject>();
		List<ImportInheritObject> outerClassObjectList = new ArrayList<ImportInheritObject>();

		// Splitting on a null outer class name keeps the relative order within each group, so
		// inner objects appear after all top-level ones in input order.
		for (Iterator itr = input.iterator(); itr.hasNext();) {
			ImportInheritObject impInhObj = (ImportInheritObject) itr.next();
			if (impInhObj.getOuterClassName() == null){
				sortedList.add(impInhObj);
			}else {
				outerClassObjectList.add(impInhObj);
			}			
		}
		for (Iterator it = outerClassObjectList.iterator(); it.hasNext();){
			ImportInheritObject impInhObj = (ImportInheritObject) it.next();
			sortedList.add(impInhObj);
		}
		return sortedList;
	}

	/** Analyzes for each single node (file) the node Object, which stores the information to be manipulated.
	 * The node objects is the result of the visit (compilation) activity.
	 * For the same file the analysis is performed according to the order: imports, inheritance and implementation.
	 * @param obj - the node object
	 * @param nodesV - temporary representation for the node: the map <qualified name of a file, the graph node representation of this file>
	 * @param node - the graph node representation of the node object
	 * @param monitor
	 */
	private void analyzeResourceObjects(ImportInheritObject obj, Map nodesV, TSENode node, IProgressMonitor monitor){
		importNodes = obj.getImports();
		// Inner structures contribute no import edges, so imports shared with the outer file are
		// drawn only once.
		if (!importNodes.isEmpty() && obj.getOuterStructure() == null){
			drawingImport(importNodes, IMPORT_EDGE_TYPE, nodesV, node);
		}
		inheritNodes = obj.getExtended();
		if (!inheritNodes.isEmpty()){
			// Supertypes are drawn only for classes and interfaces; other kinds with extends
			// entries are ignored.
			if (obj.getKind() == EZJReferableKind.CLASS.ordinal()){
				drawingInh(inheritNodes, INHERIT_EDGE_TYPE, CLASS_NODE_TYPE, nodesV, node);
			} else if (obj.getKind() == EZJReferableKind.INTERFACE.ordinal()){
				drawingInh(inheritNodes, INHERIT_EDGE_TYPE, INTERFACE_NODE_TYPE, nodesV, node);
			}
		}
		implemNodes = obj.getImplements();
		if (!implemNodes.isEmpty()){
			drawingImpl(implemNodes, IMPLEMENT_EDGE_TYPE, INTERFACE_NODE_TYPE, nodesV,node);
		}
	}

	/** Adds a new node for each single node (object import) and a new edge among the source node defined by the node
	 * (import type) and the new node.
	 * Each node placed at the end of the edge will be shown eventually in the structure view.
	 * @param initListInp
	 * @param type
	 * @param nodesVisit
	 * @param node
	 */
	private void drawingImport(List<ImportsRAO.IntString> initListInp, int type, Map nodesVisit, TSENode node){
		TSENode tsnode = null;
		for (Iterator iterr = initListInp.iterator(); iterr.hasNext();) {
			ImportsRAO.IntString intStrng = (ImportsRAO.IntString) iterr.next();
			int structType = intStrng.getStructureKind();
			L.debug("{}", structType);
			String tooltip = intStrng.getImportName();
			String names = this.getLastIndex(tooltip);
			int typeNode = IMPORTONDEMAND_NODE_TYPE;

			int typee = intStrng.getImportKind();
			// The options map must hold a Boolean under "imported", otherwise this throws; the
			// same holds for "inherited" and "implemented" below.
			boolean hasImportOption = ((Boolean) options.get("imported")).booleanValue(); //$NON-NLS-1$
			//import on demand e.g. import utilities.writing.*;
			if (typee == EZJReferenceContext.ONDEMAND_IMPORT.ordinal()){
				// Only the label gains the suffix; the map key stays the bare import name, so
				// "a.b" shows as "b.*" but is stored under "a.b".
				names = names.concat(".*");
				if (nodesVisit.containsKey(tooltip)){
					if (hasImportOption){
						makeEdge(node, (TSENode) nodesVisit.get(tooltip), type);
					}
				} else {
					typeNode = IMPORTONDEMAND_NODE_TYPE;
					if ((hasImportOption)){
						tsnode = makeNode(names, typeNode, tooltip);
						makeEdge(node, tsnode, type);
						nodesVisit.put(tooltip, tsnode);
					}
				}
				//single import
			} else {
				if (nodesVisit.containsKey(tooltip)){
					if (hasImportOption){
						makeEdge(node, (TSENode) nodesVisit.get(tooltip), type);
					}
				} else {
					if (structType == EZJReferableKind.CLASS.ordinal()){
						typeNode = CLASS_NODE_TYPE;
					} else if (structType == EZJReferableKind.INTERFACE.ordinal()){
						typeNode = INTERFACE_NODE_TYPE;
					} else {
						typeNode = SINGLEIMPORT_NODE_TYPE;
					}
					if (hasImportOption){
						tsnode = makeNode(names, typeNode, tooltip);
						makeEdge(node, tsnode, type);
						nodesVisit.put(tooltip, tsnode);
					} else {
						// classes and interfaces still get a node even without the import option
						if ((typeNode != IMPORTONDEMAND_NODE_TYPE) && (typeNode != SINGLEIMPORT_NODE_TYPE)){
							tsnode = makeNode(names, typeNode, tooltip);
							nodesVisit.put(tooltip, tsnode);
						}
					}
				}
			}
		}	
	}

	/** Adds a new node for each single node (inherited class) and a new edge among the source node defined by the node
	 * (import type) and the new node.
	 * Each node placed at the end of the edge will be shown eventually in the structure view.
	 * @param initListInp
	 * @param typeEdge
	 * @param typeNode
	 * @param nodesVisit
	 * @param node
	 */
	private void drawingInh(List<ExtendsRAO.ExtendedClass> initListInp, int typeEdge, int typeNode, Map nodesVisit, TSENode node){
		TSENode tsnode = null;
		for (Iterator iterr = initListInp.iterator(); iterr.hasNext();) {
			ExtendsRAO.ExtendedClass extendInput = (ExtendsRAO.ExtendedClass) iterr.next();
			String className = extendInput.getClassName();
			String pack = extendInput.getClassPackage();
			String fullName = "";
			// If the class name already holds the package prefix it is taken as the full name, and
			// the package is cleared so the prefix test below is skipped.
			if (pack != null && !className.contains(pack.concat("."))){
				fullName = pack.concat(".").concat(className);
			} else {
				pack = "";
				fullName = className;
			}
			String inventoryCategory = null;
			boolean found = false;
			boolean hasInheritOption = ((Boolean) options.get("inherited")).booleanValue();//$NON-NLS-1$
			Set keyNames = nodesVisit.keySet();
			// This is a linear scan of all keys, because a simple-name match has to be accepted
			// when the stored key is fully qualified or has a different prefix.
			for (Iterator it = keyNames.iterator(); it.hasNext();){
				String itName = (String) it.next();
				String itNameLast = this.getLastIndex(itName);
				// Matches either the exact full name or the same last segment, so "Foo" matches
				// the key "x.y.Foo".
				if (fullName.equals(itName) || className.equals(itNameLast)){
					// Compared by reference: the test only passes over pack when it is the literal
					// set above, not every empty string.
					if ((pack != "") && (!itName.contains(pack.concat(".")))){
						continue;
					}
					if (nodesVisit.containsKey(itName)){
						found = true;
						tsnode = (TSENode) nodesVisit.get(itName);
					} else if (nodesVisit.containsKey(fullName)){
						found = true;
						tsnode = (TSENode) nodesVisit.get(fullName);
					}
					// typeNode holds CLASS_NODE_TYPE or INTERFACE_NODE_TYPE, while these tests use
					// the ordinals of EZJReferableKind, so which branch runs depends on those two
					// values lining up.
					if (typeNode == EZJReferableKind.CLASS.ordinal()){
						if (hasInheritOption){
							makeEdge(node, tsnode, typeEdge);
						}
					} else if (typeNode == EZJReferableKind.INTERFACE.ordinal()){ // se la trovo come interfaccia -> --
						// When the extending object is an interface, its own node is reshaped, not
						// the supertype node.
						node.setShape(TSOvalShape.getInstance());
						node.setAttribute("Fill_Color", TSEColor.yellow); //$NON-NLS-1$
						inventoryCategory = JAVA_INTERFACES;
						if (hasInheritOption){
							makeEdge(node, tsnode, typeEdge);
						}
					}
					// A match that passes the name tests but finds neither key leaves found false,
					// so the scan goes on and may end in a new node.
					if (found){
						break;
					}
				}
			}
			if (!found){
				// New supertype nodes are keyed by the full name, which is the package plus the
				// class name when the name did not already carry the package.
				tsnode = makeNode(className, typeNode, fullName);
				if (hasInheritOption){
					makeEdge(node, tsnode, typeEdge);
				}
				nodesVisit.put(fullName, tsnode);
				if (typeNode == EZJReferableKind.CLASS.ordinal()){
					inventoryCategory = JAVA_CLASSES;
				} else if (typeNode == EZJReferableKind.INTERFACE.ordinal()){
					inventoryCategory = JAVA_INTERFACES;
				}
				putEntriesInGISV(inventoryCategory, tsnode);
			}
		}
	}

	/** Adds a new node for each single node (implemented interface) and a new edge among the source node defined by the node
	 * and the new node.
	 * Each node placed at the end of the edge will be shown eventually in the structure view.
	 * @param initListInp
	 * @param typeEdge
	 * @param typeNode
	 * @param nodesVisit
	 * @param node
	 */
	private void drawingImpl(List<ImplementsRAO.ImplementedInterface> initListInp, int typeEdge, int typeNode, Map nodesVisit, TSENode node){
		// Declared outside the loop, but every iteration assigns it before use.
		String fullName = "";
		TSENode tsnode = null;
		for (Iterator iterr = initListInp.iterator(); iterr.hasNext();) {
			ImplementsRAO.ImplementedInterface implInput = (ImplementsRAO.ImplementedInterface) iterr.next();
			String interfName = implInput.getInterfaceName();
			String pack = implInput.getInterfacePackage();
			if ((pack != null) && (!interfName.contains(pack.concat(".")))){
				fullName = pack.concat(".").concat(interfName);
			}else{
				pack = "";
				fullName = interfName;
			}
			String inventoryCategory = null;
			boolean found = false;
			boolean hasImplementOption = ((Boolean) options.get("implemented")).booleanValue();//$NON-NLS-1$
			Set keyNames = nodesVisit.keySet();
			for (Iterator it = keyNames.iterator(); it.hasNext();){
				String itName = (String) it.next();
				String itNameLast = this.getLastIndex(itName);
				if (fullName.equals(itName) || interfName.equals(itNameLast)){
					if ((pack != "") && (!itName.contains(pack.concat(".")))){
						continue;
					}
					if (nodesVisit.containsKey(itName)){
						found = true;
						tsnode = (TSENode) nodesVisit.get(itName);
					} else if (nodesVisit.containsKey(fullName)){
						found = true;
						tsnode = (TSENode) nodesVisit.get(fullName);
					}
					// tsnode may still hold the node from an earlier interface in this list when
					// nothing was found this time, so that node is restyled again.
					if (tsnode != null){//solo se non e' nullo faccio il formating -> oppure se la trovo come interfaccia -> --
						tsnode.setShape(TSOvalShape.getInstance());
						tsnode.setAttribute("Fill_Color", TSEColor.yellow); //$NON-NLS-1$
						// Any node found as an implemented interface is shown as an interface and
						// leaves the single-import category, even if it was first created as a
						// class or import.
						removeFromGISV(tsnode);
						if (hasImplementOption){
							makeEdge(node, tsnode, typeEdge);
						}
					}
					if (found){
						break;
					}
				} else {
					L.debug("not found");
				}
			}
			if (!found){
				tsnode = makeNode(interfName, typeNode, fullName);
				if (hasImplementOption){
					makeEdge(node, tsnode, typeEdge);
				}
				nodesVisit.put(fullName, tsnode);
			}
			// Runs for both found and new nodes, so every implemented interface ends up in the
			// interface category.
			inventoryCategory = JAVA_INTERFACES;
			putEntriesInGISV(inventoryCategory, tsnode);
		}
	}

	/** Adds a new node with graphic representation based on the params
	 * @param name
	 * @param type
	 * @param tooltip
	 * @return
	 */
	private TSENode makeNode(String name, int type, String tooltip){
		TSENode tsNode = nodeBuilder.addNode(getGraph());
		tsNode.setName(name);
		tsNode.setTooltipText(tooltip);
		if ((type == CLASS_NODE_TYPE) || (type == INTERFACE_NODE_TYPE)){
			IResource res = null;
			// Resolves the source by appending ".java" to the qualified name, for example "a.b.C"
			// becomes "a.b.C.java"; nodes with no match are marked as having no properties view.
			res = prj.getResource(new StringBuilder(String.valueOf(tooltip)).append(".java").toString(), 4);
			if (res != null) {
				tsNode.setAttribute("JAVARESOURCE", res); //$NON-NLS-1$
				tsNode.setAttribute("GOTOSOURCE", Boolean.TRUE); //$NON-NLS-1$
				registerEZEntityID(res, tsNode);
			} else {
				tsNode.setAttribute("HAS_PROPERTIES_IN_PROPVIEW", Boolean.FALSE);
			}
		}
		String inventoryCategory = null;
		// Any other type value leaves the category null, so the node is filed under a null key.
		switch (type) {

		case IMPORTONDEMAND_NODE_TYPE:
			tsNode.setAttribute("Fill_Color", TSEColor.darkCyan); //$NON-NLS-1$
			inventoryCategory = JAVA_IMPORT_ONDEMAND;
			break;
		case CLASS_NODE_TYPE:
			tsNode.setAttribute("Fill_Color", TSEColor.darkGray); //$NON-NLS-1$
			inventoryCategory = JAVA_CLASSES;
			break;
		case INTERFACE_NODE_TYPE:
			tsNode.setShape(TSOvalShape.getInstance());
			tsNode.setAttribute("Fill_Color", TSEColor.yellow); //$NON-NLS-1$
			inventoryCategory = JAVA_INTERFACES;
			break;
		case SINGLEIMPORT_NODE_TYPE:
			tsNode.setAttribute("Fill_Color", TSEColor.darkCyan); //$NON-NLS-1$
			inventoryCategory = JAVA_SINGLE_IMPORT;
			break;
		}
		putEntriesInGISV(inventoryCategory, tsNode);
		return tsNode;
	}

	/** Adds a new edge with graphic representation based on the params
	 * @param stratNode
	 * @param endNode
	 * @param type
	 */
	private TSEEdge makeEdge(TSENode stratNode, TSENode endNode, int type){
		// Edges are added through the graph manager, not the current graph, so the manager decides
		// which graph owns them.
		TSEEdge edge = (TSEEdge) graphManager.addEdge(stratNode, endNode);
		// Inheritance edges match no case and keep the default style and color.
		switch (type) {
		case IMPLEMENT_EDGE_TYPE:
			edge.setAttribute("Edge_Style", 0); //$NON-NLS-1$
			edge.setAttribute("Color", TSEColor.red); //$NON-NLS-1$
			break;
		case IMPORT_EDGE_TYPE:
			edge.setAttribute("Edge_Style", 3); //$NON-NLS-1$
			edge.setAttribute("Color", TSEColor.gray); //$NON-NLS-1$
			break;
		case INNER_EDGE_TYPE://fra i nodi outer e inner structures
			edge.setAttribute("Edge_Style", 0); //$NON-NLS-1$
			edge.setAttribute("Color", TSEColor.blue); //$NON-NLS-1$
			break;	
		}
		if (visited) {
			edge.getOwner().clear();
			edge.setVisible(true);
		} else {
			edge.setVisible(true);
		}
		return edge;
	}

	/**
	 * Put an entry in the list for GISV.
	 * @param inventoryCategory - the category of the node
	 * @param tsNode - the node to put for the given category
	 */
	private void putEntriesInGISV(String inventoryCategory, TSENode tsNode) {
		// Categories are created lazily, so a category never seen has no entry rather than an
		// empty set.
		Set<TSENode> nodes = (Set<TSENode>) outForGISV.get(inventoryCategory);
		if (nodes == null) {
			nodes = new HashSet<TSENode>();
			outForGISV.put(inventoryCategory, nodes);
		}
		nodes.add(tsNode);
	}

	/**
	 * @param graph
	 *            the graph to set
	 */
	@Override
	public void setGraph(TSEGraph graph) {
		this.graph = graph;
	}
	/**
	 * @param input
	 *            establish the input data for drawing a graph
	 */
	public void setInput(List input) {
		this.input = input;
		if (input == null || input.isEmpty()) {
			L.warn("No input");
		}
	}

	/**
	 * Returns the text after the last dot, or the whole string when there is none; for example
	 * "a.b.C" gives "C". Throws on a null name.
	 */
	public static String getLastIndex(String filename) {
		String a_filename = filename;
		int pos = a_filename.lastIndexOf(".");
		if (pos != -1) {
			a_filename = a_filename.substring(pos + 1, a_filename.length());
		}
		return a_filename;
	}

	/**
	 * @param options
	 *            set the user options for drawing the graph nodes
	 */
	public void setOptions(Map options) {
		this.options = options;
	}

	/**
	 * @param tsnode
	 */
	private void removeFromGISV(TSENode tsnode){
		Set set = (Set) outForGISV.get(JAVA_SINGLE_IMPORT);
		if ((set != null) && (!set.isEmpty()) && (set.contains(tsnode))){
			set.remove(tsnode);
			if (set.isEmpty()){
				// An emptied category is removed so the category shows as absent, the same as one
				// that was never filled.
				outForGISV.remove(JAVA_SINGLE_IMPORT); 
			}
		}
	}


	public EZObjectType getApplicableInputType(TSNode gNode) {
		EZObjectType inputType = null;
		// Only nodes with a stored resource yield a type; nodes made from import or supertype
		// names without a matching file return null.
		IResource res = (IResource) gNode.getAttributeValue("JAVARESOURCE");
		EZEntityID entID = new EZEntityID();
		if (res != null){
			EZProjectIDSg prjSg = new EZProjectIDSg(prj);
			String fileName = res.getName();
			JavaFileProxy proxy = new JavaFileProxy(res);
			EZProxyIDSg proxySg = new EZProxyIDSg(proxy, fileName);
			entID.addSegment(prjSg);
			entID.addSegment(proxySg);
			inputType = new EZJavaFile();
			if (fileName.endsWith(".java")) {
				inputType.setName(fileName);	
			} else {
				// Resource names without the extension are given ".java" so the input type always
				// names a Java file.
				inputType.setName(new StringBuilder(String.valueOf(fileName)).append(".java").toString());
			}
			inputType.setEntID(entID);
		} else {
			L.error("resource not found for tsNode: {}", gNode.getText());
		}	
		return inputType;
	}

	@Override
	public void dispose() {
		// After this, loadGraph would fail on the null map, so the model is not meant to be
		// reloaded once disposed.
		nodesV = null;
		super.dispose();
	}

	public void setProject(EZProject prj){
		this.prj = prj; 
	}
}
