/*
 * Builds a TS call-graph drawing for one Java method by asking the Wazi proxy service for
 * call-graph JSON and turning its nodes and edges into TSENodes and TSEEdges. loadGraph is the
 * entry point. It reads the project from the analysis's first input and runs initGraph to create a
 * fresh graph and reset the legend sets. drawCg then points cg at that graph and calls
 * drawJavaCallgraph. The two legend-info objects supply the styling for nodes and edges, and are
 * added to the legend sets as items are drawn. updateDrawing reapplies setNodeUI so node styling
 * follows the current uiStyle.
 */
package com.ez.java.project.graphs.callGraph.java.wazi;

import com.ez.graphs.viewer.odb.ui.ResolutionBasedGraphModel;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.utils.LogUtil;
import com.ez.internal.utils.ServiceUtils;
import com.ez.java.project.graphs.callGraph.images.LoadSVGImages;
import com.ez.java.project.internal.Messages;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.workspace.analysis.AbstractSharedAnalysis;
import com.ez.workspace.analysis.graph.AnalysisGraphManager;
import com.ez.workspace.analysis.graph.LoadTSESVGImage;
import com.ez.workspace.analysis.graph.model.IGraphEdgeLegendInfo;
import com.ez.workspace.analysis.graph.model.IGraphNodeLegendInfo;
import com.ez.workspace.model.segments.EZSourceProjectIDSg;
import com.ez.workspace.utils.LevelObject;
import com.tinkerpop.blueprints.impls.orient.OrientExtendedGraph;
import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;
import com.tomsawyer.graphicaldrawing.awt.TSESVGImage;
import com.tomsawyer.graphicaldrawing.builder.TSNodeBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaWaziCallGraphModel extends ResolutionBasedGraphModel{

	public static final String COPYRIGHT =
		"\n\nLicensed Materials - Property of Example Vendor\n5737-B16\n\ufffd Copyright Example Vendor 2003, 2021.\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

	private static final Logger LOGGER = LoggerFactory.getLogger(JavaWaziCallGraphModel.class);

	/**
	 * Project of the analysed entity, set by loadGraph before the graph is built.
	 */
	private ProjectInfo ezsourcePrj= null;
	/**
	 * Supplies the input entity and, through a cast to JavaWaziCallGraphAnalysis in
	 * drawJavaCallgraph, the query options; dispose sets it to null.
	 */
	protected AbstractSharedAnalysis analysis;
	
	//The label and color to be used for the legend
	private IGraphNodeLegendInfo legendJavaMethodInfoNode = new IGraphNodeLegendInfo() {
		// Stored on every node built here as the class_name attribute.
		public Class getNodeTypeClass() {
			return JavaWaziNode.class; 
		}
		
		public TSEColor getTSEColor() {
			return new TSEColor(100,149,237); //Java Method color
		} 
		
		public String getLegendLabel() {
			return Messages.getString(JavaWaziCallGraphModel.class, "legend.label.method.node"); //$NON-NLS-1$
		}
		
		public String getLegendImagePath() {
			return "icons/legend/WaziMethod.png"; //$NON-NLS-1$
		}
		
		// Loaded as the SVG image of each method node in getOrCreateTSNode.
		public String getGraphImagePath() {
			return "JavaMethod.svg"; //$NON-NLS-1$
		}
		
		public String getColorboxImagePath() {
			return "icons/legend/ColorBrick_CornflowerBlue.gif"; //$NON-NLS-1$
		}
	};
	
	/**
	 * Style for call edges; the same object is added to the edge legend set whenever a new edge is
	 * drawn.
	 */
	private IGraphEdgeLegendInfo legendJavaMethodInfoEdge = new IGraphEdgeLegendInfo() {
		public TSEColor getTSEColor() {
			return new TSEColor(0,0,0); //Black
		} 
		
		public String getLegendLabel() {
			return Messages.getString(JavaWaziCallGraphModel.class, "legend.label.method.edge"); //$NON-NLS-1$
		}
		
		 
		
		// Besides the legend, this path is passed to LoadTSESVGImage to give each new edge its
		// uiImage.
		public String getLegendImagePath() {
			return "icons/legend/rightContinousBlackArrow.gif"; //$NON-NLS-1$
		}
	};

	/**
	 * Alias of the inherited graph, assigned in drawCg; every node and edge from the service is
	 * added to it.
	 */
	protected TSEGraph cg;
	
	/**
	 * Attribute key for a set of child graphs; initGraph removes it, and getGraphs falls back to
	 * the main display graph while it is absent.
	 */
	public static final String CHILDREN_GRAPHS = "child_graphs"; //$NON-NLS-1$
	public static final String INVENTORY_MAP_ATTRIBUTE = "outForGISV"; //$NON-NLS-1$
	/**
	 * Attribute key of each graph's level map, which dispose clears.
	 */
	public static final String TS_LEVEL_MAP = "levelMap"; //$NON-NLS-1$
	/**
	 * Node attribute holding the node label, which drawJavaCallgraph sets to the method's class
	 * name.
	 */
	public static final String TSMEMBER_TYPE = "TS MEMBER TYPE"; //$NON-NLS-1$
	
	/**
	 * Creates the model for the given graph manager and analysis.
	 * 
	 * @param graphManager
	 * @param analysis
	 */
	public JavaWaziCallGraphModel(AnalysisGraphManager graphManager, AbstractSharedAnalysis analysis) {
		this.graphManager = graphManager;
		this.analysis = analysis;
	}
	
	/**
	 * Creates a new graph through the graph manager and resets the shared legend sets, registering
	 * them again as manager attributes so the legend sees what later nodes and edges add to them.
	 * Batik is initialised first because nodes and edges load SVG images. Event firing is turned
	 * off before any nodes are added.
	 */
	protected void initGraph() {
		// make sure batik is initialized
		if (!TSESVGImage.isBatikInitialized()) {
			TSESVGImage.initBatik();
		}
		// create the graph
		graph =  (TSEGraph)((AnalysisGraphManager)graphManager).addGraph();
		
		if (outForGISV != null) {
			outForGISV.clear();
		}
		// default settings
		graphManager.getEventManager().setFireEvents(false);

		// legend is empty
		nodeTypesSetForLegend.clear(); 
		graphManager.setAttribute("node types set for legend", nodeTypesSetForLegend);
		
		edgeTypesSetForLegend.clear(); 
		graphManager.setAttribute("edge types set for legend", edgeTypesSetForLegend);

		restrictionTypesSetForLegend.clear(); 
		graphManager.setAttribute("restriction types set for legend", restrictionTypesSetForLegend);
		graphManager.removeAttribute(CHILDREN_GRAPHS);
		
		if (outForGISV != null) {
			outForGISV.clear();
		}
		

		edgeTypesSetForLegend.clear();
		restrictionTypesSetForLegend.clear();
		
		TSNodeBuilder nodeBuilder = graphManager.getNodeBuilder();
		nodeBuilder.setResizability(3);
	}
	
	/**
	 * Returns the child graphs when the CHILDREN_GRAPHS attribute holds a set, otherwise a
	 * one-element list with the main display graph; a present but empty set yields an empty list.
	 */
	public List<TSEGraph> getGraphs() {
		List<TSEGraph> graphsList = new ArrayList<TSEGraph>(); 
		TSEGraph mainGraph = (TSEGraph) graphManager.getMainDisplayGraph();

		Set<TSEGraph> childGraphs = (Set<TSEGraph>) graphManager.getAttributeValue(CHILDREN_GRAPHS);
		
		if (childGraphs != null) {
			graphsList.addAll(childGraphs);
		} else
			graphsList.add(mainGraph);

		return graphsList;
	}	
	
	
	/**
	 * Requires the analysis's first input to be an EZEntityID carrying an EZSourceProjectIDSg. The
	 * monitor is sized 80+160 = 240 ticks, of which 100 go to drawCg. initGraph replaces the graph
	 * field, so it must run before the project attribute is set on the graph.
	 */
	public void loadGraph(IProgressMonitor pmonitor) {
		SubMonitor monitor = SubMonitor.convert(pmonitor, 80+160);
		
		// compute graph
		monitor.setTaskName(Messages.getString(JavaWaziCallGraphModel.class, "loading.graph")); //$NON-NLS-1$
		EZEntityID  entID = (EZEntityID)analysis.getInputs().get(0);
		EZSourceProjectIDSg prgSg = entID.getSegment(EZSourceProjectIDSg.class);
		this.ezsourcePrj = prgSg.getProjectInfo();
		EZSourceProjectIDSg prjIdSg = new EZSourceProjectIDSg(ezsourcePrj);
		initGraph();
		graph.setAttribute("MAINFRAME_PROJECT_ID_SG", prjIdSg); 		
		drawCg(ezsourcePrj.getName(), monitor.newChild(100));				
	}
	
	/**
	 * @param prjName
	 * @param pmonitor
	 */
	private void drawCg(String prjName, SubMonitor pmonitor) {
		// Cancellation is checked before the build and again after it, so a cancelled run reports
		// no work.
		SubMonitor monitor = SubMonitor.convert(pmonitor, 100);
		
		cg = graph;
		
		if (!monitor.isCanceled()) {
			long start = System.currentTimeMillis();
			LOGGER.debug("start cg ts build"); //$NON-NLS-1$
			drawJavaCallgraph();			
			LOGGER.debug("end tsBuild in {} ms", System.currentTimeMillis() - start);
		}
		if (monitor.isCanceled()) {
			return;
		}		
		monitor.worked(100);
	}

	/**
	 * Create a new TSENode for a Java method in the given TSE graph.
	 *  
	 * @param gr The TSEGraph where to add the node
	 * @param nodeName The name used to identify the TSENode inside the graph
	 * @param nodeLabel The node label (will be displayed in the drawing)
	 * @return The created TSENode
	 */
	private TSENode getOrCreateTSNode(TSEGraph gr, String nodeName, String nodeLabel) {
		
		// A new node is added on every call, with no lookup by name, so each JavaWaziNode yields
		// one drawn node.
		TSENode node = (TSENode) gr.addNode();
		node.setAttribute("class_name", legendJavaMethodInfoNode.getNodeTypeClass());

		TSESVGImage svgimage = (TSESVGImage) LoadTSESVGImage.loadImage(LoadSVGImages.class, legendJavaMethodInfoNode.getGraphImagePath());
		node.setAttribute("uiImage",svgimage);
		node.setAttribute("Fill_Color", legendJavaMethodInfoNode.getTSEColor()); //$NON-NLS-1$
		node.setAttribute("Color", TSEColor.white); //$NON-NLS-1$
		
		if (nodeTypesSetForLegend != null)
			nodeTypesSetForLegend.add(legendJavaMethodInfoNode);
		
		node.setAttribute(TSMEMBER_TYPE, nodeLabel);
		// Styling reads the uiImage and Color attributes, so it must follow their assignment
		// above.
		setNodeUI(node);
		node.setName(nodeName);
		putEntriesInGISV(graphManager, nodeLabel, node);
		
		return node;
	}

		
	/*
	 * The graph contains edges only between existing TSNodes!
	 */
	private TSEdge getOrCreateTSEdge(TSENode from, TSENode to) {
		TSEEdge edge = null;
		// When from already has an edge to to, nothing is added and null is returned, so a call
		// pair repeated by the service gives one drawn edge.
		if (!edgeExists(from, to)) {
			edge =  (TSEEdge) graphManager.getEdgeBuilder().addEdge(graphManager,from, to);
			
			
			TSESVGImage svgimage = (TSESVGImage) LoadTSESVGImage.loadImage(LoadSVGImages.class, legendJavaMethodInfoEdge.getLegendImagePath());
			edge.setAttribute("uiImage",svgimage);
			edge.setAttribute("Fill_Color", legendJavaMethodInfoEdge.getTSEColor()); //$NON-NLS-1$
			edge.setAttribute("Color", TSEColor.black); //$NON-NLS-1$ 
			if (edgeTypesSetForLegend != null)
				edgeTypesSetForLegend.add(legendJavaMethodInfoEdge);
		}
		
		return edge;
	}
	
	/**
	 * Obtain the call graph from the Wazi proxy service and draw the ts graph.
	 * */
	protected void drawJavaCallgraph() {
		
		
		JavaWaziQueryUtils jwqu = new JavaWaziQueryUtils();
		String json = null;
		
		try {
			// Calls the service with the project name and the packageTxt, classNameTxt,
			// methodNameTxt and depthTxt options, the same keys the wizard fills. depthTxt must
			// hold an Integer or null, otherwise the cast throws and the catch reports it.
			IWaziProxyServiceFacade service = ServiceUtils.getService(IWaziProxyServiceFacade.class);			
			Map options = ((JavaWaziCallGraphAnalysis)analysis).getOptions();
			
			EZEntityID  entID = (EZEntityID)analysis.getInputs().get(0);
			EZSourceProjectIDSg prgSg = entID.getSegment(EZSourceProjectIDSg.class);
			ProjectInfo projectInfo = prgSg.getProjectInfo();
			
			// get the call graph json for the selected method
			json = service.getJavaCallGraph(projectInfo.getName(), (String) options.get("packageTxt"), (String) options.get("classNameTxt"), (String) options.get("methodNameTxt"), (Integer) options.get("depthTxt"));
			
			// A null or blank response ends the draw silently, leaving an empty graph.
			if (json == null || json.trim().isEmpty())
				return;
			
			JavaWaziGraph jwGraph = jwqu.obtainNodesFromJson(json);
			Collection<JavaWaziNode> nodes = jwGraph.getNodes().values();
			ArrayList<TSENode> tseNodes = new ArrayList<TSENode>(nodes.size());
			// A response that parses but has no nodes and no edges raises a warning showing the
			// query inputs and the raw JSON.
			if (nodes.isEmpty() && jwGraph.getEdges().isEmpty()) {
				LogUtil.displayErrorMessage(
						new Status(IStatus.WARNING,
								"com.ez.java.project", 
								Messages.getString(JavaWaziCallGraphModel.class, "empty.response.warn", 
										new String[] {
												projectInfo.getName(), 
												(String) options.get("packageTxt"), 
												(String) options.get("classNameTxt"), 
												(String) options.get("methodNameTxt"), 
												String.valueOf((Integer) options.get("depthTxt")),
												json}),
								null),
						false);
				return;
			}
			// add a node for each method
			for (JavaWaziNode node : nodes) {
				// The node name joins class and method: class com.a.B with method run gives
				// com.a.B::run, while the label is just com.a.B. setNode keeps the drawn node on
				// the JavaWaziNode so the edge loop can reach it.
				TSENode tsNode = getOrCreateTSNode(cg, node.getClassName() + "::" + node.getMethodName(), node.getClassName());
				tseNodes.add(tsNode);
				node.setNode(tsNode);
			}
			
			for (JavaWaziEdge edge : jwGraph.getEdges()) {
				// Edges missing either end are skipped; the others link the TS nodes stored on
				// their ends by the loop above.
				if (edge.getFrom() == null || edge.getTo() == null) continue;
				getOrCreateTSEdge(edge.getFrom().getNode(), edge.getTo().getNode());
			}
			
		}catch (Exception e) {
			// Any failure, whether in the service lookup, the call or the parsing, is shown as an
			// error with the JSON text and the exception text; the JSON is null when the service
			// call itself failed.
			LogUtil.displayErrorMessage(new Status(IStatus.ERROR,"com.ez.java.project",
					Messages.getString(WaziProxyServiceFacadeImpl.class, "parse.json.error", new String[] {json, e.toString()}), null),
					false);
		}
	}
	
	/**
	 * Check if an edge already exists between two nodes
	 * @param sourceNode
	 * @param node
	 * @return True if a TSEEdge exists. False else.
	 */
	private boolean edgeExists(TSENode sourceNode, TSENode node) {

		TSEEdge e = null;

		// Scans the edges built from the source node and reports true on the first whose target
		// equals node, so only an edge pointing to node counts.
		List<TSEEdge> outs = (List<TSEEdge>) sourceNode.buildIncidentIntergraphEdgeList(true, true, true, true, true);
		for (TSEEdge ed : outs) {
			if (ed.getTargetNode().equals(node)) {
				e = ed;
				break;
			}
		}

		if (e != null) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * SVG style applies only when uiStyle is 2 and the node has an image. Otherwise the text takes
	 * the node's Color attribute, which is white for nodes built here, and the old text color
	 * stays if Color is unset.
	 */
	public void setNodeUI(TSENode node) {
		TSESVGImage img = (TSESVGImage) node.getAttributeValue("uiImage");
		if (uiStyle == 2 && img != null) {
			node.setAttribute("uiStyle", "svg"); //$NON-NLS-1$ //$NON-NLS-2$
			node.setAttribute("Text_Color", TSEColor.black); //$NON-NLS-1$
		} else {
			node.setAttribute("uiStyle", "!svg"); //$NON-NLS-1$ //$NON-NLS-2$
			Object textColor = node.getAttributeValue("Color");
			if (textColor != null) {
				node.setAttribute("Text_Color", textColor);
			}
		}
	}	

	
	/**
	 * After the base redraw, restyles the nodes of each graph from getGraphs and of its
	 * hideOrHideFromGraph companion, so a uiStyle change reaches both sets of nodes.
	 */
	public void updateDrawing() {
		super.updateDrawing();
		
		List<TSEGraph> graphs = getGraphs();
		for (TSEGraph graph : graphs) {
			List<TSENode> nodes = graph.nodes();
			if (nodes != null) {
				for (TSENode node : nodes) {
					setNodeUI(node);
				}
			}
			
			TSEGraph hide = (TSEGraph) graph.hideOrHideFromGraph;
			if (hide != null) {
				nodes = hide.nodes();
				if (nodes != null) {
					for (TSENode node : nodes) {
						setNodeUI(node);
					}
				}	
			}
		}
	}
	
	/**
	 * Drops analysis and cg, clears each graph's level map, then hands on to the base dispose;
	 * drawJavaCallgraph cannot run after this, since it needs analysis.
	 */
	public void dispose() {
		analysis = null;
		
		cg = null;
		
		List<TSEGraph> graphs = getGraphs();
		for (TSEGraph g : graphs) {
			@SuppressWarnings("unchecked")
			Map<LevelObject, List<TSENode>> currenttsLevels = (Map<LevelObject, List<TSENode>>) g.getAttributeValue(TS_LEVEL_MAP);
			if (currenttsLevels != null) {
				currenttsLevels.clear();
				currenttsLevels = null;
			}
		}
		
		super.dispose();
	}

	/**
	 * Both overloads return null; the graph data come from the service call in drawJavaCallgraph.
	 */
	protected OrientExtendedGraph getOrientDbg() {
		return null;
	}
	
	protected OrientExtendedGraph getOrientDbg(String prjName) {
		return null;
	}
}
