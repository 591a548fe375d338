/*
 * Builds and queries the Tom Sawyer drawing of a Java call graph. A caller sets the call graph,
 * then loadGraph clears the shared maps and has a JavaCallGraphTSBuilder fill callToTS and
 * tsToCall, which link each call node to its drawn node. The lookups that follow (entity id, text
 * selection, resource, input type) all start from a drawn node, find its call node through
 * tsToCall, and ask the NodeDetailsVisitor for details. getApplicableInputType caches resolved
 * resources and entity ids as attributes on the drawn node.
 */
package com.ez.java.project.graphs.callGraph.java;

import com.ez.internal.analysis.config.inputs.EZJSPFile;
import com.ez.internal.analysis.config.inputs.EZJavaFile;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.model.EZProxyIDSg;
import com.ez.java.compiler.api.files.FileType;
import com.ez.java.project.graphs.JavaAbstractModel;
import com.ez.java.project.graphs.callGraph.JavaCallGraphTSBuilder;
import com.ez.java.project.graphs.callGraph.java.nodes.CallNode;
import com.ez.java.project.graphs.callGraph.java.nodes.FileNode;
import com.ez.java.project.graphs.callGraph.java.visitors.MenuOptionsVisitor;
import com.ez.java.project.graphs.callGraph.java.visitors.NodeDetailsVisitor;
import com.ez.java.project.graphs.callGraph.java.visitors.SettingUIVisitor;
import com.ez.java.project.model.proxy.JavaFileProxy;
import com.ez.workspace.analysis.graph.BundleProtocolHandler;
import com.ez.workspace.model.segments.EZProjectIDSg;
import com.tomsawyer.graph.TSNode;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.awt.TSESVGImage;
import com.tomsawyer.interactive.swing.TSSwingCanvas;
import com.tomsawyer.service.layout.TSHierarchicalLayoutInputTailor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.batik.util.ParsedURL;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Graph model of a Java call graph drawn with Tom Sawyer nodes
 */
public class JavaCallGraphModel extends JavaAbstractModel {
    
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Company\n5737-B16\n\ufffd\ufffd Copyright Example Company 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Company\n\n";
    private static final Logger L = LoggerFactory.getLogger(JavaCallGraphModel.class);
    
    /** Model that contains a call graph */
    private CallGraph cg;
    /** UI main component  */
    private TSSwingCanvas canvas;
    /** Mapping between call nodes and TS nodes */    
    public Map<CallNode, TSENode> callToTS;
    /** Mapping between TS nodes and call nodes */
    public Map<TSENode, CallNode> tsToCall;
    /** Mapping between call statement ids and nodes */
    protected Map stmtIdToNodes;
    /** Provides details (entity, file, type) of call nodes */
    protected NodeDetailsVisitor ndVisitor;
    /**
     * Handed to the graph builder on every load, unlike ndVisitor, which this model uses for its
     * own lookups.
     */
    protected MenuOptionsVisitor moVisitor;
    /** Processed graph nodes returned by the graph builder */
    private Map processed;

    /**
     * Constructor
     * @param graphManager graph manager
     */
    public JavaCallGraphModel(TSEGraphManager graphManager) {                
        // The two maps are one mapping seen from both sides; the builder receives these same
        // instances and fills them, so they must exist before the first load.
        callToTS = new HashMap<>();
        tsToCall = new HashMap<>();
        stmtIdToNodes = new HashMap<>();   
        ndVisitor = new NodeDetailsVisitor();   
        moVisitor = new MenuOptionsVisitor();                
        // Stored in the graphManager field, which this class does not declare; the builder is
        // given it in loadWithVisible.
        this.graphManager = graphManager;
    }
       
    /** Set call graph */
    public void setCallGraph(CallGraph cg){
        this.cg = cg;
    }
    
    @Override
    public void loadGraph(IProgressMonitor monitor){
        // Batik is set up only once per run, and the bundle protocol handler is registered on
        // every load, before any SVG node image is built.
        if(!TSESVGImage.isBatikInitialized()){
            TSESVGImage.initBatik();
        }
        ParsedURL.registerHandler(new BundleProtocolHandler());  
        // Every load starts from empty maps, so nothing from an earlier call graph survives; the
        // superclass load runs after this clearing.
        callToTS.clear();
        tsToCall.clear();
        stmtIdToNodes.clear();
        outForGISV.clear();
        super.loadGraph(monitor);
        if(processed != null && !processed.isEmpty()){
            processed.clear();
        }
        // A null processed map is passed, so the builder rebuilds the whole graph rather than
        // extending an earlier result.
        processed = loadWithVisible(monitor, null);
    }      
    
    @Override
    public EZEntityID getFileEntity(TSNode gNode){
        EZEntityID eid = null;        
        // Returns null when the drawn node has no call node or the visitor finds no id.
        if(tsToCall.containsKey(gNode)){
            CallNode node = tsToCall.get(gNode);
            if(node != null){
                eid = ndVisitor.getEZEntityID(node);
            }
        }
        if(eid != null){
            // A missing project segment is added to the returned id itself, built from jPrj, so
            // callers always get an id that names its project.
            if (eid.getSegment(EZProjectIDSg.class)==null){
                EZProjectIDSg prjSg = new EZProjectIDSg(jPrj);
                eid.addSegment(prjSg);
            }
        }        
        return eid;
    }
    
    /**
     * Return text selections
     * @return text selections
     */
    @Override
    public int[] getTxtSelSg(TSNode gNode){     
        int[] sg = null;        
        // Null when the drawn node is not mapped; otherwise the visitor's selection for the call
        // node is returned as is.
        if(tsToCall.containsKey(gNode)){
            CallNode node = tsToCall.get(gNode);
            if(node != null){
                sg = ndVisitor.getEZTxtSelSg(node);
            }
        }
 
        return sg;
    }
    
    /**
     * Get the resource of the file displayed for node
     * @return resource of the file displayed for node
     */
    @Override
    public IResource getResource(TSNode gNode){        
        IResource res = null;
        String fileName = "";
        if(tsToCall.containsKey(gNode)){
            CallNode node = tsToCall.get(gNode);
            if(node != null){
                fileName = ndVisitor.getFileName(node);
                // Without a file name no lookup is tried and null is returned.
                if (fileName != null && !fileName.isEmpty()){          
                    int type = ndVisitor.getType(node);   
                    // Types 1 and 11 are resolved by the visitor directly; any other type goes
                    // through jPrj using the path.
                    if(type == 1 || type == 11){
                        res = ndVisitor.getFileResource(node);
                    } else {
                        String path = ndVisitor.getFullFilePath(node);                    
                        // The full path is cut to start at the last occurrence of the file name:
                        // path "/src/a/Foo.java" with name "Foo.java" gives "Foo.java", which jPrj
                        // resolves together with the type.
                        String fullFileName = path.substring(path.lastIndexOf(fileName));
                        res = jPrj.getResource(fullFileName,type);                                        
                    }           
                }
            }
        }
        
        return res;
    }
    
    /**
     * Update drawing with current attributes and settings 
     */
    public void updateDrawing(){
        // Restyles every mapped node with the current UI style, without rebuilding the graph.
        SettingUIVisitor uiVisitor = new SettingUIVisitor();
        uiVisitor.setUIStyle(getUIStyle());
        for (Iterator gNodeIt = tsToCall.keySet().iterator(); gNodeIt.hasNext();) {
            TSENode gNode = (TSENode) gNodeIt.next();            
            CallNode node = tsToCall.get(gNode);            
            uiVisitor.setUIFor(gNode, node);
        }
    }
        
    /**
     * Returns null for a drawn node that has no call node.
     */
    public CallNode getCallNode(TSENode gNode){
        CallNode node = tsToCall.get(gNode);
        return node;
    }


    /**
     * Adds the CallGraph to the model so the information can be seen.
     * @param monitor the progress monitor
     * @param processed already processed nodes
     * @return processed nodes
     */
    public Map loadWithVisible(IProgressMonitor monitor, Map processed) {
        // The builder gets this model's live maps and listeners, so it writes the node mappings
        // straight into this model; its result replaces the processed field and is also returned.
        JavaCallGraphTSBuilder cgToTSBuilder = new JavaCallGraphTSBuilder(cg);
        cgToTSBuilder.setCallToTS(callToTS);
        cgToTSBuilder.setCgModel(this);
        cgToTSBuilder.setGraph(graph);
        cgToTSBuilder.setGraphManager(graphManager);
        cgToTSBuilder.setMoVisitor(moVisitor);
        cgToTSBuilder.setOutForGISV(outForGISV);
        cgToTSBuilder.setProcessed(processed);
        cgToTSBuilder.setTsToCall(tsToCall);
        cgToTSBuilder.setUiStyle(getUIStyle());
        cgToTSBuilder.setWuStateListener(wuStateListener);
        this.processed = cgToTSBuilder.addCG(monitor);              
        
        return this.processed;
    }

    public Map getProcessed() {
        return processed;
    }

    public void setCanvas(TSSwingCanvas canvas){
        this.canvas = canvas;
    }

    /**
     * Return tom sawyer node corresponding to call node in parameter
     * @param node call node
     * @return tom sawyer node corresponding to call node in parameter
     */
    public TSENode getTSNode(CallNode node){
        // Null when the call node was never drawn or has been removed.
        return callToTS.get(node);
    }     
    
    /**
     * Removes a call node from the call node to TS node mapping
     * @param node CallNode
     */
    public void removeNode(CallNode node){        
        // Only the call-to-drawn direction is removed; tsToCall keeps its entry for the drawn
        // node.
        callToTS.remove(node);
    }   
    
    /**
     * Set parameters for layouting in hierarchic mode
     */
     public void setOptions(TSHierarchicalLayoutInputTailor hierarchicalLayoutTailor){
        // Nodes are spaced 20 apart and edges 5 apart; node sizes are kept and every level gets
        // the same spacing.
        hierarchicalLayoutTailor.setConstantHorizontalSpacingBetweenNodes(20.0D);
        hierarchicalLayoutTailor.setConstantVerticalSpacingBetweenNodes(20.0D);
        hierarchicalLayoutTailor.setHorizontalSpacingBetweenEdges(5.0D);
        hierarchicalLayoutTailor.setVerticalSpacingBetweenEdges(5.0D);
        hierarchicalLayoutTailor.setKeepNodeSizes(true);            
        hierarchicalLayoutTailor.setVariableLevelSpacing(false);     
    }

     /**
      * Gives null when the drawn node is unmapped, its call node is null, its type is not file,
      * class or interface, or no resource can be found.
      */
     public EZObjectType getApplicableInputType(TSNode gNode) {
    	 EZEntityID entID = null;
    	 String fileName = null;
    	 EZObjectType inputType = null;
    	 if (tsToCall.containsKey(gNode)) {
    		 CallNode node = tsToCall.get(gNode);
    		 if (node == null) {
    			 return inputType;
    		 }
    		 int nodeType = node.getType();
    		 // only file, class and interface nodes have an input type
    		 switch(nodeType) {
    		 // A file node that is not a JSP has no return in this branch and falls through to the
    		 // class and interface handling.
    		 case CallNode.FILE:
    			 FileNode fileNode = (FileNode) node;
    			 if(FileType.JSP.equals(fileNode.getFileType())){
    				 inputType = new EZJSPFile();
    				 IResource res = (IResource) gNode.getAttributeValue("JAVARESOURCE");
    				 if(res == null) {
    					 // A null result is stored too, so the next call tries the lookup again.
    					 res = getResource(gNode);
    					 gNode.setAttribute("JAVARESOURCE", res);
    				 }
    				 // In the JSP branch, a failed lookup is logged and no input type is
    				 // returned, as in the other branch.
    				 if(res == null) {
    					 L.error("resource not found for tsNode: "+gNode.getText());
    					 return null;
    				 }
    				 inputType.setName(res.getName());
    				 inputType.setEntID((EZEntityID)gNode.getAttributeValue("nodeEntityID"));
    				 return inputType;
    			 }    		 
    		 case CallNode.CLASS:
    		 case CallNode.INTERFACE:
    			 // The resource is cached on the drawn node under "JAVARESOURCE" so later calls
    			 // skip getResource.
    			 IResource res = (IResource) gNode.getAttributeValue("JAVARESOURCE");
    			 if(res == null) {
    				 res = getResource(gNode);
    				 gNode.setAttribute("JAVARESOURCE", res);
    			 }
    			 if(res != null){
    			     entID = (EZEntityID)gNode.getAttributeValue("nodeEntityID");    
    			     fileName = res.getName();
    			     // When no entity id is cached, one is built from the project segment and a
    			     // proxy segment for the resource, then cached under "nodeEntityID".
    			     if(entID == null){
    			    	 entID = new EZEntityID();
    			         EZProjectIDSg prjSg = new EZProjectIDSg(jPrj);
    			         JavaFileProxy proxy = new JavaFileProxy(res);    			         
    			         EZProxyIDSg proxySg = new EZProxyIDSg(proxy, fileName);					 
    			         entID.addSegment(prjSg);
    			         entID.addSegment(proxySg);
    			         gNode.setAttribute("nodeEntityID",entID);
    			     }
    			     inputType = new EZJavaFile();
    			     inputType.setName(fileName);
    			     inputType.setEntID(entID); 
    			 } else {
    				 L.error("resource not found for tsNode: "+gNode.getText());
    			 }
    		 }
    	 }
    	    	    	
    	 return inputType;
     }


	@Override
	public String getMsgForLayoutDecision() {
		// Adds nothing to the superclass message; a null message stays null.
		String generalInfo = super.getMsgForLayoutDecision();
		if (generalInfo == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(generalInfo);

		return sb.toString();
	}
}
