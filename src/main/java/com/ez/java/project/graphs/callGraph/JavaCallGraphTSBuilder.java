/*
 * Turns a CallGraph into a Tom Sawyer drawing by walking its start nodes breadth-first through a
 * work list and creating one TSENode per CallNode, tracked by object identity in the processed
 * map. Names, tooltips, styles and node types come from the visitors, and edges are added as each
 * node's outgoing list is read. Repeated calls to a method definition or an external class are
 * merged into one edge that carries a count and a label. External method calls share one node per
 * class name, and invisible nodes are skipped by following their outgoing nodes instead.
 * graphManager, graph and outForGISV must be set before addCG runs; init supplies the menu
 * visitor, the model and the two lookup maps when they are missing, and dispose releases them all.
 */
package com.ez.java.project.graphs.callGraph;

import com.ez.common.ui.ImageDescriptorProvider;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.utils.Pair;
import com.ez.java.project.graphs.callGraph.java.CallGraph;
import com.ez.java.project.graphs.callGraph.java.JavaCallGraphModel;
import com.ez.java.project.graphs.callGraph.java.nodes.CallNode;
import com.ez.java.project.graphs.callGraph.java.nodes.ClassNode;
import com.ez.java.project.graphs.callGraph.java.nodes.DSourceNode;
import com.ez.java.project.graphs.callGraph.java.nodes.EnumNode;
import com.ez.java.project.graphs.callGraph.java.nodes.FileNode;
import com.ez.java.project.graphs.callGraph.java.nodes.InterfaceNode;
import com.ez.java.project.graphs.callGraph.java.nodes.JspFileNode;
import com.ez.java.project.graphs.callGraph.java.nodes.MethodCallNode;
import com.ez.java.project.graphs.callGraph.java.nodes.MethodDefNode;
import com.ez.java.project.graphs.callGraph.java.nodes.ResourceNode;
import com.ez.java.project.graphs.callGraph.java.nodes.ThirdPartyNode;
import com.ez.java.project.graphs.callGraph.java.visitors.AnnotationsVisitor;
import com.ez.java.project.graphs.callGraph.java.visitors.MenuOptionsVisitor;
import com.ez.java.project.graphs.callGraph.java.visitors.NodeNamesVisitor;
import com.ez.java.project.graphs.callGraph.java.visitors.NodeTypeVisitor;
import com.ez.java.project.graphs.callGraph.java.visitors.NodeVisibleVisitor;
import com.ez.java.project.graphs.callGraph.java.visitors.SettingUIVisitor;
import com.ez.java.project.internal.Activator;
import com.ez.java.project.internal.Messages;
import com.ez.workspace.analysis.graph.AnalysisGraphManager;
import com.ez.workspace.analysis.graph.gui.LegendPanel;
import com.ez.workspace.analysis.graph.model.AbstractAnalysisGraphModel;
import com.ez.workspace.analysis.graph.model.GraphFilterInfo;
import com.ez.workspace.analysis.listeners.WUPartStateManager;
import com.ez.workspace.analysis.listeners.WUStateListener;
import com.tomsawyer.graph.TSNode;
import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSEEdgeLabel;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;
import com.tomsawyer.graphicaldrawing.awt.TSEFont;
import com.tomsawyer.interactive.swing.TSSwingCanvas;
import com.tomsawyer.service.layout.TSLayoutInputTailor;

import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaCallGraphTSBuilder
{
	/** Edge Label Attribute value tag */
	private static final String Edge_Label_Attribute = "edge label";
	/** Number of hidden call nodes added as an attribute on an edge */
	private static final String Count_Attribute = "count hidden call nodes";
	/** All info about a method that is actually called */
	public final static String All_Infos_DefMethod_Attribute = "className_MethodDef";
	/**
	 * Set to true on nodes whose CallNode reports itself incomplete, and set back to FALSE when a
	 * node seen again later has become complete.
	 */
	public static final String IS_INCOMPLETE_ATTRIBUTE = "is_incomplete";
	/** suffix appended to the tooltip of an incomplete node */
	private static final String INCOMPLETE_SUFFIX = " (*)";
	
	/**
	 * Identity map from CallNode to its TSENode. A map passed in through setProcessed is reused,
	 * so nodes drawn by an earlier build are not drawn again. Two distinct CallNode objects that
	 * are equal still get separate nodes.
	 */
	Map processed;
	CallGraph cg;
	TSEGraphManager graphManager;
	TSEGraph graph;
	/**
	 * Handed to the UI and annotation visitors; the legend knows styles 0 and 2.
	 */
	int uiStyle;
	/**
	 * Map from node type to a Set of TSENodes that each build merges into. It must not be null
	 * when addCG runs.
	 */
	Map outForGISV;
	MenuOptionsVisitor moVisitor;
	WUStateListener wuStateListener;
	/**
	 * callToTS and tsToCall form a two-way lookup filled by register. init takes them from the
	 * model unless they were set beforehand.
	 */
	Map<CallNode, TSENode> callToTS;
	Map<TSENode, CallNode> tsToCall;
	/**
	 * Replaced by a fresh map on every addCG call and handed to the NodeTypeVisitor.
	 */
	Map<String, TSENode> classNodes;
	JavaCallGraphModel cgModel;
	/**
	 * One ThirdPartyNode TSENode per external class name, kept across addCG calls on the same
	 * builder so later builds reuse those nodes.
	 */
	private Map<String, TSENode> externalClasses = new HashMap<>();

	private static final Logger L = LoggerFactory.getLogger(JavaCallGraphTSBuilder.class);
	
	public JavaCallGraphTSBuilder(CallGraph cg)
	{
		this.cg = cg;
	}
	
	@SuppressWarnings("unchecked")
	public Map addCG(IProgressMonitor monitor)
	{
		init();
		
		SettingUIVisitor uiVisitor = new SettingUIVisitor();
		uiVisitor.setUIStyle(uiStyle);
		
		List workList = cg.getStartNodes();
		classNodes = new HashMap();
		
		NodeNamesVisitor namesVisitor = new NodeNamesVisitor();

		NodeTypeVisitor nodeTypeVisitor = new NodeTypeVisitor(classNodes);

		NodeVisibleVisitor visibleVisitor = new NodeVisibleVisitor();

		AnnotationsVisitor annVisitor = new AnnotationsVisitor(cgModel, cg);
		annVisitor.setUiStyle(uiStyle);
		
		
		// Only created when none was supplied, so a shared map carries the earlier nodes into this
		// build.
		if (processed == null)
			processed = new IdentityHashMap();
		
		Font javaFont = new Font("SansSerif", Font.PLAIN, 9);
		TSEFont font = new TSEFont(javaFont);
		// Set on the node builder before any node is added, so every node added below gets the
		// font; edge labels reuse the same font object.
		graphManager.getNodeBuilder().setAttribute("Text_Font", font);
		
		while (workList.size()>0)
		{
    		CallNode node = (CallNode)workList.remove(0);
    		TSENode gNode;
    		// Start nodes, or nodes reached from another path without having been created as a
    		// target, are drawn here.
    		if (processed.containsKey(node) == false)
    		{
    			gNode = (TSENode) graphManager.getNodeBuilder().addNode(graph);
    			
    			processed.put(node, gNode);
    			register(node, gNode);
    			
    			moVisitor.setMenuOptions(node, gNode);
    			
    			Pair<String, String> name = namesVisitor.getNameFor(node);

    			String nodeName = name.getFirst();
    			gNode.setName(nodeName);

    			String tooltip = AbstractAnalysisGraphModel.resolveTooltip(name.getSecond());
    			if (node.isIncomplete())
    			{
    				tooltip += INCOMPLETE_SUFFIX;
    				gNode.setAttribute(JavaCallGraphTSBuilder.IS_INCOMPLETE_ATTRIBUTE, true);
    			}
    			gNode.setTooltipText(tooltip);
    			
    			uiVisitor.setUIFor(gNode, node);
    			
    			nodeTypeVisitor.setType(gNode, node);
    			
    			if (node.getEntityID() != null)
    				gNode.setAttribute("nodeEntityID", node.getEntityID());

    			gNode.setAttribute("is_java_node", Boolean.TRUE);
    			monitor.setTaskName(Messages.getString (JavaCallGraphTSBuilder.class, "process.task.name", new String [] {nodeName} ));
    		}
    		else
    		{
    			// The node was already drawn, usually as a target of an earlier node. Only its
    			// incomplete state is refreshed: when it is now complete, the tooltip from the
    			// names visitor is set again, and a trailing incomplete suffix is stripped with
    			// the attribute cleared and the style redone.
    			gNode = (TSENode) processed.get(node);
    			if (node.isIncomplete() == false)
    			{
    				Pair<String, String> name = namesVisitor.getNameFor(node);
    				String nodeName = name.getFirst();
        			String tooltip = name.getSecond();
        			if (tooltip.endsWith(INCOMPLETE_SUFFIX))
        			{//now that the node is known as complete, drop the incomplete mark
        				tooltip = tooltip.replace(INCOMPLETE_SUFFIX, "");
        				gNode.setAttribute(JavaCallGraphTSBuilder.IS_INCOMPLETE_ATTRIBUTE, Boolean.FALSE);
        				uiVisitor.setUIFor(gNode, node);//change color
        			}
        			gNode.setTooltipText(tooltip);
    			}
    		}

    		
    		List<CallNode> outList = node.getOutgoing();
        	if (outList != null)
        	{
        		List<CallNode> outgoing = null;
        		// A copy is used because hidden nodes below are expanded by appending their
        		// targets, which must not change the CallNode's own list.
        		outgoing = new ArrayList<CallNode>(outList);
        		// Records the invisible nodes already expanded for this source node. Without it, a
        		// loop of hidden nodes (H1 to H2 to H1) would be appended forever; with it, each
        		// hidden node is expanded once.
        		Map<CallNode, Boolean> expandedHidden = new IdentityHashMap<CallNode, Boolean>();
        		while (outgoing.size()>0)
        		{
        			CallNode outNode = outgoing.remove(0);
        			boolean isExternCall = false;
        			if (visibleVisitor.isNodeVisible(outNode))
        			{
        				TSENode outGNode = null;
        				// Only method call nodes can be external; every other visible target goes
        				// through the processed path below.
        				if (outNode.getType() == CallNode.METHOD_CALL)
        				{
        					isExternCall = ((MethodCallNode)outNode).isExtern();
        					if (isExternCall)
        					{//a ThirdPartyNode is created only once per external class
        						String clsName = ((MethodCallNode)outNode).getClsName();
        						outGNode = externalClasses.get(clsName);
        						if (outGNode == null)
        						{//not yet processed, do it
        							outGNode = (TSENode) graphManager.getNodeBuilder().addNode(graph);
        							outGNode.setAttribute("is_java_node", Boolean.TRUE);
        							externalClasses.put(clsName, outGNode);//register it
        							if (outNode.isIncomplete())
        								outGNode.setAttribute(JavaCallGraphTSBuilder.IS_INCOMPLETE_ATTRIBUTE, true);
        							outGNode.setName(clsName);
        							String tooltip = AbstractAnalysisGraphModel.resolveTooltip(clsName);
        							if (outNode.isIncomplete())
        								tooltip += INCOMPLETE_SUFFIX;
        							outGNode.setTooltipText(tooltip);
        							
        							// The external class ID goes into a ThirdPartyNode that is
        							// registered by hand below; it is not put in processed and
        							// never enters the work list.
        							Integer id = ((MethodCallNode)outNode).classID;
        							ThirdPartyNode tpNode = new ThirdPartyNode(id);
        							// The name is split at its last dot, so java.util.List gives
        							// package java.util and class List. A name without a dot
        							// (index -1), or whose only dot comes first (index 0), keeps
        							// the full text as class name and leaves the package unset.
        							int index  = clsName.lastIndexOf(".");
        							if (index > 0)
        							{
        								String pack = clsName.substring(0, index);
        								clsName = clsName.substring(index + 1, clsName.length());
        								tpNode.setPackageName(pack);
        							}
        							else
        								L.debug(new StringBuilder("third party class without package").append(clsName).toString());
        							
        							tpNode.setClassName(clsName);
        							uiVisitor.setUIFor(outGNode, tpNode);
        							
        							// Sets by hand what register would set, so the node type and
        							// the two lookup maps match those of ordinary nodes.
        							outGNode.setAttribute("class_name", ThirdPartyNode.class);
        							tsToCall.put(outGNode, tpNode);
        							callToTS.put(tpNode, outGNode);
        							nodeTypeVisitor.setType(outGNode, tpNode);
        						}//if (outGNode == null)
        					}
        				}
        						
        				
        				if (isExternCall == false) // external class nodes are already added
        				{
	        				// A target seen for the first time is created now and queued, so its
	        				// own outgoing edges are drawn when it reaches the front of the work
	        				// list. At that point the processed branch above only refreshes its
	        				// incomplete mark.
	        				if (processed.containsKey(outNode) == false)
	    					{
	    						//new CallNode, needs to be processed later
	    						workList.add(outNode);
	    						
    							outGNode = (TSENode) graphManager.getNodeBuilder().addNode(graph);
	    						
	        					outGNode.setAttribute("is_java_node", Boolean.TRUE);

	    						processed.put(outNode, outGNode);
	    						register(outNode, outGNode);
	    						
	    						if (outNode.isIncomplete())
	    							outGNode.setAttribute(JavaCallGraphTSBuilder.IS_INCOMPLETE_ATTRIBUTE, true);
	    						
	    						moVisitor.setMenuOptions(outNode, outGNode);
	    						
	        					Pair<String, String> name = namesVisitor.getNameFor(outNode);
	        					String nodeName = name.getFirst();
	    						outGNode.setName(nodeName);
	        					
	        					String tooltip = AbstractAnalysisGraphModel.resolveTooltip(name.getSecond());
	        					if (outNode.isIncomplete())
	                				tooltip += INCOMPLETE_SUFFIX;
	        					outGNode.setTooltipText(tooltip);
	        					
	        					uiVisitor.setUIFor(outGNode, outNode);
	        					
	        					nodeTypeVisitor.setType(outGNode, outNode);
	        					
	        					if (outNode.getEntityID() != null)
	        						outGNode.setAttribute("nodeEntityID", outNode.getEntityID());
	        					
        						// Annotation details may add a data source node. That node is
        						// registered and typed here but not put in processed.
        						TSENode dsNodeTS = annVisitor.drawAnnDetails(outNode, outGNode);    						
        						if (dsNodeTS != null)
        						{
        							DSourceNode dsCallNode = annVisitor.getDSNode(dsNodeTS);
        							register(dsCallNode, dsNodeTS);
        							nodeTypeVisitor.setType(dsNodeTS, dsCallNode);
        						}
	    					}
	    					else
	    					{
	    						outGNode = (TSENode) processed.get(outNode);
	    					}
        				}
        				
        				// Calls from a method call or method definition node into a class node
        				// draw no edge.
        				if (isEdgeFromCallMethToClass(node, outNode) == false)
        				{
    						TSEEdge edge = null;
    						// Edges whose source is a class node skip this merging, even when the
    						// target is a method definition. They fall through to the plain addEdge below.
    						if ((node.getType() != CallNode.CLASS) && 
    								(outNode.getType() == CallNode.METHOD_DEF))
    						{
	    						// Finds an existing edge in the same direction, so repeated calls
	    						// to one method definition collapse into it.
	    						edge = edgeBeetwen(gNode, outGNode);
	    						
	    		                int count = 1;
	    		                
	    						if (edge != null)
	    						{
	    							// The count goes up once for each repeated call between the
	    							// same two nodes, and only one edge is drawn for them.
	    							// Example: three calls from one node to the same method
	    							// definition node give one edge with count 3 and label "3".
	    							count = (Integer) (edge.getAttributeValue(Count_Attribute)) + 1;
	    		                    edge.setAttribute(Count_Attribute, count);
	    						}
	    						else
	    						{
	    							edge = (TSEEdge)graph.addEdge(gNode, outGNode);
	    							edge.setAttribute(Count_Attribute, count);
	    						}
	    						// A single call leaves a bare edge with count 1 and no label or
	    						// tooltip. The label and tooltip only appear from the second call
	    						// onward.
	    						if (count > 1)
	    						{
	    							TSEEdgeLabel edgeLabel = (TSEEdgeLabel) edge.getAttributeValue(Edge_Label_Attribute);
	    		                    if (edgeLabel == null)
	    		                    {
	    		                        edgeLabel = (TSEEdgeLabel) edge.addLabel();
	    		                        edgeLabel.setAttribute("Text_Font", font);
	    		                        edge.setAttribute(Edge_Label_Attribute, edgeLabel);
	    		                    }
	    		                    edgeLabel.setName(count);
	                                edge.setTooltipText(
	                                		new StringBuilder(String.valueOf(count)).
	                        				append(" call to ").
	                        				append(((MethodDefNode)outNode).methName).toString());
	    						}
    						}
    						else if (isExternCall)
    						{
    							String callMethName = ((MethodCallNode)outNode).getName();
    							
    							// The map key joins the called method name with the caller's
    							// method info, or the caller's name when it is no method (a JSP
    							// whose service method is hidden), so every distinct caller keeps
    							// its own edge to the shared external class node.
    							Object callerInfo = gNode.getAttributeValue(All_Infos_DefMethod_Attribute);
    							String completeCallMethName = callMethName.concat(String.valueOf(callerInfo != null ? callerInfo : gNode.getName()));
    							// The edge is stored as an attribute on the shared external node
    							// under the per-caller key and found again that way, not through
    							// edgeBeetwen.
    							edge = (TSEEdge) outGNode.getAttributeValue(completeCallMethName);
    							
    							// The first call gets count 1 and a tooltip but no label. For
    							// example, two calls from one method to List.add reuse the edge
    							// found under the key add plus the caller info, giving label 2 and
    							// tooltip "2 calls to add".
    							if (edge == null)
    							{
    								edge = (TSEEdge) graph.addEdge(gNode, outGNode);
    								edge.setAttribute(Count_Attribute, 1);
                                    edge.setTooltipText("1 call to " + callMethName);
    								outGNode.setAttribute(completeCallMethName, edge);
    							}
    							else
    							{
    								TSEEdgeLabel edgeLabel = (TSEEdgeLabel) edge.getAttributeValue(Edge_Label_Attribute);
    								if (edgeLabel == null)
    								{
    									edgeLabel = (TSEEdgeLabel) edge.addLabel();
    									edgeLabel.setAttribute("Text_Font", font);
    									edge.setAttribute(Edge_Label_Attribute, edgeLabel);
    								}
    								int count = (Integer) edge.getAttributeValue(Count_Attribute) + 1;
    								edge.setAttribute(Count_Attribute, count);
                                    edge.setTooltipText(new StringBuilder(String.valueOf(count)).append(" calls to ").append(callMethName).toString());
    								edgeLabel.setName(count);
    							}
    						}    						
    		                else
    		                    edge = (TSEEdge)graph.addEdge(gNode, outGNode);
    						// Edges leaving class or file nodes are coloured dark blue, and all
    						// others keep the default colour. The legend has entries for a blue
    						// arrow and a black arrow.
    						boolean isEdgeInClass = (node.getType() == CallNode.CLASS);
    						if (isEdgeInClass)
    			               edge.setAttribute("Color", TSEColor.darkBlue);
    						else if (node.getType() == CallNode.FILE)
    			               edge.setAttribute("Color", TSEColor.darkBlue);
        						
        				}//end of if (isEdgeFromCallMethToClass(node, outNode) == false)
        				
        			}
        			else
        			{
        				//invisible node: examine its outgoing nodes instead
    					List<CallNode> newOutgoing =  outNode.getOutgoing();
    					// put returns null only the first time, so each hidden node's targets are
    					// appended at most once per source node.
    					if (newOutgoing != null && expandedHidden.put(outNode, Boolean.TRUE) == null)
    					{
    						Iterator noIt = newOutgoing.iterator();
    						while (noIt.hasNext())
    						{
    							CallNode ogNode = (CallNode)noIt.next();
    							outgoing.add(ogNode);
    						}
    					}
        			}
        		}
        	}
        	// Incoming edges from processed class nodes are added when the target is a method
        	// definition. edgeBeetwen stops duplicates when the outgoing pass has already drawn the same
        	// edge.
        	if (node.getType() == CallNode.METHOD_DEF)
        	{
        		List<CallNode> inList = node.getIncomming();
        		if (inList != null)
        		{
        			for (CallNode nd : inList)  
        			{
        				if (nd.getType() == CallNode.CLASS)
        				{
        					if (processed.containsKey(nd))
        					{
        						TSENode inNode = (TSENode)processed.get(nd);
        						TSEEdge edge = edgeBeetwen(inNode, gNode);
        						if (edge == null)
        						{
        							edge = (TSEEdge)graph.addEdge(inNode, gNode);
        							edge.setAttribute("Color", TSEColor.darkBlue);
        						}
        					}        					
        				}        				
        			}//end for
        		}//if list != null
        	}
    	}
		// Per-type node sets from this build are merged in. Existing sets are extended, and new
		// types are added by reference to the visitor's own set.
		if (outForGISV.isEmpty() == false)
		{
			Map<String, Set<TSENode>> nodesMap = (Map<String, Set<TSENode>>)nodeTypeVisitor.nodesMap;
			Set<String> nodeType = nodesMap.keySet();
			for (String type : nodeType) {
				if (outForGISV.containsKey(type))	{
					Set<TSENode> nodes = (Set<TSENode>)outForGISV.get(type);
					nodes.addAll(nodesMap.get(type));
				} else {
					outForGISV.put(type,nodesMap.get(type));	
				} 
			}
		}
		else
		{
			// When the map is empty, every type entry of the visitor is copied in at once.
			outForGISV.putAll(nodeTypeVisitor.nodesMap);
		}
		
		// The cast requires the graph manager to be an AnalysisGraphManager, otherwise a
		// ClassCastException is thrown here.
		TSLayoutInputTailor inputTailor = ((AnalysisGraphManager)graphManager).inputTailor;
		inputTailor.setGraphManager(graphManager);
		
		// Annotated nodes are registered with the part state manager under their entity ID only
		// when a state listener was set. update runs once, after all registrations.
		Set nodeWithAnn = nodeTypeVisitor.annsNodeSet;
		if (nodeWithAnn != null && nodeWithAnn.size() > 0)
		{
			WUPartStateManager wuPartStateManager = null;
			if (wuStateListener != null)
			{
				wuPartStateManager = wuStateListener.getWuPartStateManager();		
				
				Iterator it = nodeWithAnn.iterator();
				while (it.hasNext())
				{
					TSENode node = (TSENode) it.next();
					EZEntityID entityID = null;
					// Nodes with no applicable input type, or whose input type has no entity ID,
					// are skipped.
					EZObjectType applicableInputType = cgModel.getApplicableInputType(node);
					if (applicableInputType != null)
					{
						entityID = applicableInputType.getEntID();
						if (entityID != null)
						{
							wuPartStateManager.register(entityID, node);
						}
					}
				}
				wuPartStateManager.update();
			}
			
		}//if annotations where addedd
						
		// The same map object that was supplied or created, now holding every drawn node; it can
		// be passed to setProcessed for a later build.
		return processed;
	}
	
	
	
	/**
	 * Returns the first edge from gNode to outGNode, or null when there is none; edges in the
	 * opposite direction do not match. It scans the shorter list, so when gNode has 10 out-edges
	 * and outGNode has 2 in-edges, only those 2 are checked by their source. When the counts are
	 * equal, the in-edges are scanned.
	 */
	private TSEEdge edgeBeetwen(TSENode gNode, TSENode outGNode)
	{
		int out = gNode.outDegree();
		int in = outGNode.inDegree();
		// search the shorter of the two edge lists
		boolean useOut = out < in;
		List<TSEEdge> edgesList = useOut ? gNode.outEdges() : outGNode.inEdges();
		TSNode expectedNode = useOut ? outGNode : gNode;
		for (TSEEdge e : edgesList)
		{
			TSNode node = useOut ? e.getTargetNode() : e.getSourceNode();
			if (node.equals(expectedNode))
			{
				return e;
			}
		}
		
		return null;
	}
	
	/**
	 * True when a method call or method definition node points at a class node; instanceof also
	 * accepts subclasses of these node types. Such pairs get no edge.
	 */
	private boolean isEdgeFromCallMethToClass(CallNode node, CallNode outNode)
	{
		return ((node instanceof MethodCallNode) && (outNode instanceof ClassNode)) ||
			   ((node instanceof MethodDefNode) && (outNode instanceof ClassNode));		
	}



	/**
	 * Fills in whatever the setters left unset. A new model is built from graphManager and graph,
	 * so both must already be set, and the current canvas must be a TSSwingCanvas. A supplied
	 * callToTS replaces the model's map, while a supplied tsToCall is used by the builder without
	 * being pushed into the model.
	 */
	private void init()
	{
		if (moVisitor == null)
			moVisitor = new MenuOptionsVisitor();
		if (cgModel == null)
		{
			//first time creation of the graph
			L.info("no graph model specified!");
			cgModel = new JavaCallGraphModel(graphManager);
			cgModel.setGraph(graph);
			cgModel.setCanvas((TSSwingCanvas)graphManager.getCurrentCanvas());
		}
		if (tsToCall == null)
		{
			tsToCall = cgModel.tsToCall;
	    }
	    if (callToTS == null)
	    {
	    	callToTS = cgModel.callToTS;    	
	    }
	    else
	    	cgModel.callToTS = callToTS;
	}
	
	
	/**
	 * Records the pair in both lookup maps and tags the TSENode with the CallNode's concrete
	 * class.
	 */
	private void register(CallNode node, TSENode gNode)
	{
		callToTS.put(node, gNode);
		gNode.setAttribute("class_name", node.getClass());
        tsToCall.put(gNode, node);
	}



	/**
	 * Lets several builds share one node map, so nodes drawn before are found again instead of
	 * duplicated.
	 */
	public void setProcessed(Map processed)
	{
		this.processed = processed;
	}



	public void setCg(CallGraph cg)
	{
		this.cg = cg;
	}



	public void setGraphManager(TSEGraphManager graphManager)
	{
		this.graphManager = graphManager;
	}



	public void setGraph(TSEGraph graph)
	{
		this.graph = graph;
	}



	public void setUiStyle(int uiStyle)
	{
		this.uiStyle = uiStyle;
	}



	/**
	 * Must be given a non-null, modifiable map before addCG, since addCG reads and fills it.
	 */
	public void setOutForGISV(Map outForGISV)
	{
		this.outForGISV = outForGISV;
	}



	public void setMoVisitor(MenuOptionsVisitor moVisitor)
	{
		this.moVisitor = moVisitor;
	}



	public void setWuStateListener(WUStateListener wuStateListener)
	{
		this.wuStateListener = wuStateListener;
	}



	public void setCallToTS(Map<CallNode, TSENode> callToTS)
	{
		this.callToTS = callToTS;
	}



	public void setTsToCall(Map<TSENode, CallNode> tsToCall)
	{
		this.tsToCall = tsToCall;
	}


	public void setCgModel(JavaCallGraphModel cgModel)
	{
		this.cgModel = cgModel;
	}

	
	public JavaCallGraphModel getCGModel()
	{
		return cgModel;
	}
	
    /**
     * Registers the ten node classes this builder can draw as filter types.
     */
    public static void addFilters(GraphFilterInfo gfi)
    {
        gfi.registerFilterType(ClassNode.class);
        gfi.registerFilterType(FileNode.class);
        gfi.registerFilterType(JspFileNode.class);
        gfi.registerFilterType(MethodCallNode.class);
        gfi.registerFilterType(MethodDefNode.class);
        gfi.registerFilterType(InterfaceNode.class);
        gfi.registerFilterType(DSourceNode.class);
        gfi.registerFilterType(ResourceNode.class);
        gfi.registerFilterType(ThirdPartyNode.class);
        gfi.registerFilterType(EnumNode.class);
    }


    /**
     * Image names are resolved through the plug-in Activator. Style 2 uses node icons, style 0
     * uses colour swatches, and any other style gets only the two edge arrow entries. ResourceNode
     * receives two entries with different images in both styles.
     */
    public static void addEntriesToLegend(LegendPanel legend, int uiStyle, GraphFilterInfo gfi)
    {
		legend.setImageDescriptorProvider(new ImageDescriptorProvider()
		{
			@Override
			public ImageDescriptor getImageDescriptor(String image)
			{
				return Activator.getImageDescriptor(image);
			}
		});
		if (legend != null)
			legend.setFilters(gfi);
		// the legend entries depend on the used ui style
		if (uiStyle == 2)
		{
			legend.placeLegendEntry(ClassNode.class, "icons/legend/javaClass.png", Messages.getString (JavaCallGraphTSBuilder.class, "class.legend.text")); //$NON-NLS-1$ //$NON-NLS-2$
			legend.placeLegendEntry(FileNode.class, "icons/legend/javaFile.png", Messages.getString (JavaCallGraphTSBuilder.class, "file.legend.text")); //$NON-NLS-1$ //$NON-NLS-2$			
			legend.placeLegendEntry(JspFileNode.class, "icons/legend/jspFile.png", Messages.getString (JavaCallGraphTSBuilder.class, "jsp.legend.text")); //$NON-NLS-1$ //$NON-NLS-2$			
			legend.placeLegendEntry(MethodCallNode.class, "icons/legend/methodCall.png", Messages.getString (JavaCallGraphTSBuilder.class, "call.method.legend.text")); //$NON-NLS-1$ //$NON-NLS-2$						
			legend.placeLegendEntry(MethodDefNode.class, "icons/legend/method.png", Messages.getString (JavaCallGraphTSBuilder.class, "method.legend.text")); //$NON-NLS-1$ //$NON-NLS-2$									
			legend.placeLegendEntry(InterfaceNode.class, "icons/legend/javaInterface.png", Messages.getString (JavaCallGraphTSBuilder.class, "interface.legend.text")); //$NON-NLS-1$ //$NON-NLS-2$						
			legend.placeLegendEntry(ResourceNode.class, "icons/legend/jsfFile.png", Messages.getString (JavaCallGraphTSBuilder.class, "jsf.legend.text")); //$NON-NLS-1$ //$NON-NLS-2$			
			legend.placeLegendEntry(ResourceNode.class, "icons/legend/jsFile.png", Messages.getString (JavaCallGraphTSBuilder.class, "resource.legend.text")); //$NON-NLS-1$ //$NON-NLS-2$			
			legend.placeLegendEntry(DSourceNode.class, "icons/legend/DBTable.png", Messages.getString (JavaCallGraphTSBuilder.class, "datasource.legend.text")); //$NON-NLS-1$ //$NON-NLS-2$			
			legend.placeLegendEntry(ThirdPartyNode.class, "icons/legend/externalCall.png", Messages.getString (JavaCallGraphTSBuilder.class, "externalCall.legend.text")); //$NON-NLS-1$
			legend.placeLegendEntry(EnumNode.class, "icons/legend/enum.png", Messages.getString (JavaCallGraphTSBuilder.class, "enum.legend.text")); //$NON-NLS-1$
		}
		if (uiStyle == 0)
		{
			legend.placeLegendEntry(ClassNode.class, "icons/legend/paleRed.gif", Messages.getString (JavaCallGraphTSBuilder.class, "class.legend.text")); //$NON-NLS-1$ //$NON-NLS-2$
			legend.placeLegendEntry(FileNode.class, "icons/legend/paleBlue.gif", Messages.getString (JavaCallGraphTSBuilder.class, "file.legend.text")); //$NON-NLS-1$ //$NON-NLS-2$			
			legend.placeLegendEntry(JspFileNode.class, "icons/legend/paleBlue.gif", Messages.getString (JavaCallGraphTSBuilder.class, "jsp.legend.text")); //$NON-NLS-1$ //$NON-NLS-2$			
			legend.placeLegendEntry(MethodCallNode.class, "icons/legend/darkRed.gif", Messages.getString (JavaCallGraphTSBuilder.class, "call.method.legend.text")); //$NON-NLS-1$ //$NON-NLS-2$						
			legend.placeLegendEntry(MethodDefNode.class, "icons/legend/darkYellow.gif", Messages.getString (JavaCallGraphTSBuilder.class, "method.legend.text")); //$NON-NLS-1$ //$NON-NLS-2$									
			legend.placeLegendEntry(InterfaceNode.class, "icons/legend/darkGreen.gif", Messages.getString (JavaCallGraphTSBuilder.class, "interface.legend.text")); //$NON-NLS-1$ //$NON-NLS-2$						
			legend.placeLegendEntry(ResourceNode.class, "icons/legend/darkRed.gif", Messages.getString (JavaCallGraphTSBuilder.class, "resource.legend.text")); //$NON-NLS-1$ //$NON-NLS-2$			
			legend.placeLegendEntry(ResourceNode.class, "icons/legend/darkBlue.gif", Messages.getString (JavaCallGraphTSBuilder.class, "jsf.legend.text")); //$NON-NLS-1$ //$NON-NLS-2$			
			legend.placeLegendEntry(DSourceNode.class, "icons/legend/darkCyan.gif", Messages.getString (JavaCallGraphTSBuilder.class, "datasource.legend.text")); //$NON-NLS-1$ //$NON-NLS-2$			
			legend.placeLegendEntry(ThirdPartyNode.class, "icons/legend/blue.gif", Messages.getString (JavaCallGraphTSBuilder.class, "externalCall.legend.text")); //$NON-NLS-1$
			legend.placeLegendEntry(EnumNode.class, "icons/legend/magenta.gif", Messages.getString (JavaCallGraphTSBuilder.class, "enum.legend.text")); //$NON-NLS-1$
		}
		// The edge colour entries are added for every style.
		legend.placeLegendEntry("icons/legend/rightContinousBlueArrow.gif", Messages.getString (JavaCallGraphTSBuilder.class, "blueEdge.legend.text")); //$NON-NLS-1$ //$NON-NLS-2$			
		legend.placeLegendEntry("icons/legend/rightContinousBlackArrow.gif", Messages.getString (JavaCallGraphTSBuilder.class, "blackEdge.legend.text")); //$NON-NLS-1$ //$NON-NLS-2$			
    }
	
	/**
	 * Clears and drops every map, and disposes the model, graph and graph manager in turn. When
	 * callToTS and tsToCall were taken from the model in init, they are the model's own map
	 * objects, so clearing them here also empties those maps in the model.
	 */
	public void dispose ()
	{
				
		if (callToTS != null)	{
			callToTS.clear();
			callToTS = null;
		}
		
		if (cgModel != null)
			cgModel.dispose();
		
	
	
		if (outForGISV != null)	{
			outForGISV.clear();	
			outForGISV = null;
		}
		
		if (graph != null)	{
			graph.dispose();
			graph = null;
		}
			
	
		if (graphManager != null)	{
		   	graphManager.dispose();
		   	graphManager = null;
		}
		
	
		if (tsToCall != null)	{
			tsToCall.clear();
			tsToCall = null;
		}
		
		
		// Only the references are dropped; the call graph and the menu visitor are not cleared.
		cg = null;
		moVisitor = null;
		
	
		if (processed != null)	{
			processed.clear();
			processed = null;
		}
		
		if (externalClasses != null)
		{
			externalClasses.clear();
			externalClasses = null;
		}
	}

}
